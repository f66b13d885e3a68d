/*
 * Collects a new delivery address for the customer whose id and names sit in default
 * SharedPreferences, checks the form, sends it with an AsyncTaskAddAddress and waits for a reply.
 * onCreate fills the form through checkPreferences and loads the state spinner from the stored
 * "main_params_data" JSON. The submit button runs checkParams, then starts the task and a Timer
 * that checks the static addAddressData once a second on the UI thread, for up to 30 ticks. On
 * success the new address id, alias and customers data are saved and ActivityAddOrder is opened;
 * onResume and onDestroy keep the customer id and the timer in step with the screen.
 */
package com.example.allania;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allania.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddAddress extends AppCompatActivity {

    TextView txtTitle;
    EditText edtAddressAlias, edtAddressFirstName, edtAddressLastName, edtAddressAddress, edtAddressMobile, edtAddressPhone, edtAddressCity,edtAddressOther;
    Spinner dropDownState;
    LinearLayout btnAddNew, btnBack, btnSubmitAddAddress;
    /**
     * Set to 1 by checkParams when any field fails and to 0 at the start of each check; the submit
     * listener goes on only when it is 0.
     */
    int hasError = 0;
    int idCustomer;
    int idSelectedState = 0;
    /**
     * statesNames and statesIds are filled in the same loop, so index i in either list, and
     * spinner position i, matches element i of jsonArrayStates.
     */
    ArrayList<String> statesNames = new ArrayList<>();
    ArrayList<Integer> statesIds = new ArrayList<>();
    /**
     * Kept after onCreate so the submit handler can map the spinner position back to its id_state.
     */
    JSONArray jsonArrayStates = new JSONArray();
    public static SharedPreferences preferences;

    /**
     * Counts polling ticks for the current request; reset to 0 when a reply arrives or the request
     * times out.
     */
    private int asyncTaskCounter = 0;
    /**
     * Cleared before each request; the polling tick treats any non-empty value as the server
     * reply.
     */
    public static String addAddressData = "";
    private G.TaskCanceler taskCanceler;
    /**
     * One Timer per submission, cancelled on reply, on timeout or in onDestroy.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        // Must be assigned before checkPreferences, which reads it.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("افزودن آدرس");

        btnBack = findViewById(R.id.btnBack);
        btnAddNew = findViewById(R.id.btnAddNew);
        btnAddNew.setVisibility(View.GONE);

        edtAddressAlias = findViewById(R.id.edtAddressAlias);
        edtAddressFirstName = findViewById(R.id.edtAddressFirstName);
        edtAddressLastName = findViewById(R.id.edtAddressLastName);
        edtAddressAddress = findViewById(R.id.edtAddressAddress);
        edtAddressMobile = findViewById(R.id.edtAddressMobile);
        edtAddressPhone = findViewById(R.id.edtAddressPhone);
        edtAddressCity = findViewById(R.id.edtAddressCity);
        edtAddressOther = findViewById(R.id.edtAddressOther);
        btnSubmitAddAddress = findViewById(R.id.btnSubmitAddAddress);
        dropDownState = findViewById(R.id.dropDownState);

        // finish() inside checkPreferences does not return from onCreate, so the parsing below
        // still runs; a missing "main_params_data" gives an empty string, the JSONObject
        // constructor throws, and the spinner stays empty.
        checkPreferences();

        try {
            JSONObject jsonObjectMainParams = new JSONObject(preferences.getString("main_params_data", ""));
            jsonArrayStates = jsonObjectMainParams.getJSONArray("country_states");
            for (int i = 0; i < jsonArrayStates.length(); i++) {
                JSONObject jsonObject = jsonArrayStates.getJSONObject(i);
                statesIds.add(jsonObject.getInt("id_state"));
                statesNames.add(jsonObject.getString("name_state"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter uses statesNames, so spinner positions follow the order of the JSON array.
        ArrayAdapter adapter = new ArrayAdapter(ActivityAddAddress.this, R.layout.custom_spinner, statesNames);
        dropDownState.setAdapter(adapter);

        btnSubmitAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks run before this flag is read, so a single press marks every bad
                // field.
                checkParams();
                if (hasError == 0) {
                    if (!DetectConnection.checkInternetConnection(ActivityAddAddress.this)) {
                        G.showConfirmDialog(ActivityAddAddress.this, 1, "اتصال اینترنت برقرار نیست (برای ایجاد مشتری جدید لازم است تا به اینترنت متصل باشید).");
                    } else {
                        // Clearing first stops a reply left from an earlier request from being
                        // taken as this one's.
                        addAddressData = "";
                        String idCustomerString = idCustomer + "";
                        String alias = edtAddressAlias.getText().toString().trim();
                        String fname = edtAddressFirstName.getText().toString().trim();
                        String lname = edtAddressLastName.getText().toString().trim();
                        String address = edtAddressAddress.getText().toString().trim();
                        String mobile = edtAddressMobile.getText().toString().trim();
                        String phone = edtAddressPhone.getText().toString().trim();
                        String city = edtAddressCity.getText().toString().trim();
                        String other = edtAddressOther.getText().toString().trim();
                        // Returns -1 when nothing is selected, for example with an empty state
                        // list; then no j matches and idState stays 0. With position 2 the
                        // id_state of the third array element is sent.
                        int currentSpinnerSelected = dropDownState.getSelectedItemPosition();
                        int idState = 0;
                        try {
                            for (int j = 0; j < jsonArrayStates.length(); j++) {
                                if (j == currentSpinnerSelected) {
                                    JSONObject jsonObject = jsonArrayStates.getJSONObject(j);
                                    idState = jsonObject.getInt("id_state");
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error here is rethrown unchecked and leaves the click
                            // handler.
                            throw new RuntimeException(e);
                        }
                        final AsyncTaskAddAddress taskAddAddress = new AsyncTaskAddAddress(G.urlAddress + "/webservice/add_address.php", "add_address_1.4.5", idCustomerString, alias, fname, lname, address, mobile, phone,city, G.idCountry, idState, other);
                        taskAddAddress.execute();
                        // The dialog cannot be dismissed by the user; only the polling tick closes
                        // it, on reply or timeout.
                        final ProgressDialog progressDialog = new ProgressDialog(ActivityAddAddress.this);
                        progressDialog.setMessage("لطفا منتظر بمانید...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // Poll once a second for the response; give up after 30 ticks.
                        timer = new Timer();
                        // Starts after 1 ms and repeats every 1000 ms on the Timer's own thread,
                        // so the body is posted to the UI thread to touch views and fields.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ActivityAddAddress.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!addAddressData.equals("")) {
                                            int result = 0;
                                            String desc = "", customersData = "";
                                            // A reply that fails to parse leaves result 0 and desc
                                            // empty, which leads to the generic error dialog
                                            // below.
                                            try {
                                                JSONObject jsonObject = new JSONObject(addAddressData);
                                                result = jsonObject.getInt("result");
                                                desc = jsonObject.getString("desc");
                                                customersData = jsonObject.getString("customers");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Dialog and timer are stopped before any result is
                                            // shown, so later ticks do not handle the same reply
                                            // again.
                                            progressDialog.cancel();
                                            timer.cancel();
                                            asyncTaskCounter = 0;
                                            // result 0 means failure; desc "UPDATE" is passed to
                                            // dialog type 9, any other text to type 1.
                                            if (result == 0) {
                                                if (desc.equals("")) {
                                                    G.showConfirmDialog(ActivityAddAddress.this, 1, "خطایی نامشخص اتفاق افتاده است.");
                                                } else if (desc.equals("UPDATE")) {
                                                    G.showConfirmDialog(ActivityAddAddress.this, 9, desc);
                                                } else {
                                                    G.showConfirmDialog(ActivityAddAddress.this, 1, desc);
                                                }
                                            } else {
                                                SharedPreferences.Editor prefsEditor = preferences.edit();
                                                // On success desc holds the new address id;
                                                // Integer.parseInt throws NumberFormatException if
                                                // it is not a number.
                                                prefsEditor.putInt("idAddress", Integer.parseInt(desc));
                                                prefsEditor.putString("aliasAddress", alias);
                                                prefsEditor.putString("customers_data", customersData);
                                                // Keeps ActivitySelectCustomer's static
                                                // customersData equal to the value just stored in
                                                // preferences.
                                                ActivitySelectCustomer.customersData = customersData;
                                                // commit writes synchronously, so the values are
                                                // stored before ActivityAddOrder starts.
                                                prefsEditor.commit();
                                                Intent in = new Intent(G.context, ActivityAddOrder.class);
                                                // The intent is started from G.context rather than
                                                // this activity; FLAG_ACTIVITY_NEW_TASK is needed
                                                // when that context is not an Activity. This screen
                                                // itself is not finished here.
                                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                G.context.startActivity(in);
                                                G.showToast("آدرس مشتری \"" + alias + "\" ایجاد شد.", 2);
                                            }
                                        }

                                        // Runs on every tick, with or without a reply; 30 ticks at
                                        // one second each gives about a 30 second limit.
                                        asyncTaskCounter++;
                                        if (asyncTaskCounter == 30) {
                                            // On timeout the running task is handed to
                                            // G.TaskCanceler before the dialog and timer are
                                            // stopped and an error is shown.
                                            taskCanceler = new G.TaskCanceler(taskAddAddress);
                                            taskCanceler.run();
                                            timer.cancel();
                                            progressDialog.cancel();
                                            asyncTaskCounter = 0;
                                            G.showConfirmDialog(ActivityAddAddress.this, 1, "امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.");
                                        }
                                    }
                                });
                            }
                        }, 1, 1000);
                    }
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the customer id each time the screen comes back, and closes the screen if the
        // key has been removed meanwhile.
        if (preferences.contains("idCustomer")) {
            idCustomer = preferences.getInt("idCustomer", 0);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still polling stops with the screen, so no tick shows a dialog on it.
        if (timer != null) timer.cancel();
    }

    /**
     * Back, from the system or from btnBack, goes through confirm dialog type 0 rather than
     * closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        G.showConfirmDialog(ActivityAddAddress.this, 0, "");
    }

    /**
     * Checks each field without stopping at the first failure, so each bad field gets its own
     * error, and focus ends on the last failing one. Example: empty alias and mobile "0912" flag
     * both fields, with focus on mobile.
     */
    public void checkParams() {
        hasError = 0;
        SpannableStringBuilder ssbuilder;
        String alias = edtAddressAlias.getText().toString().trim();
        String address = edtAddressAddress.getText().toString().trim();
        String mobile = edtAddressMobile.getText().toString().trim();
        String phone = edtAddressPhone.getText().toString().trim();
        // The font is loaded from assets on each call and applied to every error message through a
        // span covering its whole length.
        Typeface tfNormal = Typeface.createFromAsset(G.context.getAssets(), "iransansweb.ttf");

        if (alias.equals("")) {
            ssbuilder = new SpannableStringBuilder("عنوان آدرس نمی‌تواند خالی باشد!");
            ssbuilder.setSpan(new CustomTypeFaceSpan("", tfNormal), 0, ssbuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtAddressAlias.setError(ssbuilder);
            edtAddressAlias.requestFocus();
            hasError = 1;
        }

        if (address.equals("")) {
            ssbuilder = new SpannableStringBuilder("آدرس مشتری نمی‌تواند خالی باشد!");
            ssbuilder.setSpan(new CustomTypeFaceSpan("", tfNormal), 0, ssbuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtAddressAddress.setError(ssbuilder);
            edtAddressAddress.requestFocus();
            hasError = 1;
        }

        // Mobile is required: digits only, exactly 11 characters, starting with 0. "09123456789"
        // passes; "9123456789" (10 digits) and "0912-345678" fail.
        if (mobile.equals("")) {
            ssbuilder = new SpannableStringBuilder("شماره موبایل نمی‌تواند خالی باشد!");
            ssbuilder.setSpan(new CustomTypeFaceSpan("", tfNormal), 0, ssbuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtAddressMobile.setError(ssbuilder);
            edtAddressMobile.requestFocus();
            hasError = 1;
        } else if (!mobile.matches("[0-9]+") || mobile.length() != 11 || !mobile.startsWith("0")) {
            ssbuilder = new SpannableStringBuilder("فرمت شماره موبایل اشتباه است!");
            ssbuilder.setSpan(new CustomTypeFaceSpan("", tfNormal), 0, ssbuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtAddressMobile.setError(ssbuilder);
            edtAddressMobile.requestFocus();
            hasError = 1;
        }

        // Phone is optional: empty passes, otherwise it must be digits only with at least 5
        // characters, so "1234" fails and "12345" passes.
        if (!phone.equals("") && (!phone.matches("[0-9]+") || phone.length() < 5)) {
            ssbuilder = new SpannableStringBuilder("فرمت تلفن اشتباه است!");
            ssbuilder.setSpan(new CustomTypeFaceSpan("", tfNormal), 0, ssbuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtAddressPhone.setError(ssbuilder);
            edtAddressPhone.requestFocus();
            hasError = 1;
        }
    }

    private void checkPreferences() {
        // Needs all four keys; mobileCustomer is optional and falls back to an empty field. If any
        // key is missing the screen shows a toast and finishes.
        if (preferences.contains("idCustomer") && preferences.contains("fnameCustomer") && preferences.contains("lnameCustomer") && preferences.contains("main_params_data")) {
            idCustomer = preferences.getInt("idCustomer", 0);
            edtAddressFirstName.setText(preferences.getString("fnameCustomer", ""));
            edtAddressLastName.setText(preferences.getString("lnameCustomer", ""));
            edtAddressMobile.setText(preferences.getString("mobileCustomer", ""));
            // Prefills a default alias, which the user can overwrite before checkParams sees it.
            edtAddressAlias.setText("آدرس من");
        } else {
            G.showToast("در اطلاعات دریافتی خطا وجود دارد. مجدد اطلاعات را بروزرسانی کنید.", 0);
            finish();
        }
    }
}
