/*
 * Binds product rows for the product selection screen, choosing a small or big row layout from a
 * saved preference and then filling each viewHolder from a RecyclerProductModel. Binding decides
 * from hasAttr, quantity and stock which button panel shows, marks rows already in the cart, loads
 * the image with Picasso and wires clicks that call static methods on ActivitySelectProducts to
 * open a full page, add to the cart or store a cart note. Cart success and note edits are written
 * back into the model and the row is rebound with notifyItemChanged, so the model fields, not the
 * holder fields, are the state that survives recycling.
 */
package com.example.allania;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.allania.R;

import java.util.ArrayList;

public class RecyclerProductAdapter extends RecyclerView.Adapter <viewHolder> {
    ArrayList<RecyclerProductModel> recyclerProductModels;
    /**
     * Assigned in onCreateViewHolder and read in onBindViewHolder; RecyclerView creates a holder
     * before it binds one, so this is set by the time the first bind runs.
     */
    SharedPreferences preferences;
    public RecyclerProductAdapter(ArrayList<RecyclerProductModel> recyclerProductModels) {
        this.recyclerProductModels = recyclerProductModels;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        preferences= PreferenceManager.getDefaultSharedPreferences(G.context);
        View view;
        // The layout is picked only when a holder is created and viewType is not used, so holders
        // that already exist keep their old layout if the saved style changes. Any nonzero value,
        // not only 1, selects the big layout.
        if (preferences.contains("select_product_type")){
             int selectProductType=preferences.getInt("select_product_type",0);
             if (selectProductType==0){ //if small list style
                 view=LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_product_small,parent,false);
             }else{                     //else big list style
                 view=LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_product_big,parent,false);
             }
        }else{                          //if no list style is saved
            view=LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_product_small,parent,false);
        }
        // Both layouts must contain every id the viewHolder constructor looks up, since it
        // attaches listeners to btnPlus and btnMinus directly.
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolder holder, int position) {
       final RecyclerProductModel productModel=recyclerProductModels.get(position);
       // These values are copied onto the holder because the click listeners below read them from
       // there; they are refreshed on each bind, so a recycled holder does not keep the previous
       // product's values.
       holder.id= productModel.id;
       holder.quantity= productModel.quantity;
       holder.stock= productModel.stock;
       holder.txtProductTitle.setText(productModel.name);
       holder.txtProductPrice.setText(productModel.price);
       // The progress bar is shown at the start of each bind and hidden by either Picasso
       // callback, so it stays up only while a load is pending.
       holder.productProgressBar.setVisibility(View.VISIBLE);
       holder.inCart= productModel.inCart;
       //if is customer
       if (preferences.getInt("person_type",0)==1&&G.QuantityToCustomer==0){
           holder.txtProductQuantity.setVisibility(View.GONE);
           holder.lineProductQuantity.setVisibility(View.GONE);
       }else {
           holder.txtProductQuantity.setText("موجودی: "+productModel.quantity+" "+productModel.unity);
       }



        //if product has attribute=1, else=0
        if (productModel.hasAttr==1){
            holder.linearBuyButtons.setVisibility(View.GONE);
            holder.linearAttrButton.setVisibility(View.VISIBLE);
            holder.linearOutofStock.setVisibility(View.GONE);
            holder.linearDescButton.setVisibility(View.VISIBLE);
        }else{ //if has no attribute

            holder.linearAttrButton.setVisibility(View.GONE);

            //if is out of stock
            if (holder.quantity<=0&&holder.stock==2) {
                holder.linearOutofStock.setVisibility(View.VISIBLE);
                holder.linearBuyButtons.setVisibility(View.GONE);
                holder.linearDescButton.setVisibility(View.GONE);
            }else {
                holder.linearOutofStock.setVisibility(View.GONE);
                holder.linearBuyButtons.setVisibility(View.VISIBLE);
                holder.linearDescButton.setVisibility(View.VISIBLE);
            }
        }



        //if product is in cart
        if (holder.inCart==1){
            holder.inCartTag.setVisibility(View.VISIBLE);
            holder.linearDescButton.setBackground(ContextCompat.getDrawable(G.context, R.drawable.radius_attr));
        }else {
            holder.inCartTag.setVisibility(View.GONE);
            holder.linearDescButton.setBackground(ContextCompat.getDrawable(G.context, R.drawable.radius_neutral));
        }


        // The counter is reset on each bind so a number typed for one product does not appear on
        // the product that reuses this holder.
        holder.edtNum.setText("0");
        // An image value of "0" selects the bundled default_pic; any other value is appended to
        // G.urlAddress to form the address that Picasso loads.
        if (!productModel.image.equals("0")){
            Picasso.get().load(G.urlAddress+productModel.image).into(holder.imgProduct, new Callback() {
                @Override
                public void onSuccess() {

                    holder.productProgressBar.setVisibility(View.GONE);

                }

                @Override
                public void onError(Exception e) {

                    holder.productProgressBar.setVisibility(View.GONE);

                }
            });
        }else {
            Picasso.get().load(R.drawable.default_pic).into(holder.imgProduct, new Callback() {
                @Override
                public void onSuccess() {

                    holder.productProgressBar.setVisibility(View.GONE);

                }

                @Override
                public void onError(Exception e) {

                    holder.productProgressBar.setVisibility(View.GONE);

                }
            });
        }



        //full image
        holder.imgProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full product page with every field passed directly, then records the
                // image name in the static imgFullName.
                ActivitySelectProducts.makeFullPage(productModel.id,0, productModel.name,
                        productModel.price, productModel.rawPrice,
                        productModel.quantity, productModel.unity, productModel.stock,
                        productModel.image, productModel.hasAttr,
                        productModel.attributeGroups, productModel.combinations);

                ActivitySelectProducts.imgFullName= productModel.image;
            }
        });


        //full image
        holder.linearAttrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySelectProducts.makeFullPage(productModel.id,0, productModel.name,
                        productModel.price, productModel.rawPrice,
                        productModel.quantity, productModel.unity, productModel.stock,
                        productModel.image, productModel.hasAttr,
                        productModel.attributeGroups, productModel.combinations);

                ActivitySelectProducts.imgFullName= productModel.image;
            }
        });



        //add to cart button
        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //add to cart
                int number = (holder.edtNum.getText().length()==0) ? 0 : Integer.parseInt(holder.edtNum.getText().toString());
                Boolean inCart=ActivitySelectProducts.addToCart(holder.id,0,number,
                        holder.quantity,holder.stock,"قلم");
                // Only the model is marked here; the rebind that notifyItemChanged triggers copies
                // inCart=1 onto the holder, which shows the in-cart tag and switches the note
                // button background.
                if (inCart) {
                    productModel.inCart=1;
                    notifyItemChanged(holder.getAdapterPosition());
                }

            }
        });



        //description button if product is in cart
        holder.linearDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holder.inCart is set on bind, so this reflects the cart state as of the latest
                // rebind; before the product is in the cart, only a toast is shown.
                if (holder.inCart==1){
                    //if has no attribute , else mode bigger image ast
                    if (productModel.hasAttr==0) {

                        Typeface typeface;
                        // The font is loaded from assets each time the dialog opens, and is then
                        // applied to the title and both dialog buttons.
                        typeface = Typeface.createFromAsset(G.context.getAssets(), "iransansweb.ttf");


                        //ساخت دیالوگ
                        AlertDialog.Builder alertDialog=new AlertDialog.Builder(ActivitySelectProducts.getInstance());

                        //شی نما برای اینفلیت کردن فایل ایکسمل
                        LayoutInflater layoutInflater=(LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
                        //اینفلیت کردن فایل xml در بالا
                        @SuppressLint("InflateParams") View dialogView=layoutInflater.inflate(R.layout.custom_dialog_desc,null);

                        //گرفتن یواساید های دیالوگ
                        TextView txtDescDialogTitle=dialogView.findViewById(R.id.txtDescDialogTitle);
                        EditText edtDescCartDialog=dialogView.findViewById(R.id.edtDescCartDialog);
                        TextView txtSubmitDescDialog=dialogView.findViewById(R.id.txtSubmitDescDialog);
                        TextView txtDescDialogCancel=dialogView.findViewById(R.id.txtDescDialogCancel);
                        LinearLayout btnSubmitDescDialog=dialogView.findViewById(R.id.btnSubmitDescDialog);

                        //ست کردن متن
                        txtDescDialogTitle.setText(productModel.name);
                        // The field starts with the current note so the submit check below can
                        // tell whether it was edited.
                        edtDescCartDialog.setText(productModel.desc);


                        //ست کردن فونت
                        txtDescDialogTitle.setTypeface(typeface);
                        txtSubmitDescDialog.setTypeface(typeface);
                        txtDescDialogCancel.setTypeface(typeface);

                        //---set background effect---
                        // Load the selectable item background attribute
                        TypedValue outValue = new TypedValue();
                        // Resolving selectableItemBackground with resolveRefs true yields a
                        // drawable resource id, which gives the cancel text and the submit button
                        // the theme's touch feedback.
                        G.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        // Now set the background resource.
                        txtDescDialogCancel.setBackgroundResource(outValue.resourceId);
                        btnSubmitDescDialog.setBackgroundResource(outValue.resourceId);



                        //خاصیت نمایش دادن دیالوگ
                        alertDialog.setView(dialogView);
                        //ساخت دیالوگ
                        final AlertDialog show=alertDialog.create();
                        //نمایش دیالوگ
                        show.show();


                        //کلیک انصراف
                        txtDescDialogCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //بستن دیالوگ
                                show.cancel();
                            }
                        });



                        //توضیحات انجام شد کلیک
                        btnSubmitDescDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //توضیحات تغییر نکند
                                if (edtDescCartDialog.getText().toString().equals(productModel.desc)) {
                                    G.showToast("توضیحات تغییری نداشته است!", 1);
                                //توضیحات تغییرکند
                                }else {

                                    //update desc to activity and make it saveable
                                    ActivitySelectProducts.addDesc(productModel.id,0,edtDescCartDialog.getText().toString());

                                    //update desc to adapter model to prevent duplicate edittext
                                    productModel.desc=edtDescCartDialog.getText().toString();
                                    //notify data of specific item to change
                                    notifyItemChanged(holder.getAdapterPosition());

                                    //بستن صفخه دیالوگ
                                    show.cancel();

                                }
                            }
                        });



                    }else{//if has attribute

                        //make full page
                        ActivitySelectProducts.makeFullPage(productModel.id,0, productModel.name,
                                productModel.price, productModel.rawPrice,
                                productModel.quantity, productModel.unity, productModel.stock,
                                productModel.image, productModel.hasAttr,
                                productModel.attributeGroups, productModel.combinations);

                        ActivitySelectProducts.imgFullName= productModel.image;

                    }
                }else {
                    G.showToast("ابتدا محصول را به سبد خرید اضافه کنید.",0);
                }

            }
        });







    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so any addition or removal the caller makes must be
        // followed by a notify call.
        return recyclerProductModels.size();
    }

}
