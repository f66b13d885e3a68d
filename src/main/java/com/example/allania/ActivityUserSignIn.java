/*
 * Signs a user in as a visitor or a customer, checking the entered email or mobile and password
 * locally before starting a background login request. A one-second Timer then polls the static
 * field data on the UI thread until it holds a reply or thirty ticks pass. A reply with a nonzero
 * id saves the profile and the person type into the default shared preferences and opens the main
 * screen. Saved credentials are kept per person type and fill the fields on start and when the
 * type is switched.
 */
package com.example.allania;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.allania.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserSignIn extends AppCompatActivity {

    LinearLayout btnSignIn, linearType;
    TextInputLayout txtEmailLayout,txtPassLayout;
    EditText txtEmail,txtPassword;

    TextView btnSelectCustomer,btnSelectVisitor;
    CheckBox checkBoxSaveParams;
    SharedPreferences preferences;

    /**
     * Counts one-second polling ticks for the current request; it reaches 30 only when no reply
     * has arrived, which triggers the timeout branch.
     */
    private int asyncTaskCounter = 0;
    private G.TaskCanceler taskCanceler;
    /**
     * The polling loop treats a non-empty value as the server's JSON reply; this class only ever
     * clears it, just before each request, so an earlier reply is not read again.
     */
    public static String data = "";

    /**
     * Starts at 0, so a new screen always begins in visitor mode; it decides which cached
     * credential keys are used and is sent with the request and stored as "person_type".
     */
    public int personType = 0; //0=visitor, 1=customer

    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sign_in);

        txtEmailLayout = findViewById(R.id.txtEmailLayout);
        txtPassLayout = findViewById(R.id.txtPassLayout);
        txtEmail = findViewById(R.id.txtEmail);
        txtPassword = findViewById(R.id.txtPass);
        btnSignIn = findViewById(R.id.btnSignIn);

        linearType = findViewById(R.id.linearType);
        btnSelectCustomer = findViewById(R.id.btnSelectCustomer);
        btnSelectVisitor = findViewById(R.id.btnSelectVisitor);
        checkBoxSaveParams = findViewById(R.id.checkBoxSaveParams);


        // The type selector is shown only when this option equals 1; otherwise personType stays 0
        // and every login is a visitor login.
        if(G.hasCustomerOrderOption==1){
            linearType.setVisibility(View.VISIBLE);

            // personType is still its initial 0 here, so this always takes the visitor branch on
            // creation.
            if(personType==1) {
                customerIn();
            }
            else {
                visitorIn();
            }

            btnSelectCustomer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard stops a tap on the already selected type from reloading the
                    // fields; the customer hint is changed because customers may also sign in with
                    // a mobile number.
                    if(personType==0) {
                        customerIn();
                        personType = 1;
                        txtEmailLayout.setHint("آدرس ایمیل / شماره موبایل");
                    }
                }
            });

            btnSelectVisitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(personType==1) {
                        visitorIn();
                        personType = 0;
                        txtEmailLayout.setHint("آدرس ایمیل");
                    }
                }
            });
        }


        ViewCompat.setLayoutDirection(txtPassLayout, ViewCompat.LAYOUT_DIRECTION_RTL);
        Typeface font = Typeface.createFromAsset(G.context.getAssets(), "iransansweb.ttf");
        txtPassLayout.setTypeface(font);


        // Runs after visitorIn when the selector is shown, and on its own otherwise; it fills
        // fields only when a saved username exists.
        loginCache();

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so the length check and the stored credentials use the
                // trimmed text.
                final String email = txtEmail.getText().toString().trim();
                final String pass = txtPassword.getText().toString().trim();
                final String shopVersion = G.shopVer;

                if(!email.equals("") && !pass.equals(""))
                {
                    // Input passes if it is a valid email or exactly 11 digits starting with 0;
                    // "01234567890" passes, while "1234567890" (10 digits) and "0123-456789" are
                    // rejected.
                    if(!isEmailValid(email)) {
                        if (!(email.matches("[0-9]+") && email.length() == 11 && email.startsWith("0"))) {
                            G.showToast("فرمت ایمیل/شماره موبایل اشتباه است.", 0);
                            return;
                        }
                    }

                    // The trimmed password must be at least 8 characters; "abc12345" passes and
                    // "abc1234" is rejected.
                    if(pass.length() < 8) {
                        G.showToast("فرمت کلمه عبور اشتباه است.", 0);
                        return;
                    }

                    // Connectivity is checked before any task, dialog or timer is created, so a
                    // failed check leaves no polling running.
                    if (!DetectConnection.checkInternetConnection(ActivityUserSignIn.this)) {
                        G.showConfirmDialog(ActivityUserSignIn.this, 1, "اتصال اینترنت برقرار نیست (برای بررسی اطلاعات ورودی لازم است تا به اینترنت متصل باشید).");
                        return;
                    }


                    // Clearing the shared reply first lets the loop tell this request's reply from
                    // a previous one.
                    data = "";

                    final AsyncTaskLogIn taskLogIn = new AsyncTaskLogIn(G.urlAddress + "/webservice/check_user.php", "user_check_1.4.5", email, pass,shopVersion,personType);
                    taskLogIn.execute();

                    // The dialog cannot be dismissed by the user, which blocks a second sign-in
                    // tap while polling; only the reply or timeout branches close it.
                    final ProgressDialog progressBar = new ProgressDialog(ActivityUserSignIn.this);
                    progressBar.setMessage("لطفا منتظر بمانید...");
                    progressBar.setCanceledOnTouchOutside(false);
                    progressBar.setCancelable(false);
                    progressBar.show();

                    final Timer timer = new Timer();
                    // First tick after 1 ms, then every 1000 ms on the Timer's own thread, so the
                    // UI work is moved to the main thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Fields keep their defaults if parsing stops early; for
                                    // example, a reply missing "id_group" still sets empId, leaves
                                    // the group at 0 and both names empty, and then takes the
                                    // success branch.
                                    int empId = 0;
                                    String fName = "", lName = "";
                                    String result = "";
                                    String msg = "";
                                    int idCustomerGroup = 0;

                                    if (!data.equals("")) {
                                        try {
                                            JSONObject jsonData = new JSONObject(data);
                                            result = jsonData.getString("result");
                                            msg = jsonData.getString("message");
                                            empId = jsonData.getInt("id");
                                            idCustomerGroup = jsonData.getInt("id_group");

                                            fName = jsonData.getString("fname");
                                            lName = jsonData.getString("lname");

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        progressBar.cancel();

                                        // "not exist" and "UPDATE" are checked before empId, so
                                        // they win even when an id is present; only a reply with
                                        // neither and a nonzero id counts as success.
                                        if (result.equals("not exist")) {
                                            timer.cancel();
                                            G.showConfirmDialog(ActivityUserSignIn.this, 1, msg);
                                        } else if (result.equals("UPDATE")) {
                                            timer.cancel();
                                            G.showConfirmDialog(ActivityUserSignIn.this, 9, msg);
                                        } else if (empId == 0) {
                                            timer.cancel();
                                            G.showConfirmDialog(ActivityUserSignIn.this, 1, "خطایی نامشخص اتفاق افتاده است.");
                                        } else {

                                            // "email_name" is the key the splash screen reads to
                                            // skip sign-in on the next start.
                                            preferences = PreferenceManager.getDefaultSharedPreferences(G.context);//loading user information into cache
                                            SharedPreferences.Editor editor;
                                            editor = preferences.edit();

                                            editor.putInt("id_employee", empId);
                                            editor.putInt("idCustomerGroupUser", idCustomerGroup);
                                            editor.putString("email_name", email);
                                            editor.putString("first_name", fName);
                                            editor.putString("last_name", lName);
                                            editor.putInt("person_type", personType);

                                            // Credentials are saved under keys for the current
                                            // person type, so visitor and customer logins are
                                            // remembered separately.
                                            if (checkBoxSaveParams.isChecked()) {
                                                if (personType == 0) //visitor
                                                {
                                                    editor.putString("visitor_username_cache", email);
                                                    editor.putString("visitor_pass_cache", pass);
                                                } else { //customer
                                                    editor.putString("customer_username_cache", email);
                                                    editor.putString("customer_pass_cache", pass);
                                                }
                                            } else {
                                                // Only the username key is removed; visitorIn and
                                                // customerIn need both keys and loginCache needs the
                                                // username, so the fields are no longer prefilled
                                                // for that type.
                                                if (personType == 0) {//visitor
                                                    if (preferences.contains("visitor_username_cache")) {
                                                        preferences.edit().remove("visitor_username_cache").commit();
                                                    }
                                                } else {//customer
                                                    if (preferences.contains("customer_username_cache")) {
                                                        preferences.edit().remove("customer_username_cache").commit();
                                                    }
                                                }
                                            }

                                            // Writes the profile values gathered on this editor;
                                            // the removals above were committed by their own
                                            // editors.
                                            editor.commit();

                                            // Stopping the timer here prevents more ticks from
                                            // running after this activity finishes.
                                            timer.cancel();

                                            G.showToast(fName + " " + lName + " خوش آمدید.", 0);

                                            Intent i = new Intent(ActivityUserSignIn.this, ActivityMain.class);
                                            setResult(RESULT_OK, i);
                                            startActivity(i);
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
                                            finish();

                                        }

                                        asyncTaskCounter = 0;
                                    }

                                    // With the first tick at about 1 ms, the 30th falls near 29
                                    // seconds after the request; the branch stops polling, closes
                                    // the dialog and wraps the task in a G.TaskCanceler.
                                    if (++asyncTaskCounter == 30)//not responding for 30sec = 30000
                                    {
                                        taskCanceler = new G.TaskCanceler(taskLogIn);
                                        timer.cancel();
                                        progressBar.cancel();
                                        asyncTaskCounter = 0;
                                        G.showConfirmDialog(ActivityUserSignIn.this, 1, "امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.");
                                    }


                                }
                            });
                        }
                    }, 1, 1000);

                }
                else
                {
                    G.showToast("نام کاربری و کلمه عبور را وارد کنید.", 0);
                }

            }
        });


    }



    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the first leaves the screen; the first press only shows
        // a toast and sets the flag, which the delayed Runnable clears.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        G.showToast("برای خروج دکمه بازگشت رو دوباره بزنید", 0);
        doubleBackToExitPressedOnce = true;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    /**
     * Uses the platform EMAIL_ADDRESS pattern, which must match the whole input.
     */
    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Highlights the visitor button and loads visitor credentials only when both username and
     * password are saved; otherwise it empties the fields and unchecks the save box.
     */
    private void visitorIn(){
        btnSelectVisitor.setBackgroundResource(R.drawable.button_radius_basket);
        btnSelectVisitor.setTextColor(Color.parseColor("#FFFFFF"));
        btnSelectCustomer.setBackgroundResource(R.drawable.button_radius_white);
        btnSelectCustomer.setTextColor(Color.parseColor("#222222"));

        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        if(preferences.contains("visitor_username_cache") && preferences.contains("visitor_pass_cache")) {
            txtEmail.setText(preferences.getString("visitor_username_cache",""));
            txtPassword.setText(preferences.getString("visitor_pass_cache",""));
            checkBoxSaveParams.setChecked(true);
        }
        else {
            txtEmail.setText("");
            txtPassword.setText("");
            checkBoxSaveParams.setChecked(false);
        }
    }

    /**
     * Mirror of visitorIn for the customer keys and buttons.
     */
    private void customerIn(){
        btnSelectCustomer.setBackgroundResource(R.drawable.button_radius_basket);
        btnSelectCustomer.setTextColor(Color.parseColor("#FFFFFF"));
        btnSelectVisitor.setBackgroundResource(R.drawable.button_radius_white);
        btnSelectVisitor.setTextColor(Color.parseColor("#222222"));

        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        if(preferences.contains("customer_username_cache") && preferences.contains("customer_pass_cache")) {
            txtEmail.setText(preferences.getString("customer_username_cache",""));
            txtPassword.setText(preferences.getString("customer_pass_cache",""));
            checkBoxSaveParams.setChecked(true);
        }
        else {
            txtEmail.setText("");
            txtPassword.setText("");
            checkBoxSaveParams.setChecked(false);
        }
    }

    /**
     * Unlike visitorIn and customerIn, this needs only the username key, falls back to an empty
     * password, and leaves the fields as they are when nothing is saved.
     */
    private void loginCache(){
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        if(personType==0) { //visitor
            if (preferences.contains("visitor_username_cache")) {
                txtEmail.setText(preferences.getString("visitor_username_cache", ""));
                txtPassword.setText(preferences.getString("visitor_pass_cache", ""));
                checkBoxSaveParams.setChecked(true);
            }

        }
        else {//customer
            if (preferences.contains("customer_username_cache")) {
                txtEmail.setText(preferences.getString("customer_username_cache", ""));
                txtPassword.setText(preferences.getString("customer_pass_cache", ""));
                checkBoxSaveParams.setChecked(true);
            }
        }

    }
}
