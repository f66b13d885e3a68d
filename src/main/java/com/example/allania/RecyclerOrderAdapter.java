/*
 * Binds order models into viewHolderOrder rows and opens ActivityOrderDetails for the tapped
 * order. The details screen receives the order's id, reference, date, total and customer name as
 * intent extras. The holder's stored Context then overrides the transition animation.
 */
package com.example.allania;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

import java.util.ArrayList;

public class RecyclerOrderAdapter extends RecyclerView.Adapter<viewHolderOrder> {
    ArrayList<RecyclerOrderModel> recyclerOrderModels;

    public RecyclerOrderAdapter(ArrayList<RecyclerOrderModel> recyclerOrderModels) {
        this.recyclerOrderModels = recyclerOrderModels;
    }

    @NonNull
    @Override
    public viewHolderOrder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_order_item, parent, false);
        return new viewHolderOrder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolderOrder holder, final int position) {
        final RecyclerOrderModel orderModel = recyclerOrderModels.get(position);
        holder.id = orderModel.id;
        holder.idState = orderModel.idState;
        holder.txtOrderListID.setText(""+orderModel.id);
        holder.txtOrderListReference.setText(orderModel.reference);
        holder.txtOrderListDate.setText(orderModel.date);
        holder.txtOrderListTotal.setText(orderModel.total);
        holder.txtOrderListState.setText(orderModel.nameState);
        // color must be a string that Color.parseColor accepts, such as #RRGGBB; otherwise
        // parseColor throws IllegalArgumentException.
        holder.txtOrderListState.setBackgroundColor(Color.parseColor(orderModel.color));
        holder.contextOrder = orderModel.contextOrder;

        // Type 1 hides the customer name row and its border. Other types show both and set the
        // name, so a recycled holder switches correctly either way.
        if (orderModel.type == 1) {
            holder.linearCustomerName.setVisibility(View.GONE);
            holder.borderCustomerName.setVisibility(View.GONE);
        } else {
            holder.linearCustomerName.setVisibility(View.VISIBLE);
            holder.borderCustomerName.setVisibility(View.VISIBLE);
            holder.txtOrderListCustomerName.setText(orderModel.customerName);
        }

        holder.btnShowOrderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from G.context with FLAG_ACTIVITY_NEW_TASK, which lets the start work
                // from a non-Activity context. The animation override that follows casts the row's
                // own contextOrder, which must be an Activity for the cast to succeed.
                Intent intent = new Intent(G.context, ActivityOrderDetails.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("orderId", orderModel.id);
                intent.putExtra("orderRef", orderModel.reference);
                intent.putExtra("orderDate", orderModel.date);
                intent.putExtra("orderTotal", orderModel.total);
                intent.putExtra("orderCusName", orderModel.customerName);
                G.context.startActivity(intent);
                ((Activity) holder.contextOrder).overridePendingTransition(R.anim.no_effect, R.anim.no_effect);
            }
        });
    }

    @Override
    public int getItemCount() {
        return recyclerOrderModels.size();
    }

}
