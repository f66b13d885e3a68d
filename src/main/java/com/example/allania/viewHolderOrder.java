/*
 * Holds the views of one order row: id, reference, customer name with its layout and border, date,
 * total, state and a detail button text, each looked up by id once when the holder is built.
 */
package com.example.allania;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

class viewHolderOrder extends RecyclerView.ViewHolder{
    public TextView txtOrderListID,txtOrderListReference,txtOrderListCustomerName,txtOrderListDate,txtOrderListTotal,txtOrderListState,btnShowOrderDetail;
    public LinearLayout linearCustomerName;
    public ImageView borderCustomerName;

    /**
     * id, idState, color and contextOrder are not set in this class; whatever binds the holder
     * fills them, and no listeners are attached here.
     */
    public int id,idState;
    public String color;
    public Context contextOrder;

    public viewHolderOrder(@NonNull View itemView) {
        super(itemView);
        //bind objects to id
        txtOrderListID=itemView.findViewById(R.id.txtOrderListID);
        txtOrderListReference =itemView.findViewById(R.id.txtOrderListReference);
        linearCustomerName=itemView.findViewById(R.id.linearCusomerName);
        borderCustomerName=itemView.findViewById(R.id.borderCustomerName);
        txtOrderListCustomerName =itemView.findViewById(R.id.txtOrderListCustomerName);
        txtOrderListDate =itemView.findViewById(R.id.txtOrderListDate);
        txtOrderListTotal= itemView.findViewById(R.id.txtOrderListTotal);
        txtOrderListState =itemView.findViewById(R.id.txtOrderListState);
        btnShowOrderDetail =itemView.findViewById(R.id.btnShowOrderDetail);
    }

}
