/*
 * Shows one spinner row per attribute-group model. A bind copies the model's four parallel lists
 * into the holder and feeds the names to a spinner. Picking an option writes its quantity, price,
 * attribute id and name into static fields and views of ActivitySelectProducts. That selection
 * also switches buy and out-of-stock controls and calls makeInCartFlagFull, so those statics must
 * be set up before a row is shown. A Spinner also reports its initial selection once laid out, so
 * the first option takes effect without a tap.
 */
package com.example.allania;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

import java.util.ArrayList;

public class RecyclerAttributeSpinnerAdapter extends RecyclerView.Adapter<viewHolderAttributeSpinner> {

    /**
     * The list is kept by reference; adding or removing models changes getItemCount and needs the
     * usual notify calls.
     */
    ArrayList<RecyclerAttributeSpinnerModel> recyclerAttributeSpinners;

    public RecyclerAttributeSpinnerAdapter(ArrayList<RecyclerAttributeSpinnerModel> recyclerAttributeSpinners) {
        this.recyclerAttributeSpinners = recyclerAttributeSpinners;
    }

    @NonNull
    @Override
    public viewHolderAttributeSpinner onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.custom_attribute_spinner, parent, false);
        return new viewHolderAttributeSpinner(view).linkAdapter(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final viewHolderAttributeSpinner holderAttributeSpinner, final int position) {
        final RecyclerAttributeSpinnerModel attributeSpinner = recyclerAttributeSpinners.get(position);

        holderAttributeSpinner.id = attributeSpinner.idAttributeGroup;

        // The title is the group name followed by " :", e.g. "Color :".
        holderAttributeSpinner.txtAttributeTitle.setText(attributeSpinner.attributeGroupName + " :");

        // All four model lists are read at the same index, so they must be the same length as
        // idProductAttributeArray. A recycled holder still has the lists of its last group, so
        // they are emptied first.
        holderAttributeSpinner.idProductAttributesArray.clear();
        holderAttributeSpinner.quantityProductAttributesArray.clear();
        holderAttributeSpinner.priceProductAttributesArray.clear();
        holderAttributeSpinner.nameProductAttributesArray.clear();
        for (int i = 0; i < attributeSpinner.idProductAttributeArray.size(); i++){
            holderAttributeSpinner.idProductAttributesArray.add(attributeSpinner.idProductAttributeArray.get(i));

            holderAttributeSpinner.quantityProductAttributesArray.add(attributeSpinner.quantityProductAttributesArray.get(i));

            holderAttributeSpinner.priceProductAttributesArray.add(attributeSpinner.priceProductAttributesArray.get(i));

            holderAttributeSpinner.nameProductAttributesArray.add(attributeSpinner.nameProductAttributesArray.get(i));
        }

        // The adapter reads the holder's name list itself, which the next bind clears and refills,
        // so each bind builds a fresh adapter.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(G.context, R.layout.custom_spinner, holderAttributeSpinner.nameProductAttributesArray);
        arrayAdapter.setDropDownViewResource(R.layout.custom_spinner);
        holderAttributeSpinner.spinnerAttribute.setAdapter(arrayAdapter);

        // Each bind replaces the listener, so it always captures the model and holder of the
        // current position.
        holderAttributeSpinner.spinnerAttribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int which, long id) {
                // The loop runs over the model's option count, but only the pass where i equals
                // the chosen position does any work.
                for (int i = 0; i < attributeSpinner.idProductAttributeArray.size(); i++){
                    if (i == which) {
                        int quantity = holderAttributeSpinner.quantityProductAttributesArray.get(i);
                        // The option price is a delta on the base price: base 100000 and delta
                        // 5000 give 105000, shown as "105,000" plus the currency sign.
                        int price = ActivitySelectProducts.rawPriceFull + holderAttributeSpinner.priceProductAttributesArray.get(i);

                        ActivitySelectProducts.txtProductQuantityFull.setText("موجودی: " + quantity + " " + ActivitySelectProducts.unityFull);
                        ActivitySelectProducts.quantityFull = quantity;
                        ActivitySelectProducts.txtProductPriceFull.setText("فی: " + G.df.format(price) + " " + ActivitySelectProducts.sign);
                        ActivitySelectProducts.idProductAttributeFull = holderAttributeSpinner.idProductAttributesArray.get(i);

                        // Only a quantity of exactly zero hides the buy buttons and shows the
                        // out-of-stock panel; any other value shows the buy buttons.
                        if (quantity == 0) {
                            ActivitySelectProducts.linearBuyButtonsFull.setVisibility(View.GONE);
                            ActivitySelectProducts.linearOutOfStockFull.setVisibility(View.VISIBLE);
                        } else {
                            ActivitySelectProducts.linearBuyButtonsFull.setVisibility(View.VISIBLE);
                            ActivitySelectProducts.linearOutOfStockFull.setVisibility(View.GONE);
                        }

                        ActivitySelectProducts.makeInCartFlagFull(ActivitySelectProducts.idProductFull, holderAttributeSpinner.idProductAttributesArray.get(i), ActivitySelectProducts.unityFull);
                        ActivitySelectProducts.attributeNameFull = holderAttributeSpinner.nameProductAttributesArray.get(i);
                    }
                }
            }

            // With nothing selected, the last written quantity, price and attribute values stay in
            // place.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return recyclerAttributeSpinners.size();
    }
}
