package com.example.allania;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

/**
 * Holds the views of one state row; id is left for the binding code to fill.
 */
class viewHolderState extends RecyclerView.ViewHolder
{
    public LinearLayout linearStateBackground;
    public TextView txtStateDate, txtStateName;
    public int id;

    public viewHolderState(View itemView)
    {
        super(itemView);

        linearStateBackground = itemView.findViewById(R.id.linearStateBackground);
        txtStateDate = itemView.findViewById(R.id.txtStateDate);
        txtStateName = itemView.findViewById(R.id.txtStateName);

    }
}
