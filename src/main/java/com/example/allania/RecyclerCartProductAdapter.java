/*
 * Binds cart lines from a shared list of RecyclerCartProductModel into viewHolderProductCart rows.
 * Each row can be tapped to open a full product page or edited through a quantity dialog. The
 * dialog keeps its working quantity in an EditText, and the plus, minus and submit handlers each
 * read it again. Submit either removes the row and reports quantity 0, or reports the new quantity
 * and message, writes them back into the model and rebinds the row. The model's type picks which
 * activity hosts the dialog, which currency sign is used and which edit method receives the
 * change.
 */
package com.example.allania;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.allania.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RecyclerCartProductAdapter extends RecyclerView.Adapter<viewHolderProductCart> {
    /**
     * The caller's list is stored without a copy, so rows removed and models edited by the submit
     * handler are visible to the caller as well.
     */
    ArrayList<RecyclerCartProductModel> recyclerNavProducts;
    /**
     * Set in onCreateViewHolder and read only by the edit dialog's person_type check, which can
     * only run on a holder that was created and bound, so the field is set by then.
     */
    SharedPreferences preferences;

    public RecyclerCartProductAdapter(ArrayList<RecyclerCartProductModel> recyclerNavProducts) {
        this.recyclerNavProducts = recyclerNavProducts;
    }

    @NonNull
    @Override
    public viewHolderProductCart onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_product_nav_cart, parent, false);
        return new viewHolderProductCart(view).linkAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolderProductCart holderProductNav, int position) {
        // The holder fields set below are overwritten on every bind, so a recycled holder does not
        // keep these values from an earlier row.
        final RecyclerCartProductModel productCartModel = recyclerNavProducts.get(position);
        holderProductNav.id = productCartModel.id;
        holderProductNav.idProductAttribute = productCartModel.idProductAttribute;
        holderProductNav.txtNavCartTitle.setText(productCartModel.name);
        holderProductNav.quantity = productCartModel.quantity;
        holderProductNav.txtNavCartPrice.setText(productCartModel.price);
        holderProductNav.rawPrice = productCartModel.rawPrice;
        holderProductNav.stock = productCartModel.stock;
        holderProductNav.type = productCartModel.type;
        holderProductNav.quantityInStock = productCartModel.quantityInStock;
        // The quantity label joins a prefix, the quantity and the unit with spaces; for example,
        // quantity 3 with unit kg ends in "3 kg".
        holderProductNav.txtNavCartQuantity.setText("تعداد: " + productCartModel.quantity + " " + productCartModel.unity);
        holderProductNav.txtNavCartTotal.setText(productCartModel.total);
        // The attribute title is shown only when hasAttr is exactly 1. Any other value hides it,
        // which also clears a title left visible on a recycled holder.
        if (productCartModel.hasAttr == 1) {
            holderProductNav.txtNavCartAttTitle.setText(productCartModel.AttributeName);
            holderProductNav.txtNavCartAttTitle.setVisibility(View.VISIBLE);
        } else {
            holderProductNav.txtNavCartAttTitle.setVisibility(View.GONE);
        }

        // An image value equal to the string "0" loads the bundled default drawable instead of
        // G.urlAddress plus the image path. Both branches hide the progress bar on success and on
        // error, so the spinner does not stay up after a failed load.
        if (!productCartModel.image.equals("0")) {
            Picasso.get().load(G.urlAddress + productCartModel.image).into(holderProductNav.imgNavCartProduct, new Callback() {
                @Override
                public void onSuccess() {
                    holderProductNav.navProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holderProductNav.navProgressBar.setVisibility(View.GONE);
                }
            });
        } else {
            Picasso.get().load(R.drawable.default_pic).into(holderProductNav.imgNavCartProduct, new Callback() {
                @Override
                public void onSuccess() {
                    holderProductNav.navProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holderProductNav.navProgressBar.setVisibility(View.GONE);
                }
            });
        }

        // Only type 0 rows without attributes open the full page. The drawer is closed first, and
        // imgFullName is set from the same image value after makeFullPage. The type test reads the
        // holder field that this bind set from the model.
        holderProductNav.cardViewCartRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holderProductNav.type == 0 && productCartModel.hasAttr == 0) {
                    ActivitySelectProducts.cartDrawer.closeDrawer(Gravity.LEFT);
                    ActivitySelectProducts.makeFullPage(productCartModel.id, 0, productCartModel.name, productCartModel.price, productCartModel.rawPrice, productCartModel.quantityInStock, productCartModel.unity, productCartModel.stock, productCartModel.image, productCartModel.hasAttr, productCartModel.attributeGroups, productCartModel.combinations);
                    ActivitySelectProducts.imgFullName = productCartModel.image;
                }
            }
        });
        // Type 2 rows hide edit and delete; every other row shows them, also on a recycled holder
        // that once showed type 2.
        if (holderProductNav.type == 2) {
            holderProductNav.txtNavCartEdit.setVisibility(View.GONE);
            holderProductNav.txtNavCartDelete.setVisibility(View.GONE);
        } else {
            holderProductNav.txtNavCartEdit.setVisibility(View.VISIBLE);
            holderProductNav.txtNavCartDelete.setVisibility(View.VISIBLE);
        }

        // Builds and shows a fresh dialog on each tap. The formatter groups digits in threes and
        // shows at most two fraction digits, so 1234567 is written with separators as 1,234,567.
        holderProductNav.txtNavCartEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Typeface font = Typeface.createFromAsset(G.context.getAssets(), "iransansweb.ttf");
                final DecimalFormat formatter = new DecimalFormat(",###.##");
                AlertDialog.Builder dialogBuilder;
                // Type 0 shows the dialog over the ActivitySelectProducts instance and every other
                // type over ActivityCartReview. The same split chooses the sign and the edit
                // method below.
                if (productCartModel.type == 0) {
                    dialogBuilder = new AlertDialog.Builder(ActivitySelectProducts.getInstance());
                } else {
                    dialogBuilder = new AlertDialog.Builder(ActivityCartReview.getInstance());
                }
                LayoutInflater inflater = (LayoutInflater) G.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent because the dialog, not a list, hosts this view; it is
                // attached through setView.
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.custom_dialog_cart, null);
                final TextView txtCartDialogTitle = dialogView.findViewById(R.id.txtCartDialogTitle);
                final TextView txtCartDialogPrice = dialogView.findViewById(R.id.txtCartDialogPrice);
                final TextView txtCartDialogQuantity = dialogView.findViewById(R.id.txtCartDialogQuantity);
                final EditText edtNumCartDialog = dialogView.findViewById(R.id.edtNumCartDialog);
                final EditText edtDescCartDialog = dialogView.findViewById(R.id.edtDescCartDialog);

                final LinearLayout btnPlusCartDialog = dialogView.findViewById(R.id.btnPlusCartDialog);
                final LinearLayout btnMinusCartDialog = dialogView.findViewById(R.id.btnMinusCartDialog);
                final TextView txtCartDialogTotal = dialogView.findViewById(R.id.txtCartDialogTotal);
                TextView txtSubmitCartDialog = dialogView.findViewById(R.id.txtSubmitCartDialog);
                TextView txtCartDialogCancel = dialogView.findViewById(R.id.txtCartDialogCancel);
                LinearLayout btnSubmitCartDialog = dialogView.findViewById(R.id.btnSubmitCartDialog);
                final ImageView lineCartDialogQuantity = dialogView.findViewById(R.id.lineCartDialogQuantity);

                // A null AttributeName shows only the product name; otherwise the attribute name
                // is appended after a space.
                if (productCartModel.AttributeName == null) {
                    txtCartDialogTitle.setText(productCartModel.name);
                } else {
                    txtCartDialogTitle.setText(productCartModel.name + " " + productCartModel.AttributeName);
                }
                txtCartDialogPrice.setText(productCartModel.price);
                // The box starts at the stored cart quantity. The plus, minus and submit handlers
                // each treat an empty box as that same stored quantity.
                edtNumCartDialog.setText("" + productCartModel.quantity);
                edtDescCartDialog.setText(productCartModel.message);
                txtCartDialogTotal.setText(productCartModel.total);

                // The stock line and its divider are hidden only when the saved person_type is 1
                // and G.QuantityToCustomer is 0. A missing person_type reads as 0, which shows the
                // stock count and unit.
                if (preferences.getInt("person_type", 0) == 1 && G.QuantityToCustomer == 0) {
                    txtCartDialogQuantity.setVisibility(View.GONE);
                    lineCartDialogQuantity.setVisibility(View.GONE);
                } else {
                    txtCartDialogQuantity.setText("موجودی: " + productCartModel.quantityInStock + " " + productCartModel.unity);
                }

                txtCartDialogTitle.setTypeface(font);
                txtCartDialogPrice.setTypeface(font);
                txtCartDialogQuantity.setTypeface(font);
                txtCartDialogTotal.setTypeface(font);
                txtSubmitCartDialog.setTypeface(font);
                txtCartDialogCancel.setTypeface(font);
                // Resolves the theme's selectableItemBackground to a resource id, so cancel,
                // minus, plus and submit get the standard touch feedback background.
                TypedValue outValue = new TypedValue();
                G.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                txtCartDialogCancel.setBackgroundResource(outValue.resourceId);
                btnMinusCartDialog.setBackgroundResource(outValue.resourceId);
                btnPlusCartDialog.setBackgroundResource(outValue.resourceId);
                btnSubmitCartDialog.setBackgroundResource(outValue.resourceId);
                dialogBuilder.setView(dialogView);
                // The handlers below capture alertDialog so that cancel and submit can close it.
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                // Adds one to the box value and recomputes the dialog total as quantity times
                // rawPrice. For example, box 2 with rawPrice 15000 becomes 3, and the total
                // becomes 45,000 followed by the sign. No stock limit is applied here; only submit
                // checks it.
                btnPlusCartDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int quantity;
                        if (edtNumCartDialog.getText().length() == 0) {
                            quantity = productCartModel.quantity;
                        } else {
                            quantity = Integer.parseInt(edtNumCartDialog.getText().toString());
                        }
                        quantity += 1;
                        edtNumCartDialog.setText(String.valueOf(quantity));
                        if (productCartModel.type == 0) {
                            txtCartDialogTotal.setText("جمع: " + formatter.format(quantity * productCartModel.rawPrice) + " " + ActivitySelectProducts.sign);
                        } else {
                            txtCartDialogTotal.setText("جمع: " + formatter.format(quantity * productCartModel.rawPrice) + " " + ActivityCartReview.sign);
                        }
                    }
                });

                // Stops at zero: at 0 the box is left unchanged, but the total is still redrawn as
                // 0. An empty box with a stored quantity of 4 becomes 3.
                btnMinusCartDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int quantity;
                        if (edtNumCartDialog.getText().length() == 0) {
                            quantity = productCartModel.quantity;
                        } else {
                            quantity = Integer.parseInt(edtNumCartDialog.getText().toString());
                        }
                        if (quantity != 0) {
                            quantity -= 1;
                            edtNumCartDialog.setText(String.valueOf(quantity));
                        }
                        if (productCartModel.type == 0) {
                            txtCartDialogTotal.setText("جمع: " + formatter.format(quantity * productCartModel.rawPrice) + " " + ActivitySelectProducts.sign);
                        } else {
                            txtCartDialogTotal.setText("جمع: " + formatter.format(quantity * productCartModel.rawPrice) + " " + ActivityCartReview.sign);
                        }
                    }
                });
                // Cancel only closes the dialog and leaves the model and cart unchanged.
                txtCartDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                    }
                });
                // Reads the quantity the same way as plus and minus, then takes one of four paths:
                // remove, stock warning, no-change warning or update.
                btnSubmitCartDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int quantity;
                        if (edtNumCartDialog.getText().length() == 0) {
                            quantity = productCartModel.quantity;
                        } else {
                            quantity = Integer.parseInt(edtNumCartDialog.getText().toString());
                        }
                        // Zero closes the dialog, removes the row from the shared list and passes
                        // flag 0, quantity 0 and an empty message to the host's edit method.
                        if (quantity == 0) {
                            alertDialog.cancel();
                            recyclerNavProducts.remove(holderProductNav.getAdapterPosition());
                            notifyItemRemoved(holderProductNav.getAdapterPosition());
                            if (productCartModel.type == 0) {
                                ActivitySelectProducts.editCart(productCartModel.id, productCartModel.idProductAttribute, 0, 0, "");
                            } else {
                                ActivityCartReview.editReviewCart(productCartModel.id, productCartModel.idProductAttribute, 0, 0, "");
                            }
                        } else {
                            // The stock limit applies only when stock is 2. For example,
                            // quantityInStock 5 with quantity 6 shows a toast and keeps the dialog
                            // open. With any other stock value, any quantity is accepted.
                            if (quantity > productCartModel.quantityInStock && productCartModel.stock == 2) {
                                G.showToast("موجودی انتخابی بیش از موجودی محصول است!", 1);
                            } else if (quantity == productCartModel.quantity && productCartModel.message.equals(edtDescCartDialog.getText().toString())) {
                                G.showToast("کالا تغییری نداشته است!", 1);
                            } else {
                                // Otherwise the host receives flag 1 with the new quantity and
                                // message. The model is then updated in place, with the total
                                // rebuilt by the same formula and sign the dialog uses, so the
                                // rebind shows the new values.
                                alertDialog.cancel();
                                if (productCartModel.type == 0) {
                                    ActivitySelectProducts.editCart(productCartModel.id, productCartModel.idProductAttribute,
                                            1, quantity, edtDescCartDialog.getText().toString());
                                    productCartModel.quantity = quantity;
                                    productCartModel.total = "جمع: " + formatter.format(quantity * productCartModel.rawPrice) + " " + ActivitySelectProducts.sign;
                                    productCartModel.message = edtDescCartDialog.getText().toString();
                                } else {
                                    ActivityCartReview.editReviewCart(productCartModel.id, productCartModel.idProductAttribute, 1, quantity,
                                            edtDescCartDialog.getText().toString());
                                    productCartModel.quantity = quantity;
                                    productCartModel.total = "جمع: " + formatter.format(quantity * productCartModel.rawPrice) + " " + ActivityCartReview.sign;
                                    productCartModel.message = edtDescCartDialog.getText().toString();
                                }
                                // Rebinds only this row, which redraws its quantity label and
                                // total from the updated model.
                                notifyItemChanged(holderProductNav.getAdapterPosition());
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return recyclerNavProducts.size();
    }
}
