/*
 * Turns a list of MenuListItem into list rows: each row shows the item's icon, its title in a
 * custom font and a divider coloured from the item's colour string.
 */
package com.example.allania;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allania.R;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter {
    
    public ArrayList<MenuListItem> menuListItems;
    public Activity context;
    public int resourceID;

    /**
     * The same list object goes to the superclass and to the field, so getCount and getView see
     * the same items.
     */
    public MenuAdapter(Activity context, int resourceID, ArrayList menuListItems) {
        super(context, resourceID, menuListItems);
        this.resourceID = resourceID;
        this.context = context;
        this.menuListItems = menuListItems;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call loads the font and inflates a new row; rows are
        // never reused.
        Typeface iransansTypeface = Typeface.createFromAsset(G.context.getAssets(), "iransansweb.ttf");

        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(resourceID, null);

        ImageView imgMenuList = rowView.findViewById(R.id.imgMenuList);
        TextView txtTitleMenuList = rowView.findViewById(R.id.txtTitleMenuList);
        ImageView divider = rowView.findViewById(R.id.divider);

        txtTitleMenuList.setTypeface(iransansTypeface);

        // position indexes menuListItems directly, so it must be below the list's current size.
        MenuListItem menuListItem = menuListItems.get(position);

        txtTitleMenuList.setText(menuListItem.title);

        imgMenuList.setImageResource(menuListItem.img);
        // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything it cannot parse.
        divider.setBackgroundColor(Color.parseColor(menuListItem.color));

        return rowView;
    }
}
