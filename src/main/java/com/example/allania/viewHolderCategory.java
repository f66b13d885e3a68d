/*
 * Holds the name text, select card and background layout of one category row, each looked up by id
 * once, plus id, level and childCount fields that callers fill; no listeners are attached here.
 */
package com.example.allania;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

class viewHolderCategory extends RecyclerView.ViewHolder {
    public TextView txtCatName;
    public CardView btnSelectCat;
    LinearLayout catBackground;

    public int id,level,childCount;

    public viewHolderCategory(@NonNull View itemView) {
        super(itemView);
        //bind objects to id
        txtCatName=itemView.findViewById(R.id.txtCatName);
        btnSelectCat=itemView.findViewById(R.id.btnSelectCat);
        catBackground=itemView.findViewById(R.id.catBackground);
    }
}
