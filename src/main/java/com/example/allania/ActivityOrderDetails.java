/*
 * Shows one past order. Header values come from the launching Intent's extras, while mobile,
 * address alias, state history and cart rows are looked up in the stored orders_data JSON by
 * matching id_order to the orderId extra. Each state id is resolved against the states list of
 * main_params_data for its name and color. Cart amounts are unit price times quantity, followed by
 * the currency sign from the same data. Loading runs in a Runnable posted 100 ms after onCreate,
 * which then swaps the progress layout for the main layout.
 */
package com.example.allania;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrderDetails extends AppCompatActivity {

    TextView txtTitle;
    TextView txtOrderDetailId, txtOrderDetailRef, txtOrderDetailDate;
    TextView txtOrderDetailTotal, txtOrderDetailCusName, txtOrderDetailCusMobile;
    TextView txtOrderDetailCusAddAlias, txtCartDetailsTotal, txtCartDetailsNumber;
    /**
     * sign is read from main_params_data and appended after every amount shown.
     */
    String sign = "", orderDetailRef = "", orderDetailDate = "", orderDetailTotal = "", orderDetailCusName = "";
    int orderDetailId = 0;
    LinearLayout linearProgressBarOrderDetails, linearMainOrderDetails;
    LinearLayout btnBack, btnAddNew;
    ImageView imgAddNew;
    public static SharedPreferences preferences;
    RecyclerView statesRecyclerView, cartRecyclerView;
    LinearLayoutManager managerState, managerCart;
    /**
     * Backing lists for the two adapters; they are filled once in ShowOrderDetails and never
     * cleared.
     */
    ArrayList<RecyclerOrderStateModel> recyclerStates;
    ArrayList<RecyclerCartProductModel> recyclerCartProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("جزئیات سفارش");
        txtOrderDetailRef = findViewById(R.id.txtOrderDetailRef);
        txtOrderDetailId = findViewById(R.id.txtOrderDetailId);
        txtOrderDetailDate = findViewById(R.id.txtOrderDetailDate);
        txtOrderDetailTotal = findViewById(R.id.txtOrderDetailTotal);
        txtOrderDetailCusName = findViewById(R.id.txtOrderDetailCustomerName);
        txtOrderDetailCusMobile = findViewById(R.id.txtOrderDetailCustomerMobile);
        txtOrderDetailCusAddAlias = findViewById(R.id.txtOrderDetailCustomerAddressAlias);
        txtCartDetailsTotal = findViewById(R.id.txtCartDetailsTotal);
        txtCartDetailsNumber = findViewById(R.id.txtCartDetailsNumber);
        btnBack = findViewById(R.id.btnBack);
        btnAddNew = findViewById(R.id.btnAddNew);
        btnAddNew.setVisibility(View.GONE);
        linearProgressBarOrderDetails = findViewById(R.id.linearProgressBarOrderDetails);
        linearMainOrderDetails = findViewById(R.id.linearMainOrderDetails);
        imgAddNew = findViewById(R.id.imgAddNew);

        statesRecyclerView = findViewById(R.id.statesRecyclerView);
        managerState = new LinearLayoutManager(ActivityOrderDetails.this, LinearLayoutManager.VERTICAL, false);
        statesRecyclerView.setHasFixedSize(true);
        statesRecyclerView.setLayoutManager(managerState);
        recyclerStates = new ArrayList<>();

        cartRecyclerView = findViewById(R.id.cartRecyclerView);
        managerCart = new LinearLayoutManager(ActivityOrderDetails.this, LinearLayoutManager.VERTICAL, false);
        cartRecyclerView.setHasFixedSize(true);
        cartRecyclerView.setLayoutManager(managerCart);
        recyclerCartProducts = new ArrayList<>();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        // The delay lets the progress layout appear before the JSON work, which runs on the main
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {

                        ShowOrderDetails();
                        // The layouts are swapped whatever ShowOrderDetails found, including after
                        // a JSON error.
                        linearMainOrderDetails.setVisibility(View.VISIBLE);
                        linearProgressBarOrderDetails.setVisibility(View.GONE);
                    }
                },
                100);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_effect, R.anim.no_effect);
    }

    /**
     * Fills the screen for the order whose id came in the Intent; if either JSON key is missing it
     * shows a toast and closes instead.
     */
    public void ShowOrderDetails() {

        if (preferences.contains("orders_data") && preferences.contains("main_params_data")) {

            Intent intent = getIntent();
            // Defaults to 0 when the extra is absent, which then matches an order only if one has
            // id_order 0.
            orderDetailId = intent.getIntExtra("orderId", 0);
            orderDetailRef = intent.getStringExtra("orderRef");
            orderDetailDate = intent.getStringExtra("orderDate");
            orderDetailTotal = intent.getStringExtra("orderTotal");
            orderDetailCusName = intent.getStringExtra("orderCusName");

            // Converted to a String because TextView.setText(int) would treat the number as a
            // resource id.
            txtOrderDetailId.setText(orderDetailId + "");
            txtOrderDetailRef.setText(orderDetailRef);
            txtOrderDetailDate.setText(orderDetailDate);
            txtOrderDetailTotal.setText(orderDetailTotal);
            txtOrderDetailCusName.setText(orderDetailCusName);

            try {

                JSONArray jsonArrayOrders = new JSONArray(preferences.getString("orders_data", ""));
                JSONObject resJsonData = new JSONObject(preferences.getString("main_params_data", ""));
                JSONArray jsonArrayStates = resJsonData.getJSONArray("states");
                sign = resJsonData.getString("sign");

                // A linear search with no early exit: every order with a matching id appends its
                // states and cart rows to the same lists.
                for (int o = 0; o < jsonArrayOrders.length(); o++) {

                    JSONObject orderObject = jsonArrayOrders.getJSONObject(o);
                    int orderIdTemp = orderObject.getInt("id_order");

                    if (orderIdTemp == orderDetailId) {

                        txtOrderDetailCusMobile.setText(orderObject.getString("mobile"));
                        txtOrderDetailCusAddAlias.setText(orderObject.getString("address_alias"));

                        JSONArray jsonArrayStatesOder = orderObject.getJSONArray("states");

                        for (int s = 0; s < jsonArrayStatesOder.length(); s++) {

                            JSONObject stateObjectOrder = jsonArrayStatesOder.getJSONObject(s);

                            RecyclerOrderStateModel orderState = new RecyclerOrderStateModel();
                            orderState.id = stateObjectOrder.getInt("id_state");
                            orderState.date = stateObjectOrder.getString("date_state");

                            int check = 0;

                            // The whole global states list is scanned for each order state, and
                            // the last entry with a matching id supplies the name and color.
                            for (int d = 0; d < jsonArrayStates.length(); d++) {

                                JSONObject stateObject = jsonArrayStates.getJSONObject(d);
                                int stateIdTemp = stateObject.getInt("id_state");

                                if (stateIdTemp == stateObjectOrder.getInt("id_state")) {
                                    orderState.name = stateObject.getString("name_state");
                                    orderState.color = stateObject.getString("color");
                                    check = 1;
                                }
                            }

                            // A state id absent from main_params_data still gets a row, with a
                            // fallback label and black.
                            if (check == 0) {
                                orderState.name = "نامشخص";
                                orderState.color = "#000000";
                            }

                            recyclerStates.add(orderState);
                        }

                        // The adapter is given the list only after all states of this order are
                        // added.
                        statesRecyclerView.setAdapter(new RecyclerOrderStateAdapter(recyclerStates));

                        JSONArray jsonArrayCart = orderObject.getJSONArray("cart");
                        int totalProducts = 0;

                        for (int i = 0; i < jsonArrayCart.length(); i++) {

                            JSONObject rowObject = jsonArrayCart.getJSONObject(i);

                            RecyclerCartProductModel cartRowRecycler = new RecyclerCartProductModel();
                            cartRowRecycler.id = rowObject.getInt("product_id");
                            cartRowRecycler.name = rowObject.getString("product_name");
                            cartRowRecycler.quantity = rowObject.getInt("product_qty");
                            // The unit price is formatted with G.df and followed by the sign.
                            cartRowRecycler.price = "\u0641\u06cc: " + G.df.format(rowObject.getInt("product_unit_price")) + " " + sign;
                            cartRowRecycler.rawPrice = rowObject.getInt("product_unit_price");
                            // Row total example: unit price 1500 and quantity 3 give 4500,
                            // formatted and followed by the sign.
                            cartRowRecycler.total = "جمع: " + G.df.format(rowObject.getInt("product_unit_price") * rowObject.getInt("product_qty")) + " " + sign;
                            cartRowRecycler.image = rowObject.getString("product_image");
                            cartRowRecycler.unity = rowObject.getString("product_unity");
                            cartRowRecycler.quantityInStock = 0;
                            cartRowRecycler.stock = 2;
                            cartRowRecycler.type = 2;

                            // Summed in int arithmetic, so a product or total above 2147483647
                            // wraps around.
                            totalProducts = totalProducts + (rowObject.getInt("product_unit_price") * rowObject.getInt("product_qty"));

                            recyclerCartProducts.add(cartRowRecycler);
                        }

                        cartRecyclerView.setAdapter(new RecyclerCartProductAdapter(recyclerCartProducts));

                        // Counts cart rows, not units: two rows of quantity 3 show 2.
                        txtCartDetailsNumber.setText(jsonArrayCart.length() + " قلم");
                        txtCartDetailsTotal.setText(G.df.format(totalProducts) + " " + sign);

                    }
                }

            } catch (JSONException e) {
                // A missing key or wrong type anywhere stops parsing here; views and rows filled
                // before the failure stay as they are.
                e.printStackTrace();
            }

        } else {

            G.showToast("در اطلاعات دریافتی خطا وجود دارد. مجدد اطلاعات را بروزرسانی کنید.", 1);
            finish();
        }

    }
}
