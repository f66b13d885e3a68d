/*
 * Collects a new customer's first name, last name, mobile, email and password, checks them
 * locally, then sends them to the shop's add_customer web service and acts on the JSON reply. A
 * submit click runs checkParams first, which sets hasError. Only when hasError is 0 and a
 * connection is detected does it start an AsyncTaskAddCustomer, show a blocking progress dialog
 * and start a timer. The timer reads the static addCustomerData on the UI thread until it is
 * non-empty or 30 ticks pass. On success the new customer becomes the current one in
 * ActivityMain.preferences and ActivityAddOrder opens; otherwise a G dialog shows the failure.
 */
package com.example.allania;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.allania.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddCustomer extends AppCompatActivity {

    TextView txtTitle, btnMakeEmail;
    LinearLayout btnBack, btnAddNew;
    EditText edtCustomerFirstName, edtCustomerLastName, edtCustomerMobile,
            edtCustomerEmail, edtCustomerPassword;
    TextInputLayout edtLayoutCustomerPassword;
    LinearLayout submitAddCustomer;
    /**
     * Static slot that the polling timer reads as the raw JSON reply; an empty string means no
     * reply yet.
     */
    public static String addCustomerData = "";
    /**
     * Timer ticks since the current request started; reaching 30 ends the wait, and it is reset to
     * 0 whenever a wait ends so the next submit counts from zero.
     */
    private int asyncTaskCounter = 0;
    /**
     * Set to 0 or 1 by checkParams; the submit handler reads it right after that call, so it only
     * reflects the latest validation.
     */
    int hasError = 0;
    /**
     * Assigned only when the wait times out, wrapping the running task so G.TaskCanceler can stop
     * it.
     */
    private G.TaskCanceler taskCanceler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);

        String title = "افزودن مشتری";
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        btnBack = findViewById(R.id.btnBack);
        btnAddNew = findViewById(R.id.btnAddNew);
        btnAddNew.setVisibility(View.GONE);

        edtCustomerFirstName = findViewById(R.id.edtCustomerFirstName);
        edtCustomerLastName = findViewById(R.id.edtCustomerLastName);
        edtCustomerMobile = findViewById(R.id.edtCustomerMobile);
        edtCustomerEmail = findViewById(R.id.edtCustomerEmail);
        edtCustomerPassword = findViewById(R.id.edtCustomerPassword);
        edtLayoutCustomerPassword = findViewById(R.id.edtLayoutCustomerPassword);
        btnMakeEmail = findViewById(R.id.btnMakeEmail);

        submitAddCustomer = findViewById(R.id.submitAddCustomer);

        // Routes through onBackPressed, so the on-screen back button shows the same confirm dialog
        // as the system back key.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        submitAddCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkParams();
                if (hasError == 0) {
                    // Connectivity is checked only after validation passes; when offline, a mode 1
                    // dialog is shown and no task starts.
                    if (!DetectConnection.checkInternetConnection(ActivityAddCustomer.this)) {
                        G.showConfirmDialog(ActivityAddCustomer.this, 1, "اتصال اینترنت برقرار نیست (برای ایجاد مشتری جدید لازم است تا به اینترنت متصل باشید).");
                    } else {
                        // Cleared before the task starts so a reply left from an earlier submit is
                        // not taken as this request's answer.
                        ActivityAddCustomer.addCustomerData = "";
                        int idShop = G.idShop;
                        int idShopGroup = G.idShopGroup;
                        int idLang = G.idLang;
                        // Declared final so the timer's inner classes can store these same values
                        // once the customer is created.
                        final String fName = edtCustomerFirstName.getText().toString().trim();
                        final String lName = edtCustomerLastName.getText().toString().trim();
                        final String mobile = edtCustomerMobile.getText().toString().trim();
                        final String email = edtCustomerEmail.getText().toString().trim();
                        final String password = edtCustomerPassword.getText().toString().trim();
                        // Posts to G.urlAddress plus the add_customer path, with a fixed action
                        // label, the shop, shop group and language ids from G, and the trimmed
                        // form values.
                        AsyncTaskAddCustomer task = new AsyncTaskAddCustomer(
                                G.urlAddress + "/webservice/add_customer.php",
                                "add_customer_1.4.5",
                                idShop,
                                idShopGroup,
                                idLang,
                                fName,
                                lName,
                                mobile,
                                email,
                                password
                        );
                        task.execute();

                        // Neither the back key nor an outside touch closes it, so it ends only in
                        // the reply branch or the timeout branch below.
                        final ProgressDialog progress = new ProgressDialog(ActivityAddCustomer.this);
                        progress.setMessage("لطفا منتظر بمانید...");
                        progress.setCanceledOnTouchOutside(false);
                        progress.setCancelable(false);
                        progress.show();

                        // Poll once a second for the server response, giving up after 30 tries
                        final Timer timer = new Timer();
                        // The first tick runs after 1 ms and then every 1000 ms, so tick 30 fires
                        // about 29 seconds after submit.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the Timer's own thread; the work is posted to
                                // the UI thread because it touches dialogs, views and
                                // asyncTaskCounter.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!ActivityAddCustomer.addCustomerData.equals("")) {
                                            String data = ActivityAddCustomer.addCustomerData;
                                            JSONObject jsonObj;
                                            int result = 0;
                                            String desc = "";
                                            String customers = "";
                                            // A missing key or invalid JSON lands in the catch; if
                                            // it fails at "result", result stays 0 and desc stays
                                            // empty, which leads to the unknown-error dialog
                                            // below.
                                            try {
                                                jsonObj = new JSONObject(data);
                                                result = jsonObj.getInt("result");
                                                desc = jsonObj.getString("desc");
                                                customers = jsonObj.getString("customers");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // The dialog and timer stop as soon as any reply is
                                            // read, whether it reports success or failure.
                                            progress.cancel();
                                            timer.cancel();
                                            asyncTaskCounter = 0;

                                            // A result of 0 is a failure: an empty desc gives a
                                            // generic message, the marker "UPDATE" is shown with
                                            // dialog mode 9, and any other desc is shown as is
                                            // with mode 1.
                                            if (result == 0) {
                                                if (desc.equals("")) {
                                                    G.showConfirmDialog(ActivityAddCustomer.this, 1, "خطایی نامشخص اتفاق افتاده است.");
                                                } else if (desc.equals("UPDATE")) {
                                                    G.showConfirmDialog(ActivityAddCustomer.this, 9, desc);
                                                } else {
                                                    G.showConfirmDialog(ActivityAddCustomer.this, 1, desc);
                                                }
                                            } else {
                                                // A nonzero result is success, and desc is then
                                                // parsed with Integer.parseInt as the new customer's
                                                // id.
                                                SharedPreferences.Editor editor = ActivityMain.preferences.edit();
                                                editor.putInt("idCustomer", Integer.parseInt(desc));
                                                editor.putString("fnameCustomer", fName);
                                                editor.putString("lnameCustomer", lName);
                                                editor.putString("mobileCustomer", mobile);
                                                // The returned customers string goes both to
                                                // preferences and to
                                                // ActivitySelectCustomer.customersData, so the
                                                // in-memory list matches the stored one.
                                                editor.putString("customers_data", customers);
                                                ActivitySelectCustomer.customersData = customers;
                                                // Any address and group of a previous customer are
                                                // dropped so they are not reused for the new one.
                                                editor.remove("idAddress");
                                                editor.remove("idCustomerGroup");
                                                // commit writes synchronously, so the stored
                                                // customer is in place before ActivityAddOrder
                                                // starts.
                                                editor.commit();
                                                // Started from G.context with
                                                // FLAG_ACTIVITY_NEW_TASK, a flag Android requires
                                                // when the starting context is not an Activity.
                                                Intent intent = new Intent(G.context, ActivityAddOrder.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                G.context.startActivity(intent);
                                                G.showToast("مشتری \"" + fName + " " + lName + "\" ایجاد شد.", 2);
                                            }
                                        }
                                        // Runs on every tick, including those with no reply; with
                                        // no reply, ticks 1 to 29 only increment, and tick 30
                                        // takes the branch below.
                                        asyncTaskCounter ++;
                                        if (asyncTaskCounter == 30) {
                                            // Reached only when no response arrived within 30
                                            // ticks; the task is cancelled through G.TaskCanceler
                                            // and the dialog and timer are closed.
                                            taskCanceler = new G.TaskCanceler(task);
                                            taskCanceler.run();
                                            timer.cancel();
                                            progress.cancel();
                                            asyncTaskCounter = 0;
                                            G.showConfirmDialog(ActivityAddCustomer.this, 1, "امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.");
                                        }
                                    }
                                });
                            }
                        }, 1, 1000);
                    }
                }
            }
        });

        btnMakeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an address from "ipv", the trimmed mobile, "@" and G.domain; for example,
                // mobile 01234567890 gives ipv01234567890@ followed by the domain. Only an empty
                // mobile is skipped, which leaves the email field unchanged; the mobile format is
                // not checked here.
                String mobile = edtCustomerMobile.getText().toString().trim();
                String email = "ipv" + mobile + "@" + G.domain;
                if (!mobile.equals("")) {
                    edtCustomerEmail.setText(email);
                    // Drops any email error left by checkParams, since the field now holds a
                    // generated address.
                    edtCustomerEmail.setError(null);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen is not closed here; G.showConfirmDialog with mode 0
        // and empty text handles it.
        G.showConfirmDialog(this, 0, "");
    }

    /**
     * Every rule runs with no early return, so each invalid field gets its own error in one pass.
     * Each failure calls requestFocus, so the last failing field in the order first name, last
     * name, mobile, email, password ends up focused.
     */
    public void checkParams() {
        // Reset first so a failed earlier run cannot block a form that is now valid; of the field
        // errors, only the password one is cleared explicitly, on its TextInputLayout.
        hasError = 0;
        edtLayoutCustomerPassword.setError(null);
        String fName = edtCustomerFirstName.getText().toString().trim();
        String lName = edtCustomerLastName.getText().toString().trim();
        String mobile = edtCustomerMobile.getText().toString().trim();
        String email = edtCustomerEmail.getText().toString().trim();
        String password = edtCustomerPassword.getText().toString().trim();

        // The font is loaded from assets on every call and applied through CustomTypeFaceSpan over
        // each whole message, so the error popups use it.
        Typeface typeFace = Typeface.createFromAsset(G.context.getAssets(), "iransansweb.ttf");
        if (fName.equals("")) {
            SpannableStringBuilder builder = new SpannableStringBuilder("نام نمی‌تواند خالی باشد!");
            builder.setSpan(new CustomTypeFaceSpan("", typeFace), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtCustomerFirstName.setError(builder);
            edtCustomerFirstName.requestFocus();
            hasError = 1;
        }

        if (lName.equals("")) {
            SpannableStringBuilder builder = new SpannableStringBuilder("نام خانوادگی نمی‌تواند خالی باشد!");
            builder.setSpan(new CustomTypeFaceSpan("", typeFace), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtCustomerLastName.setError(builder);
            edtCustomerLastName.requestFocus();
            hasError = 1;
        }

        if (mobile.equals("")) {
            SpannableStringBuilder builder = new SpannableStringBuilder("شماره موبایل نمی‌تواند خالی باشد!");
            builder.setSpan(new CustomTypeFaceSpan("", typeFace), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtCustomerMobile.setError(builder);
            edtCustomerMobile.requestFocus();
            hasError = 1;
        } else if (!mobile.matches("[0-9]+")
                || mobile.length() != 11
                || !mobile.startsWith("0")) {
            SpannableStringBuilder builder = new SpannableStringBuilder("فرمت شماره موبایل اشتباه است!");
            builder.setSpan(new CustomTypeFaceSpan("", typeFace), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtCustomerMobile.setError(builder);
            edtCustomerMobile.requestFocus();
            hasError = 1;
        }

        if (email.equals("")) {
            SpannableStringBuilder builder = new SpannableStringBuilder("ایمیل نمی‌تواند خالی باشد!");
            builder.setSpan(new CustomTypeFaceSpan("", typeFace), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtCustomerEmail.setError(builder);
            edtCustomerEmail.requestFocus();
            hasError = 1;
        } else if (!isEmailValid(email)) {
            SpannableStringBuilder builder = new SpannableStringBuilder("فرمت ایمیل اشتباه است!");
            builder.setSpan(new CustomTypeFaceSpan("", typeFace), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtCustomerEmail.setError(builder);
            edtCustomerEmail.requestFocus();
            hasError = 1;
        }

        // This error goes on edtLayoutCustomerPassword, the TextInputLayout, rather than on the
        // EditText itself.
        if (password.equals("")) {
            SpannableStringBuilder builder = new SpannableStringBuilder("رمز عبور نمی‌تواند خالی باشد!");
            builder.setSpan(new CustomTypeFaceSpan("", typeFace), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtLayoutCustomerPassword.setError(builder);
            edtLayoutCustomerPassword.requestFocus();
            hasError = 1;
        } else if (password.length() < 8) {
            SpannableStringBuilder builder = new SpannableStringBuilder("رمز عبور حداقل 8 کاراکتر!");
            builder.setSpan(new CustomTypeFaceSpan("", typeFace), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            edtLayoutCustomerPassword.setError(builder);
            edtLayoutCustomerPassword.requestFocus();
            hasError = 1;
        }
    }

    /**
     * matches() needs the whole input to fit Android's Patterns.EMAIL_ADDRESS, so text that only
     * contains an address somewhere inside fails.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
