/*
 * Shows the user's orders from JSON cached in shared preferences and lets them filter the list
 * through a dialog. onCreate reads the state catalogue and currency sign from the main params
 * JSON, then ShowOrders turns each stored order into a model through makeOrdersList and hands the
 * list to a RecyclerOrderAdapter. The filter dialog saves its inputs in fields that outlive the
 * dialog, and FilterOrders re-reads the orders JSON, keeps the matching orders and sets a new
 * adapter. recyclerOrderModels is shared by both paths and is cleared only at the start of
 * FilterOrders.
 */
package com.example.allania;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrdersList extends AppCompatActivity {
    LinearLayout btnBack, btnAddNew, linearOrdersList;
    TextView txtTitle, txtOrderResultNum, txtNoOrderResult;

    RecyclerView recyclerOrder;
    LinearLayoutManager managerOrder;
    ArrayList<RecyclerOrderModel> recyclerOrderModels;
    ImageView imgAddNew;

    /**
     * Static, so it is reached through the class; onCreate reassigns it from the default
     * preferences of G.context each time the activity is created.
     */
    public static SharedPreferences preferences;
    public static String ordersData = "";
    /**
     * The state catalogue from the main params; makeOrdersList searches it for each order's state
     * name and color, and it stays empty if parsing fails.
     */
    JSONArray jsonArrayStates = new JSONArray();
    String sign = "";
    /**
     * orderStates and orderStatesIds are parallel lists: index 0 is the "all" entry with an empty
     * id and index i+1 is catalogue entry i, so a spinner position maps straight to a state id.
     */
    ArrayList<String> orderStates = new ArrayList<String>();
    ArrayList<String> orderStatesIds = new ArrayList<String>();
    /**
     * Set to 1 after a filter with any condition is applied and back to 0 when all conditions are
     * at their defaults.
     */
    int filtered = 0;
    int personType;
    /**
     * The last applied filter, used to prefill the dialog; 0 and Integer.MAX_VALUE for the id
     * bounds and empty strings mean "no condition", and FilterOrders tests exactly these values.
     */
    String filterOrderReference = "";
    int filterOrderIdFrom = 0;
    int filterOrderIdTo = Integer.MAX_VALUE;
    String filterOrderCustomerName = "";
    int filterOrderStatePosition = 0;
    String filterOrderStateId = "";
    /**
     * Set to 1 when the dialog opens and back to 0 in its dismiss listener, so repeated taps
     * cannot stack several filter dialogs.
     */
    private int dialogIsShowing = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_list);

        // Preferences must be loaded before checkPreferences, which reads them.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        personType = preferences.getInt("person_type", 0);

        // finish() inside checkPreferences does not return from onCreate, so the setup below still
        // runs; with a missing key getString gives "", and parsing that throws a JSONException
        // that the catch blocks absorb.
        checkPreferences();

        txtTitle = findViewById(R.id.txtTitle);
        txtNoOrderResult = findViewById(R.id.txtNoOrderResult);
        txtTitle.setText("لیست سفارشات شما");
        txtOrderResultNum = findViewById(R.id.txtOrderResultNum);

        btnBack = findViewById(R.id.btnBack);
        btnAddNew = findViewById(R.id.btnAddNew);

        imgAddNew = findViewById(R.id.imgAddNew);
        imgAddNew.setImageResource(R.drawable.filter);

        linearOrdersList = findViewById(R.id.linearOrdersList);

        recyclerOrder = findViewById(R.id.ordersListRecyclerView);
        managerOrder = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerOrder.setHasFixedSize(true);
        recyclerOrder.setLayoutManager(managerOrder);
        recyclerOrderModels = new ArrayList<>();


        // If "states" or "sign" cannot be read, the exception jumps past the "all" entry and the
        // loop, leaving both state lists empty.
        try {
            JSONObject jsonObjectMainParams = new JSONObject(preferences.getString("main_params_data", ""));
            jsonArrayStates = jsonObjectMainParams.getJSONArray("states");
            sign = jsonObjectMainParams.getString("sign");

            // The "all" entry has an empty id, which FilterOrders reads as "any state".
            orderStatesIds.add("");
            orderStates.add("همه");

            for (int i = 0; i < jsonArrayStates.length(); i++) {
                JSONObject jsonObjectState = jsonArrayStates.getJSONObject(i);
                orderStatesIds.add(jsonObjectState.getString("id_state"));
                orderStates.add(jsonObjectState.getString("name_state"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogIsShowing == 0) {
                    dialogIsShowing = 1;
                    ShowFilterDialog();
                }
            }
        });

        // The first display is always unfiltered; the filter fields start at their defaults.
        ShowOrders();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-out animation replaces the default exit transition.
        overridePendingTransition(R.anim.no_effect, R.anim.slide_out_left);
    }

    /**
     * Appends one model per stored order and then sets a fresh adapter; it does not clear
     * recyclerOrderModels, so it relies on the list being empty, as it is in onCreate and after
     * FilterOrders clears it. A JSONException partway leaves the adapter and visibility unchanged.
     */
    public void ShowOrders() {
        try {
            JSONArray jsonArray = new JSONArray(preferences.getString("orders_data", ""));
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectOrder = jsonArray.getJSONObject(i);
                    makeOrdersList(jsonObjectOrder);

                }
                recyclerOrder.setAdapter(new RecyclerOrderAdapter(recyclerOrderModels));
                linearOrdersList.setVisibility(View.VISIBLE);
                // The count shown is the total number of stored orders, not the number of models
                // built.
                txtOrderResultNum.setText(jsonArray.length() + " سفارش ثبت شده است.");
                txtOrderResultNum.setVisibility(View.VISIBLE);
                txtNoOrderResult.setVisibility(View.GONE);
            } else {
                txtNoOrderResult.setVisibility(View.VISIBLE);
                txtOrderResultNum.setVisibility(View.GONE);
                linearOrdersList.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each argument at its default means "no condition"; when all five are defaults the full list
     * is shown again. Otherwise an order is kept only if it passes every condition, and
     * String.contains with an empty string is always true, so a blank reference or name restricts
     * nothing.
     */
    public void FilterOrders(String orderReference, int orderIdFrom, int orderIdTo, String orderCustomerName, String orderStateId) {
        recyclerOrderModels.clear();
        if (orderReference.equals("") && orderIdFrom == 0 && orderIdTo == Integer.MAX_VALUE && orderCustomerName.equals("") && orderStateId.equals("")) {
            filtered = 0;
            imgAddNew.setImageResource(R.drawable.filter);
            ShowOrders();
        } else {
            filtered = 1;
            try {
                JSONArray jsonArray = new JSONArray(preferences.getString("orders_data", ""));
                int count = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectOrder = jsonArray.getJSONObject(i);
                    JSONArray jsonArrayOrderStates = jsonObjectOrder.getJSONArray("states");
                    // Only the first entry of the order's states array is compared. Its int id
                    // becomes a string, so state 3 gives "3" and matches the catalogue id "3".
                    JSONObject jsonObjectState = jsonArrayOrderStates.getJSONObject(0);
                    String orderstate = jsonObjectState.getInt("id_state") + "";

                    // An empty state id (spinner position 0) skips the state comparison; otherwise
                    // the two branches test the same conditions. Example: reference "AB", bounds
                    // 10 to MAX_VALUE: order 12 with reference "XABY" is kept and order 9 is
                    // dropped.
                    if (orderStateId.isEmpty()) {
                        if (jsonObjectOrder.getString("reference").contains(orderReference) && jsonObjectOrder.getString("name").contains(orderCustomerName) && jsonObjectOrder.getInt("id_order") >= orderIdFrom && jsonObjectOrder.getInt("id_order") <= orderIdTo) {
                            makeOrdersList(jsonObjectOrder);
                            count++;
                        }
                    } else {
                        if (jsonObjectOrder.getString("reference").contains(orderReference) && jsonObjectOrder.getString("name").contains(orderCustomerName) && orderstate.equals(orderStateId) && jsonObjectOrder.getInt("id_order") >= orderIdFrom && jsonObjectOrder.getInt("id_order") <= orderIdTo) {
                            makeOrdersList(jsonObjectOrder);
                            count++;
                        }
                    }
                }

                // count equals the number of models added in this pass, because the list was
                // cleared at the top.
                if (count > 0) {
                    recyclerOrder.setAdapter(new RecyclerOrderAdapter(recyclerOrderModels));
                    linearOrdersList.setVisibility(View.VISIBLE);
                    txtOrderResultNum.setText(count + " سفارش پیدا شد.");
                    txtOrderResultNum.setVisibility(View.VISIBLE);
                    txtNoOrderResult.setVisibility(View.GONE);
                } else {
                    txtNoOrderResult.setVisibility(View.VISIBLE);
                    txtNoOrderResult.setText("سفارشی با این مشخصات یافت نشد.");
                    txtOrderResultNum.setVisibility(View.GONE);
                    linearOrdersList.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The filtered icon and the toast appear even when a JSONException cut the pass short.
            imgAddNew.setImageResource(R.drawable.filtered);
            G.showToast("فیلتر انجام شد.", 0);
        }
    }

    /**
     * Builds the filter dialog and prefills it from the saved filter fields, so reopening shows
     * the filter currently applied.
     */
    public void ShowFilterDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOrdersList.this);
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_orders_filter, null);

        final EditText edtOrderReference = view.findViewById(R.id.edtOrderReference);
        final EditText edtOrderIdFrom = view.findViewById(R.id.edtOrderIdFrom);
        final EditText edtOrderIdTo = view.findViewById(R.id.edtOrderIdTo);
        final LinearLayout layoutCustomerName = view.findViewById(R.id.linearCustomerName);
        final EditText edtOrderCustomerName = view.findViewById(R.id.edtOrderCustomerName);
        final LinearLayout btnFilterList = view.findViewById(R.id.btnFilterList);
        final LinearLayout btnClearOrderFilter = view.findViewById(R.id.btnClearOrderFilter);
        final Spinner dropDownOrderState = view.findViewById(R.id.dropDownOrderState);

        // The adapter is backed by orderStates, so the selected position indexes orderStatesIds
        // directly.
        final ArrayAdapter<String> orderList_adapter = new ArrayAdapter<String>(ActivityOrdersList.this, R.layout.custom_spinner, orderStates);
        orderList_adapter.setDropDownViewResource(R.layout.custom_spinner);
        dropDownOrderState.setAdapter(orderList_adapter);

        edtOrderReference.setText(filterOrderReference);
        edtOrderCustomerName.setText(filterOrderCustomerName);
        dropDownOrderState.setSelection(filterOrderStatePosition);
        // The "no bound" values leave the boxes blank instead of showing 0 or 2147483647.
        if (filterOrderIdFrom != 0)
            edtOrderIdFrom.setText(filterOrderIdFrom + "");

        if (filterOrderIdTo != Integer.MAX_VALUE)
            edtOrderIdTo.setText(filterOrderIdTo + "");

        // The clear button is shown only when at least one saved field differs from its default.
        if (!filterOrderReference.isEmpty() || !filterOrderCustomerName.isEmpty() || filterOrderIdFrom != 0 || filterOrderIdTo != Integer.MAX_VALUE || filterOrderStatePosition != 0) {
            btnClearOrderFilter.setVisibility(View.VISIBLE);
        } else {
            btnClearOrderFilter.setVisibility(View.GONE);
        }

        // For person type 1 the customer name box is hidden, but its text is still read when the
        // filter is applied.
        if (personType == 1) {
            layoutCustomerName.setVisibility(View.GONE);
        } else {
            layoutCustomerName.setVisibility(View.VISIBLE);
        }

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // cancel() after a successful filter also dismisses the dialog, so this listener resets
        // the guard on every path that closes the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogIsShowing = 0;
            }
        });

        btnFilterList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reference, name and state are saved before the id bounds are parsed, so a
                // refused bound leaves these fields changed while the list stays as it was.
                filterOrderReference = edtOrderReference.getText().toString().trim();
                filterOrderCustomerName = edtOrderCustomerName.getText().toString().trim();
                filterOrderStatePosition = dropDownOrderState.getSelectedItemPosition();
                filterOrderStateId = orderStatesIds.get(filterOrderStatePosition);

                // An empty field falls back to the "no bound" value, so leaving a box blank
                // removes that limit. A bound that is not a whole number in int range is refused.
                try {
                    if (!edtOrderIdFrom.getText().toString().trim().equals(""))
                        filterOrderIdFrom = Integer.parseInt(edtOrderIdFrom.getText().toString().trim());
                    else
                        filterOrderIdFrom = 0;

                    if (!edtOrderIdTo.getText().toString().trim().equals(""))
                        filterOrderIdTo = Integer.parseInt(edtOrderIdTo.getText().toString().trim());
                    else
                        filterOrderIdTo = Integer.MAX_VALUE;
                } catch (NumberFormatException e) {
                    // Returning here keeps the dialog open so the user can correct the number.
                    G.showToast("فرمت شماره سفارش اشتباه است.", 0);
                    return;
                }

                // The dialog is cancelled only after the list is rebuilt; cancelling fires the
                // dismiss listener, which resets dialogIsShowing.
                FilterOrders(filterOrderReference, filterOrderIdFrom, filterOrderIdTo, filterOrderCustomerName, filterOrderStateId);
                dialog.cancel();
            }
        });

        // Resets the saved filter and the inputs but neither re-runs FilterOrders nor closes the
        // dialog; the list changes only when filter is tapped next.
        btnClearOrderFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterOrderReference = "";
                filterOrderIdFrom = 0;
                filterOrderIdTo = Integer.MAX_VALUE;
                filterOrderCustomerName = "";
                filterOrderStatePosition = 0;
                filterOrderStateId = "";
                edtOrderReference.setText("");
                edtOrderIdFrom.setText("");
                edtOrderIdTo.setText("");
                edtOrderCustomerName.setText("");
                dropDownOrderState.setSelection(0);
                btnClearOrderFilter.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both cached JSON keys are required; if either is missing the user is told to refresh and the
     * activity is asked to finish.
     */
    private void checkPreferences() {
        if (!preferences.contains("main_params_data") || !preferences.contains("orders_data")) {
            G.showToast("در اطلاعات دریافتی خطا وجود دارد. مجدد اطلاعات را بروزرسانی کنید.", 0);
            ActivityOrdersList.this.finish();
        }
    }

    /**
     * Maps one order JSON object to a model and appends it to recyclerOrderModels. Any missing
     * field throws JSONException to the caller, and models added before the throw stay in the
     * list.
     */
    private void makeOrdersList(JSONObject jsonObjectOrder) throws JSONException {
        RecyclerOrderModel recyclerOrderModel = new RecyclerOrderModel();
        recyclerOrderModel.id = jsonObjectOrder.getInt("id_order");
        recyclerOrderModel.reference = jsonObjectOrder.getString("reference");
        recyclerOrderModel.customerName = jsonObjectOrder.getString("name");
        recyclerOrderModel.date = jsonObjectOrder.getString("date");
        // total is read with getInt, so any fractional part is dropped before G.df formats it and
        // the currency sign from the main params is appended.
        recyclerOrderModel.total = G.df.format(jsonObjectOrder.getInt("total")) + " " + sign;
        recyclerOrderModel.contextOrder = ActivityOrdersList.this;

        // type is 1 only for person type 1; every other value, including the default 0, becomes 0.
        if (personType == 1)
            recyclerOrderModel.type = 1;
        else
            recyclerOrderModel.type = 0;

        JSONArray jsonArrayOrderStates = jsonObjectOrder.getJSONArray("states");
        JSONObject jsonObjectState = jsonArrayOrderStates.getJSONObject(0);
        recyclerOrderModel.idState = jsonObjectState.getInt("id_state");
        boolean stateValid = false;

        // The loop has no break, so if the catalogue lists an id twice, the last match sets the
        // name and color.
        for (int j = 0; j < jsonArrayStates.length(); j++) {
            JSONObject jsonObjectStateList = jsonArrayStates.getJSONObject(j);
            if (jsonObjectStateList.getInt("id_state") == jsonObjectState.getInt("id_state")) {
                recyclerOrderModel.nameState = jsonObjectStateList.getString("name_state");
                recyclerOrderModel.color = jsonObjectStateList.getString("color");
                stateValid = true;
            }
        }

        // An order whose state id is not in the catalogue, or any order when the catalogue is
        // empty, gets the "unknown" label and black.
        if (!stateValid) {
            recyclerOrderModel.nameState = "نامشخص";
            recyclerOrderModel.color = "#000000";
        }
        recyclerOrderModels.add(recyclerOrderModel);
    }
}
