/*
 * Lists the customers stored as a JSON array under customers_data in default shared preferences
 * and lets the user narrow them by name. checkCustomerPreference copies that string into the
 * static customersData on create and on each resume, and it closes the screen when the key is
 * absent; ActivitySelectAddress reads customersData directly. showCustomers builds one
 * RecyclerCustomerModel per customer from preferences. showCustomersFilter rebuilds the list from
 * customersData and keeps only the names that contain the search text. The search box's
 * TextWatcher chooses between the two, and both hand recyclerCustomerModels to a new
 * RecyclerCustomerAdapter.
 */
package com.example.allania;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

public class ActivitySelectCustomer extends AppCompatActivity {
    LinearLayout btnBack, btnAddNew;
    EditText edtSearchUser;
    TextView txtTitle;
    RecyclerView customerRecyclerView;
    /**
     * Backing list shared by both loaders; showCustomers only appends to it, so it must be cleared
     * first when a full reload should replace the current rows.
     */
    ArrayList<RecyclerCustomerModel> recyclerCustomerModels;
    LinearLayoutManager managerCustomer;
    TextView txtNoResult;
    LinearLayout linearCustomCustomers;
    /**
     * Last text passed to showCustomersFilter, used to skip a repeated filter; null means the full
     * list is showing.
     */
    String lastSearchText;
    /**
     * Set to 1 after the full list is built in onCreate and to 0 after each filter.
     */
    int isAll;
    /**
     * Static so that other activities can read the customer JSON without reading preferences;
     * refreshed by checkCustomerPreference.
     */
    public static String customersData = "";
    public static SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customer);
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        // Runs before the views are bound; if customers_data is missing the activity finishes, but
        // onCreate still continues to the end.
        checkCustomerPreference();

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("انتخاب مشتری");
        btnBack = findViewById(R.id.btnBack);
        edtSearchUser = findViewById(R.id.edtSearchUser);
        btnAddNew = findViewById(R.id.btnAddNew);
        txtNoResult = findViewById(R.id.txtNoResult);
        linearCustomCustomers = findViewById(R.id.linearCustomCustomers);
        customerRecyclerView = findViewById(R.id.customerRecyclerView);
        managerCustomer =  new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        customerRecyclerView.setHasFixedSize(true);
        customerRecyclerView.setLayoutManager(managerCustomer);
        recyclerCustomerModels = new ArrayList<>();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySelectCustomer.this, ActivityAddCustomer.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });


        edtSearchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole box text is read and trimmed. Example: "a" does nothing and keeps the
                // current list, "ab" filters unless it equals lastSearchText, and a box holding
                // only spaces counts as empty and restores the full list.
                String searchText = edtSearchUser.getText().toString().trim();
                if (searchText.length() > 1  && !searchText.equals(lastSearchText)) {
                    showCustomersFilter(searchText);
                }
                else if(searchText.length()==0){
                    // Clearing the list before showCustomers matters because that method appends
                    // to it.
                    lastSearchText = null;
                    recyclerCustomerModels.clear();
                    showCustomers();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        showCustomers();
        isAll = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes customersData after returning from another screen such as ActivityAddCustomer,
        // so later filters see new customers. The rows on screen are rebuilt only on the next
        // filter or when the search box is emptied.
        checkCustomerPreference();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_effect, R.anim.slide_out_left);
    }

    /**
     * Builds one model per customer from the preferences string rather than from customersData,
     * appending to recyclerCustomerModels. The panel is shown and the no-result text hidden inside
     * the loop, so with zero customers both keep their current visibility. A malformed string, or
     * a customer missing a key read here, throws JSONException, which is only logged and skips
     * setAdapter.
     */
    public void showCustomers() {
        try {
            JSONArray jsonArray = new JSONArray(preferences.getString("customers_data",""));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                RecyclerCustomerModel recyclerCustomerModel = new RecyclerCustomerModel();
                recyclerCustomerModel.id = jsonObject.getInt("id");
                recyclerCustomerModel.idGroup = jsonObject.getInt("id_group");
                recyclerCustomerModel.fname = jsonObject.getString("fname");
                recyclerCustomerModel.lname = jsonObject.getString("lname");
                recyclerCustomerModel.jari = jsonObject.getString("jari");
                recyclerCustomerModel.phone = jsonObject.getString("imobile");
                recyclerCustomerModel.contextCustomer = ActivitySelectCustomer.this;

                JSONArray jsonArrayAddresses = jsonObject.getJSONArray("addresses");
                if (jsonArrayAddresses.length() > 0) {
                    // Only the first address feeds the row.
                    JSONObject jsonObjectAddress = jsonArrayAddresses.getJSONObject(0);
                    recyclerCustomerModel.address = jsonObjectAddress.getString("address");

                    // When imobile is empty, the first address's phone_mobile is shown with a
                    // trailing "*", so a value X appears as "X*"; a customer without addresses
                    // gets an empty phone.
                    if(jsonObject.getString("imobile").equals(""))
                        recyclerCustomerModel.phone = jsonObjectAddress.getString("phone_mobile") + "*";
                } else {
                    recyclerCustomerModel.address = "";

                    if(jsonObject.getString("imobile").equals(""))
                        recyclerCustomerModel.phone = "";
                }

                recyclerCustomerModels.add(recyclerCustomerModel);
                linearCustomCustomers.setVisibility(View.VISIBLE);
                txtNoResult.setVisibility(View.GONE);
            }

            customerRecyclerView.setAdapter(new RecyclerCustomerAdapter(recyclerCustomerModels));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list and hides both views, then keeps the customers whose "fname lname" contains
     * searchText, using the case-sensitive String.contains. Example: fname "ab" and lname "cd"
     * join to "ab cd", which matches the search "b c".
     */
    public void showCustomersFilter(String searchText) {
        recyclerCustomerModels.clear();
        linearCustomCustomers.setVisibility(View.GONE);
        txtNoResult.setVisibility(View.GONE);
        try {
            JSONArray jsonArray = new JSONArray(customersData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String name = jsonObject.getString("fname") + " " + jsonObject.getString("lname");
                if (name.contains(searchText)) {
                    RecyclerCustomerModel recyclerCustomerModel = new RecyclerCustomerModel();
                    recyclerCustomerModel.id = jsonObject.getInt("id");
                    recyclerCustomerModel.idGroup = jsonObject.getInt("id_group");
                    recyclerCustomerModel.fname = jsonObject.getString("fname");
                    recyclerCustomerModel.lname = jsonObject.getString("lname");
                    recyclerCustomerModel.jari = jsonObject.getString("jari");
                    recyclerCustomerModel.phone = jsonObject.getString("imobile");
                    recyclerCustomerModel.contextCustomer = ActivitySelectCustomer.this;

                    JSONArray jsonArrayAddresses = jsonObject.getJSONArray("addresses");
                    if (jsonArrayAddresses.length() > 0) {
                        JSONObject jsonObjectAddress = jsonArrayAddresses.getJSONObject(0);
                        recyclerCustomerModel.address = jsonObjectAddress.getString("address");

                        if(jsonObject.getString("imobile").equals(""))
                            recyclerCustomerModel.phone = jsonObjectAddress.getString("phone_mobile") + "*";
                    } else {
                        recyclerCustomerModel.address = "";

                        if(jsonObject.getString("imobile").equals(""))
                            recyclerCustomerModel.phone = "";
                    }

                    recyclerCustomerModels.add(recyclerCustomerModel);
                }
            }
            customerRecyclerView.setAdapter(new RecyclerCustomerAdapter(recyclerCustomerModels));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Recorded even when parsing failed, so the same text is not filtered again until it
        // changes.
        lastSearchText = searchText;
        isAll = 0;

        // Reads the adapter count; if parsing failed, the adapter from the last successful load is
        // still there, so its count is used, and with no adapter at all nothing is found.
        if(customerRecyclerView.getAdapter() != null && customerRecyclerView.getAdapter().getItemCount() > 0){
            linearCustomCustomers.setVisibility(View.VISIBLE);
            txtNoResult.setVisibility(View.GONE);
        }
        else{
            linearCustomCustomers.setVisibility(View.GONE);
            txtNoResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies customers_data into customersData when the key exists; otherwise it finishes the
     * activity.
     */
    private void checkCustomerPreference() {
        if (preferences.contains("customers_data")) {
            customersData = preferences.getString("customers_data", "");
        }else{
            finish();
        }
    }
}
