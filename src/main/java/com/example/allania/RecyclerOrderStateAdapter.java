/*
 * Shows a list of order states: each model gives an id, name, date and a color string, and binding
 * copies them onto a viewHolderState inflated from custom_state. The list is held by reference, so
 * the caller must notify the adapter after changing it.
 */
package com.example.allania;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

import java.util.ArrayList;

public class RecyclerOrderStateAdapter extends RecyclerView.Adapter <viewHolderState> {

    ArrayList<RecyclerOrderStateModel> recyclerStates;

    public RecyclerOrderStateAdapter(ArrayList<RecyclerOrderStateModel> recyclerStates) {
        this.recyclerStates = recyclerStates;
    }

    @Override
    public viewHolderState onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_state,parent,false);
        return new viewHolderState(view);
        }

    @Override
    public void onBindViewHolder(final viewHolderState holder, int position) {
        final RecyclerOrderStateModel state=recyclerStates.get(position);
        holder.id=state.id;
        // Color.parseColor throws IllegalArgumentException on text it cannot read, so color must
        // be a form such as "#RRGGBB" or a named color.
        holder.linearStateBackground.setBackgroundColor(Color.parseColor(state.color));
        holder.txtStateName.setText(state.name);
        holder.txtStateDate.setText(state.date);
    }

    @Override
    public int getItemCount() {

        return recyclerStates.size();
    }
}
