/*
 * Holds the views of one product row, found by id in whichever product layout was inflated, plus
 * the id, quantity, stock and inCart values that the adapter copies in on bind and that its click
 * listeners read. The plus and minus buttons change only this row's counter field, so their
 * listeners are attached once here rather than on each bind.
 */
package com.example.allania;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

class viewHolder extends RecyclerView.ViewHolder {

    public ImageView imgProduct;
    public ProgressBar productProgressBar;
    public TextView txtProductQuantity,txtProductTitle,txtProductPrice;
    public CardView btnProductSmall;
    public LinearLayout btnAddToCart,btnPlus,btnMinus,linearBuyButtons;
    public LinearLayout linearOutofStock,linearAttrButton,linearDescButton,inCartTag;
    public EditText edtNum;
    public ImageView lineProductQuantity;
    /**
     * Overwritten on every bind, so these always belong to the product currently shown.
     */
    public int id,quantity,stock,inCart;

    public viewHolder(@NonNull final View itemView) {
        super(itemView);
        //bind objects to id
        imgProduct=itemView.findViewById(R.id.imgProduct);
        productProgressBar=itemView.findViewById(R.id.productProgressBar);
        txtProductTitle=itemView.findViewById(R.id.txtProductTitle);
        txtProductPrice=itemView.findViewById(R.id.txtProductPrice);
        txtProductQuantity=itemView.findViewById(R.id.txtProductQuantity);
        btnProductSmall=itemView.findViewById(R.id.btnProductSmall);
        btnAddToCart=itemView.findViewById(R.id.btnAddToCart);
        btnPlus=itemView.findViewById(R.id.btnPlus);
        btnMinus=itemView.findViewById(R.id.btnMinus);
        edtNum=itemView.findViewById(R.id.edtNum);
        inCartTag=itemView.findViewById(R.id.inCartTag);
        linearBuyButtons=itemView.findViewById(R.id.linearBuyButtons);
        linearOutofStock=itemView.findViewById(R.id.linearOutOfStock);
        linearAttrButton=itemView.findViewById(R.id.linearAttrButton);
        linearDescButton=itemView.findViewById(R.id.linearDescButton);
        lineProductQuantity=itemView.findViewById(R.id.lineProductQuantity);


        //click on plus
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0: empty then plus gives "1", and "4" then plus gives
                // "5".
                int number = (edtNum.getText().length()==0) ? 0 : Integer.parseInt(edtNum.getText().toString());
                number++;
                edtNum.setText(String.valueOf(number));
            }
        });

        //click on minus
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = (edtNum.getText().length()==0) ? 0 : Integer.parseInt(edtNum.getText().toString());
                // The count stops at 0: "1" then minus gives "0", and a further minus leaves it
                // unchanged, so the field never shows a negative number.
                if (number!=0) {
                    number--;
                    edtNum.setText(String.valueOf(number));
                }
            }
        });
    }
}
