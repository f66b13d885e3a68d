/*
 * Shows one level of a category tree and, on tap, drives the product screen through static members
 * of ActivitySelectProducts. A level 1 tap clears the level 2 list and hides level 3. It shows
 * level 2 only when the category has children and its id is not 2. A level 2 tap does the same for
 * level 3, and a level 3 tap only filters. Every level filters products by the tapped category and
 * the search text, and highlights the tapped row.
 */
package com.example.allania;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

import java.util.ArrayList;

public class RecyclerCategoryAdapter extends RecyclerView.Adapter<viewHolderCategory> {
    ArrayList<RecyclerCategoryModel> recyclerCategories;
    /**
     * List position of the highlighted row. -1 matches no position, so nothing is highlighted
     * until a tap. Because it is a position and not an id, the highlight stays on that position if
     * the list changes.
     */
    int selected_item = -1;

    public RecyclerCategoryAdapter(ArrayList<RecyclerCategoryModel> recyclerCategories) {
        this.recyclerCategories = recyclerCategories;
    }

    @NonNull
    @Override
    public viewHolderCategory onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_cat, parent, false);
        return new viewHolderCategory(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolderCategory holder, final int position) {
        final RecyclerCategoryModel categoryModel = recyclerCategories.get(position);
        holder.id = categoryModel.id;
        holder.childCount = categoryModel.childCount;
        holder.txtCatName.setText(categoryModel.name);
        holder.level = categoryModel.level;
        holder.btnSelectCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search text is passed on only when it is longer than one character after
                // trimming. For example, "a" is sent as empty, while "ab" is sent and also shows
                // the header bar naming the category.
                String searchName = ActivitySelectProducts.edtSearchProduct.getText().toString().trim();
                ActivitySelectProducts.currentCat = holder.id;
                if (searchName.length() > 1) {
                    ActivitySelectProducts.linearHeaderBarHorizontal.setVisibility(View.VISIBLE);
                    ActivitySelectProducts.txtMessageCatHorizontal.setText("جستجو در گروه : " + categoryModel.name);
                } else {
                    searchName = "";
                }
                if (holder.level == 1) {
                    ActivitySelectProducts.recyclerCategories2.clear();
                    // notifyDataSetChanged rebinds every row, so the old highlight is cleared and
                    // the new one is drawn.
                    selected_item = position;
                    notifyDataSetChanged();
                    // A category with id 2 never opens a second level here, even when it has
                    // children.
                    if (holder.childCount > 0 && holder.id != 2) {
                        ActivitySelectProducts.linearCatsParent2.setVisibility(View.VISIBLE);
                        ActivitySelectProducts.linearCatsParent3.setVisibility(View.GONE);
                        ActivitySelectProducts.showCatList2(holder.id);
                    } else {
                        ActivitySelectProducts.linearCatsParent2.setVisibility(View.GONE);
                        ActivitySelectProducts.linearCatsParent3.setVisibility(View.GONE);
                    }
                    ActivitySelectProducts.showProductsFilter(holder.id, searchName);
                    ActivitySelectProducts.currentCat = holder.id;
                    ActivitySelectProducts.currentCatName = categoryModel.name;
                } else if (holder.level == 2) {
                    ActivitySelectProducts.recyclerCategories3.clear();
                    selected_item = position;
                    notifyDataSetChanged();
                    if (holder.childCount > 0) {
                        ActivitySelectProducts.linearCatsParent3.setVisibility(View.VISIBLE);
                        ActivitySelectProducts.showCatList3(holder.id);
                    } else {
                        ActivitySelectProducts.linearCatsParent3.setVisibility(View.GONE);
                    }
                    ActivitySelectProducts.showProductsFilter(holder.id, searchName);
                    ActivitySelectProducts.currentCat = holder.id;
                    ActivitySelectProducts.currentCatName = categoryModel.name;
                } else if (holder.level == 3) {
                    selected_item = position;
                    notifyDataSetChanged();
                    ActivitySelectProducts.showProductsFilter(holder.id, searchName);
                    ActivitySelectProducts.currentCat = holder.id;
                    ActivitySelectProducts.currentCatName = categoryModel.name;
                }
            }
        });
        // Colors are set in both branches, so a recycled holder loses any highlight from an
        // earlier row.
        if (selected_item == position) {
            holder.catBackground.setBackgroundColor(Color.parseColor("#C8008577"));
            holder.txtCatName.setTextColor(Color.WHITE);
        } else {
            holder.catBackground.setBackgroundColor(Color.WHITE);
            holder.txtCatName.setTextColor(Color.parseColor("#222222"));
        }
    }

    @Override
    public int getItemCount() {
        return recyclerCategories.size();
    }
}
