/*
 * Binds customer models into viewHolderCustomer rows. It copies the id, names, phone, group and
 * Context onto the holder and fills the name, address, phone and balance labels. This adapter sets
 * no click handling.
 */
package com.example.allania;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

import java.util.ArrayList;

public class RecyclerCustomerAdapter extends RecyclerView.Adapter<viewHolderCustomer> {
    ArrayList<RecyclerCustomerModel> recyclerCustomerModels;

    public RecyclerCustomerAdapter(ArrayList<RecyclerCustomerModel> recyclerCustomerModels) {
        this.recyclerCustomerModels = recyclerCustomerModels;
    }

    @NonNull
    @Override
    public viewHolderCustomer onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_customer, parent, false);
        return new viewHolderCustomer(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolderCustomer holderCustomer, final int position) {
        final RecyclerCustomerModel recyclerCustomerModel = recyclerCustomerModels.get(position);
        holderCustomer.id = recyclerCustomerModel.id;
        holderCustomer.fname = recyclerCustomerModel.fname;
        holderCustomer.lname = recyclerCustomerModel.lname;
        holderCustomer.phone = recyclerCustomerModel.phone;
        holderCustomer.idGroup = recyclerCustomerModel.idGroup;
        holderCustomer.txtCustomerName.setText("نام مشتری: " + recyclerCustomerModel.fname + " " + recyclerCustomerModel.lname);
        // An empty address or phone shows a dash, and an empty jari shows fixed settled-balance
        // text. equals("") matches only the empty string, so a string of spaces is shown
        // unchanged.
        if (recyclerCustomerModel.address.equals("")) {
            holderCustomer.txtCustomerAddress.setText("آدرس: -");
        } else {
            holderCustomer.txtCustomerAddress.setText("آدرس: " + recyclerCustomerModel.address);
        }
        if (recyclerCustomerModel.phone.equals("")) {
            holderCustomer.txtCustomerPhone.setText("شماره موبایل: -");
        } else {
            holderCustomer.txtCustomerPhone.setText("شماره موبایل: " + recyclerCustomerModel.phone);
        }
        if (recyclerCustomerModel.jari.equals("")) {
            holderCustomer.txtCustomerJari.setText("مانده حساب: تسویه");
        } else {
            holderCustomer.txtCustomerJari.setText("مانده حساب: " + recyclerCustomerModel.jari);
        }
        // Reassigned on each bind, so a recycled holder carries the current row's Context.
        holderCustomer.contextCustomer = recyclerCustomerModel.contextCustomer;
    }

    @Override
    public int getItemCount() {
        return recyclerCustomerModels.size();
    }
}
