/*
 * Lets the user pick one of the current customer's saved addresses and stores that choice in
 * default shared preferences. onCreate reads the customer id and any earlier address choice from
 * preferences. ShowAddresses then finds that customer in the static JSON string
 * ActivitySelectCustomer.customersData and fills parallel lists, one entry per address, behind a
 * spinner of aliases. Each spinner selection goes through ShowAddressDetails, which fills the
 * detail labels and updates the pending choice. Submit writes idAddress and aliasAddress back to
 * preferences and opens ActivityAddOrder, and the add button opens ActivityAddAddress.
 */
package com.example.allania;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allania.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySelectAddress extends AppCompatActivity {

    LinearLayout btnBack, btnAddNew,btnSubmitAddress,btnSubmitAddress2;
    TextView txtTitle;
    ImageView imgAddNew;
    /**
     * Parallel lists filled in the same order by ShowAddresses: index j in every list describes
     * the same address, and a spinner position indexes all of them. They are appended to and never
     * cleared in this class.
     */
    ArrayList<String> aliases = new ArrayList<>();
    ArrayList<Integer> ids = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> addresses = new ArrayList<>();
    ArrayList<String> mobiles = new ArrayList<>();
    ArrayList<String> phones = new ArrayList<>();
    ArrayList<Integer> states = new ArrayList<>();
    ArrayList<String> cities = new ArrayList<>();
    ArrayList<String> others = new ArrayList<>();
    TextView txtAddCustomerName, txtAddAddress, txtAddMobile, txtAddPhone, txtAddCity,
            txtAddState, txtAddOther;
    Spinner dropDownAddress;
    /**
     * idSelectedAddress and nameSelectedAddress hold the choice that submit saves; they start from
     * preferences and change on each ShowAddressDetails call. idOption is the spinner position of
     * the earlier choice, left at 0 (the first address) when that id is not among this customer's
     * addresses.
     */
    int idSelectedAddress = 0, idCustomer, idOption = 0;
    String nameSelectedAddress = "";
    LinearLayout linearNoAddressResult;
    ScrollView scrollSelectAddress;
    public static SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("انتخاب آدرس مشتری");
        linearNoAddressResult = findViewById(R.id.linearNoAddressResult);
        txtAddCustomerName = findViewById(R.id.txtAddCustomerName);
        txtAddAddress = findViewById(R.id.txtAddAddress);
        txtAddMobile = findViewById(R.id.txtAddMobile);
        txtAddPhone = findViewById(R.id.txtAddPhone);
        txtAddCity = findViewById(R.id.txtAddCity);
        txtAddState = findViewById(R.id.txtAddState);
        txtAddOther = findViewById(R.id.txtAddOther);
        btnBack = findViewById(R.id.btnBack);
        imgAddNew = findViewById(R.id.imgAddNew);
        imgAddNew.setImageResource(R.drawable.add_address);
        btnAddNew = findViewById(R.id.btnAddNew);
        dropDownAddress = findViewById(R.id.dropDownAddress);
        scrollSelectAddress = findViewById(R.id.scrollSelectAddress);
        btnSubmitAddress = findViewById(R.id.btnSubmitAddress);
        btnSubmitAddress2 = findViewById(R.id.btnSubmitAddress2);

        // Without a chosen customer the screen closes; finish() does not return early, so the rest
        // of onCreate still runs with idCustomer at 0.
        if(preferences.contains("idCustomer")) {
            idCustomer = preferences.getInt("idCustomer", 0);
        }
        else{
            finish();
        }

        // Restores an earlier address choice so ShowAddresses can preselect it in the spinner.
        if(preferences.contains("idAddress")){
            idSelectedAddress = preferences.getInt("idAddress", 0);
            nameSelectedAddress = preferences.getString("aliasAddress", "");
        }

        dropDownAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's current position picks the same index in every parallel list.
                int getPos = dropDownAddress.getSelectedItemPosition();
                ShowAddressDetails(getPos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btnSubmitAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit() writes synchronously, so the chosen address is in preferences before
                // the next screen is started.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("idAddress", idSelectedAddress);
                editor.putString("aliasAddress", "" + nameSelectedAddress);
                editor.commit();

                G.showToast("آدرس مشتری \"" + nameSelectedAddress + "\" انتخاب شد!", 2);

                Intent intent = new Intent(G.context, ActivityAddOrder.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                G.context.startActivity(intent);
                overridePendingTransition(R.anim.no_effect, R.anim.slide_out_left);
            }
        });


        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning from ActivityAddAddress does not reload the lists here, because only
                // onCreate calls ShowAddresses.
                Intent intent = new Intent(ActivitySelectAddress.this, ActivityAddAddress.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ShowAddresses();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_effect, R.anim.slide_out_left);
    }

    /**
     * Scans the customers in customersData and, for the one whose id equals idCustomer, turns its
     * addresses array into the parallel lists. With at least one address it binds the aliases to
     * the spinner, shows the details panel, enables submit and preselects idOption. With none it
     * clears the pending choice, disables submit and shows the empty-result panel. A malformed
     * customersData, or an address missing any key read here, raises JSONException, which is only
     * logged; addresses read before the failure stay in the lists, but the adapter is not set.
     */
    public void ShowAddresses(){
        try {
            JSONArray jsonArrayCustomers = new JSONArray(ActivitySelectCustomer.customersData);
            for (int i = 0; i < jsonArrayCustomers.length(); i++) {
                JSONObject jsonObjectCustomer = jsonArrayCustomers.getJSONObject(i);
                if(jsonObjectCustomer.getInt("id") == idCustomer){
                    JSONArray jsonArray = jsonObjectCustomer.getJSONArray("addresses");
                    if(jsonArray.length() > 0){
                        for(int j = 0 ; j < jsonArray.length(); j++){
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            aliases.add(jsonObject.getString("alias"));
                            ids.add(jsonObject.getInt("id_address"));
                            names.add(jsonObject.getString("firstname") + " " + jsonObject.getString("lastname"));
                            addresses.add(jsonObject.getString("address"));
                            mobiles.add(jsonObject.getString("phone_mobile"));
                            phones.add(jsonObject.getString("phone"));
                            cities.add(jsonObject.getString("city"));
                            states.add(jsonObject.getInt("id_state"));
                            others.add(jsonObject.getString("other"));

                            // Example: address ids 15, 22 and 30 with a saved id of 22 give
                            // idOption 1, so the second alias is preselected.
                            if(idSelectedAddress == jsonObject.getInt("id_address")){
                                idOption = j;
                            }
                        }
                        // The adapter is built on the aliases list, so spinner positions match the
                        // indices of the parallel lists.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                                (ActivitySelectAddress.this, R.layout.custom_spinner, aliases);
                        dropDownAddress.setAdapter(adapter);
                        linearNoAddressResult.setVisibility(View.GONE);
                        scrollSelectAddress.setVisibility(View.VISIBLE);

                        // btnSubmitAddress takes the clicks, while btnSubmitAddress2 only carries
                        // the colour: red when submit is enabled, grey when it is disabled.
                        btnSubmitAddress.setClickable(true);
                        btnSubmitAddress2.setBackgroundColor(Color.parseColor("#e10024"));

                        // Details are filled directly instead of waiting for the spinner's
                        // selection callback, then the spinner is moved to the same position.
                        ShowAddressDetails(idOption);
                        dropDownAddress.setSelection(idOption);
                    }
                    else{
                        // Resets the pending choice for a customer with no addresses, and submit
                        // is disabled so it cannot be saved.
                        idSelectedAddress = 0;
                        nameSelectedAddress = "";

                        btnSubmitAddress.setClickable(false);
                        btnSubmitAddress2.setBackgroundColor(Color.parseColor("#595959"));

                        linearNoAddressResult.setVisibility(View.VISIBLE);
                        scrollSelectAddress.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows address p in the detail labels and makes it the pending choice. p must be a valid
     * index into the parallel lists, which holds for spinner positions because the spinner is
     * backed by aliases. The state label is resolved by id_state from the country_states array in
     * ActivityMain.mainParamData.
     */
    public void ShowAddressDetails(int p){
        txtAddCustomerName.setText("نام: "+names.get(p));
        txtAddAddress.setText("آدرس: "+addresses.get(p));
        txtAddMobile.setText("موبایل: "+mobiles.get(p));
        txtAddPhone.setText("تلفن: "+phones.get(p));
        txtAddCity.setText("شهر: "+cities.get(p));
        txtAddOther.setText("توضیحات: "+others.get(p));

        idSelectedAddress = ids.get(p);
        nameSelectedAddress = aliases.get(p);

        // look up the state name; count matches to fall back to "-"
        int found = 0;
        try {
            JSONArray jsonArray = new JSONObject(ActivityMain.mainParamData).getJSONArray("country_states");
            for(int i = 0; i < jsonArray.length() ; i++){
                JSONObject jo = jsonArray.getJSONObject(i);
                // If several entries share the id, the name read last is shown.
                if(jo.getInt("id_state") == states.get(p)) {
                    txtAddState.setText("استان: " + jo.getString("name_state"));
                    found++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Covers both an id_state that matches no entry and a failed parse, since either leaves
        // found at 0.
        if(found==0){
            txtAddState.setText("استان: -");
        }
    }
}
