/*
 * Holds the views of one cart row in a RecyclerView and handles its delete action. Tapping delete
 * opens a confirmation dialog, and confirming tells the current cart screen about the item, then
 * removes the row from the adapter's list. The type field picks that screen: 0 means
 * ActivitySelectProducts, any other value means ActivityCartReview. Binding code must set id,
 * idProductAttribute and type, and linkAdapter must be called before a delete is confirmed.
 */
package com.example.allania;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

class viewHolderProductCart extends RecyclerView.ViewHolder
{
    /**
     * Set only through linkAdapter; the confirm handler reads its list, so the holder must be
     * linked before a delete is confirmed.
     */
    private RecyclerCartProductAdapter adapter;
    public TextView txtNavCartTitle, txtNavCartAttTitle, txtNavCartPrice, txtNavCartQuantity, txtNavCartTotal, txtNavCartDelete, txtNavCartEdit;
    public ImageView imgNavCartProduct;
    public ProgressBar navProgressBar;
    public CardView cardViewCartRow;
    public String name;
    public String price;
    /**
     * id and idProductAttribute are the two values passed to the edit call when a delete is
     * confirmed.
     */
    public int id, idProductAttribute, stock, quantityInStock, quantity, type, rawPrice;

    public viewHolderProductCart(View itemView)
    {
        super(itemView);

        cardViewCartRow = itemView.findViewById(R.id.cardViewCartRow);
        imgNavCartProduct = itemView.findViewById(R.id.imgNavCartProduct);
        navProgressBar = itemView.findViewById(R.id.navProgressBar);
        txtNavCartTitle = itemView.findViewById(R.id.txtNavCartTitle);
        txtNavCartAttTitle = itemView.findViewById(R.id.txtNavCartAttTitle);
        txtNavCartPrice = itemView.findViewById(R.id.txtNavCartPrice);
        txtNavCartQuantity = itemView.findViewById(R.id.txtNavCartQuantity);
        txtNavCartTotal = itemView.findViewById(R.id.txtNavCartTotal);
        txtNavCartDelete = itemView.findViewById(R.id.txtNavCartDelete);
        txtNavCartEdit = itemView.findViewById(R.id.txtNavCartEdit);

        txtNavCartTitle.setText(name);
        txtNavCartPrice.setText(price);

        // کلیک بر روی علامت حذف
        txtNavCartDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // The font is loaded from assets on each tap and applied to the dialog's title,
                // message and both buttons.
                Typeface tf = Typeface.createFromAsset(G.context.getAssets(), "iransansweb.ttf");
                AlertDialog.Builder alert;
                // The builder gets an activity instance as its context, chosen by type to match
                // the screen that the later edit call goes to.
                if(type == 0)
                    alert = new AlertDialog.Builder(ActivitySelectProducts.getInstance());
                else
                    alert = new AlertDialog.Builder(ActivityCartReview.getInstance());
                LayoutInflater inflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custom_dialog_confirm, null);


                TextView txtConfirmDialogDesc = dialogView.findViewById(R.id.txtConfirmDialogDesc);
                TextView txtConfirmDialogYes = dialogView.findViewById(R.id.txtConfirmDialogYes);
                TextView txtConfirmDialogNo = dialogView.findViewById(R.id.txtConfirmDialogNo);

                txtConfirmDialogDesc.setText("آیا از حذف کالا مطمئن هستید؟");

                ((TextView)dialogView.findViewById(R.id.txtConfirmDialogTitle)).setTypeface(tf);
                txtConfirmDialogDesc.setTypeface(tf);
                txtConfirmDialogYes.setTypeface(tf);
                txtConfirmDialogNo.setTypeface(tf);

                // Resolves the theme's selectableItemBackground so the Yes and No text views show
                // the standard touch feedback.
                TypedValue outValue = new TypedValue();
                G.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                txtConfirmDialogYes.setBackgroundResource(outValue.resourceId);
                txtConfirmDialogNo.setBackgroundResource(outValue.resourceId);

                alert.setView(dialogView);
                final AlertDialog alertDialog = alert.create();
                // The dialog is shown before the button listeners are set, but both are attached
                // in this same handler on the UI thread, before any tap can be handled.
                alertDialog.show();


                txtConfirmDialogNo.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // No only closes the dialog and leaves the cart unchanged.
                        alertDialog.cancel();
                    }
                });

                txtConfirmDialogYes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Yes first reports the item to the matching screen, passing both ids, two
                        // zeros and an empty string, and only then updates the list.
                        if(type == 0)
                            ActivitySelectProducts.editCart(id, idProductAttribute, 0, 0, "");
                        else
                            ActivityCartReview.editReviewCart(id, idProductAttribute, 0, 0, "");
                        // The position is read before the adapter is notified, so both calls get
                        // the same index: for a row at position 2, item 2 leaves the list and
                        // notifyItemRemoved(2) animates that slot away.
                        adapter.recyclerNavProducts.remove(getAdapterPosition());
                        adapter.notifyItemRemoved(getAdapterPosition());
                        alertDialog.cancel();
                    }
                });

            }
        });
    }
    /**
     * Returns this so the holder can be created and linked in one expression.
     */
    public viewHolderProductCart linkAdapter(RecyclerCartProductAdapter adapter) {
        this.adapter = adapter;
        return this;
    }
}
