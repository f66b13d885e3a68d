/*
 * Holds one customer row; tapping its card saves that customer as the current selection in
 * ActivityMain.preferences and opens ActivityAddOrder. The id, idGroup, name, phone and
 * contextCustomer fields must be set before a tap, since the listener reads them only when it
 * runs.
 */
package com.example.allania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

class viewHolderCustomer extends RecyclerView.ViewHolder{
    public TextView txtCustomerName,txtCustomerAddress,txtCustomerPhone,txtCustomerJari;
    public CardView btnSelectCustomer;

    public int id,idGroup;
    public String fname,lname,phone;


    /**
     * Must be an Activity, because the click handler casts it in order to call
     * overridePendingTransition.
     */
    public Context contextCustomer;

    public viewHolderCustomer(@NonNull View itemView) {
        super(itemView);
        //bind objects to id
        txtCustomerName=itemView.findViewById(R.id.txtCustomerName);
        txtCustomerAddress=itemView.findViewById(R.id.txtCustomerAddress);
        txtCustomerPhone=itemView.findViewById(R.id.txtCustomerPhone);
        txtCustomerJari=itemView.findViewById(R.id.txtCustomerJari);
        btnSelectCustomer=itemView.findViewById(R.id.btnSelectCustomer);

        btnSelectCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor= ActivityMain.preferences.edit();
                editor.putInt("idCustomer",id);
                editor.putInt("idCustomerGroup",idGroup);
                editor.putString("fnameCustomer",fname);
                editor.putString("lnameCustomer",lname);
                editor.putString("mobileCustomer",phone);
                // Any saved idAddress is removed so an address kept for the previous customer is
                // not carried over to this one.
                editor.remove("idAddress");
                // commit writes synchronously, so the new values are stored before
                // ActivityAddOrder starts.
                editor.commit();

                G.showToast("مشتری \""+fname+" "+lname+"\" انتخاب شد.",2);

                Intent intent=new Intent(G.context,ActivityAddOrder.class);
                // The flag lets startActivity be called from a context that need not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                G.context.startActivity(intent);
                ((Activity)contextCustomer).overridePendingTransition(R.anim.no_effect,R.anim.slide_out_left);
            }
        });
    }
}
