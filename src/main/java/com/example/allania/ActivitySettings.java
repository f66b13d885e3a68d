/*
 * Lets the user choose between two product layouts, stored as the int select_product_type in
 * default shared preferences: 0 for the horizontal button and 1 for the vertical one. onCreate
 * highlights the stored choice. The two buttons only change the in-memory selectProductType and
 * their highlight. The submit button saves the value and closes the screen, and leaving with back
 * discards the change.
 */
package com.example.allania;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allania.R;

public class ActivitySettings extends AppCompatActivity {

    LinearLayout btnBack, btnAddNew,btnSubmitSettings;
    TextView txtTitle, btnSelectVertical, btnSelectHorizontal;
    /**
     * Pending choice, 0 or 1, written to preferences only when submit is pressed.
     */
    int selectProductType = 0;
    public static SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        selectProductType = preferences.getInt("select_product_type", 0);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("تنظیمات برنامه");
        btnBack = findViewById(R.id.btnBack);
        btnAddNew = findViewById(R.id.btnAddNew);
        btnAddNew.setVisibility(View.GONE);
        btnSelectHorizontal = findViewById(R.id.btnSelectHorizontal);
        btnSelectVertical = findViewById(R.id.btnSelectVertical);
        btnSubmitSettings = findViewById(R.id.btnSubmitSettings);

        // A missing key and a stored 0 both highlight the horizontal button, and any other stored
        // value highlights the vertical one. Only the chosen button is styled here, so the other
        // keeps its layout style until a click restyles both.
        if(preferences.contains("select_product_type")){
            if(preferences.getInt("select_product_type",0) == 0){
                btnSelectHorizontal.setBackgroundResource(R.drawable.button_radius_basket);
                btnSelectHorizontal.setTextColor(Color.parseColor("#FFFFFF"));
            }
            else{
                btnSelectVertical.setBackgroundResource(R.drawable.button_radius_basket);
                btnSelectVertical.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
        else{
            btnSelectHorizontal.setBackgroundResource(R.drawable.button_radius_basket);
            btnSelectHorizontal.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // Each click restyles both buttons so that exactly one is highlighted.
        btnSelectHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSelectHorizontal.setBackgroundResource(R.drawable.button_radius_basket);
                btnSelectHorizontal.setTextColor(Color.parseColor("#FFFFFF"));
                btnSelectVertical.setBackgroundResource(R.drawable.button_radius_white);
                btnSelectVertical.setTextColor(Color.parseColor("#222222"));
                selectProductType = 0;
            }
        });
        btnSelectVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSelectHorizontal.setBackgroundResource(R.drawable.button_radius_white);
                btnSelectHorizontal.setTextColor(Color.parseColor("#222222"));
                btnSelectVertical.setBackgroundResource(R.drawable.button_radius_basket);
                btnSelectVertical.setTextColor(Color.parseColor("#FFFFFF"));
                selectProductType = 1;
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSubmitSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit() writes synchronously, before the toast is shown and the screen returns
                // to the previous one.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("select_product_type", selectProductType);
                editor.commit();

                G.showToast("تنظیمات ذخیره شد", 0);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_effect, R.anim.slide_out_left);
    }

}
