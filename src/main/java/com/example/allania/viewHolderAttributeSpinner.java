/*
 * Holds the title and spinner of one attribute row, together with an id, a name and four lists of
 * integers and strings that start empty for every holder.
 */
package com.example.allania;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

import java.util.ArrayList;

class viewHolderAttributeSpinner extends RecyclerView.ViewHolder{
    public TextView txtAttributeTitle;
    public Spinner spinnerAttribute;

    public int id;
    public String name;
    ArrayList<Integer> idProductAttributesArray=new ArrayList<>();
    ArrayList<Integer> quantityProductAttributesArray=new ArrayList<>();
    ArrayList<Integer> priceProductAttributesArray=new ArrayList<>();
    ArrayList<String> nameProductAttributesArray=new ArrayList<>();
    private RecyclerAttributeSpinnerAdapter adapter;
    public viewHolderAttributeSpinner(@NonNull View itemView) {
        super(itemView);
        //bind objects to id
        txtAttributeTitle=itemView.findViewById(R.id.txtAttributeTitle);
        spinnerAttribute=itemView.findViewById(R.id.spinnerAttribute);
        txtAttributeTitle.setText(name);
    }

    /**
     * Stores the adapter and returns this holder, so the call can be chained onto construction, as
     * in new viewHolderAttributeSpinner(view).linkAdapter(adapter).
     */
    public viewHolderAttributeSpinner linkAdapter(RecyclerAttributeSpinnerAdapter adapter){
        this.adapter = adapter;
        return this;

    }

}
