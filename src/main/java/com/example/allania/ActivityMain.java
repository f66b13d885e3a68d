/*
 * Main dashboard shown after sign-in: it reads the signed-in employee from the default
 * SharedPreferences and sends the user back to sign-in when the email or id is missing. The
 * dashboard cards open order entry or the orders list using JSON strings cached in preferences,
 * copied first into static fields of other activities. When a cached string is missing,
 * getProductData or getOrderData clears those static fields, starts async downloads and polls once
 * a second on a Timer. When every field is non-empty, the poll stores the strings and opens the
 * next screen; after 30 ticks it gives up with an error dialog. Logout runs clearData, which wipes
 * the session keys, the cached keys and the static fields together.
 */
package com.example.allania;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.allania.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends AppCompatActivity {
    ListView navigateMenuList;
    ArrayList<MenuListItem> items;
    ImageView mainMenu;
    DrawerLayout drawerLayout;
    /**
     * Number of poll ticks the current load has waited; the pollers compare it with 30 (about 30
     * seconds at one tick per second) to give up, and reset it to 0 when a load ends.
     */
    private int asyncTaskCounter=0;
    TextView txtUserName,txtVersion,txtTitle ,dashName,btnReloadProducts,btnReloadOrders,
            dashTxtReport,dashTxtAddOrder,dashTxtSettings,dashTxtExit ,txtExit;
    CardView dashBtnAddOrder,dashBtnReport,dashBtnSettings,dashBtnExit;
    LinearLayout linearReload;
    /**
     * Static, so the last-update label can be reached without an instance; onResume fills it from
     * the stored date&time string.
     */
    static TextView txtLastUpdate;
    /**
     * Static because remakeCart is static and reads and writes through it; clearData fetches it
     * again before removing keys.
     */
    public static SharedPreferences preferences;
    /**
     * mainParamData holds the raw main-params JSON; empty means not loaded, and the pollers treat
     * a non-empty value as arrival. serverTime is what gets stored under date&time once a product
     * load succeeds.
     */
    public static String mainParamData="",serverTime;
    String appVersion="";
    /**
     * True for two seconds after the first back press; a second press inside that window leaves
     * the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Each field receives a G.TaskCanceler wrapping one download task, created only when a poll
     * reaches its 30-tick limit.
     */
    private G.TaskCanceler taskCancelerTime,taskCancelerCustomers,taskCancelerCats,taskCancelerProducts,taskCancelerMainParam,taskCancelerOrders,taskCancelerParams;
    String emailEmployee,fNameEmployee,lNameEmployee;
    int idEmployee,personType;
    /**
     * Holds the poll timer of the latest load, so onDestroy can stop it; each new load replaces
     * it.
     */
    Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Uses G.context rather than this activity, so the same default preferences file is read
        // as by the static code here.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "iransansweb.ttf");
        mainMenu =  findViewById(R.id.imgtmenu);
        txtLastUpdate = findViewById(R.id.txtLastUpdate);
        drawerLayout =  findViewById(R.id.drawer);
        navigateMenuList = findViewById(R.id.navigateListView);
        txtUserName = findViewById(R.id.txtUserName);
        dashName = findViewById(R.id.dashName);
        txtTitle = findViewById(R.id.txtTitle);
        linearReload = findViewById(R.id.linearReload);
        btnReloadProducts = findViewById(R.id.btnReloadProducts);
        btnReloadOrders = findViewById(R.id.btnReloadOrders);
        dashTxtReport = findViewById(R.id.dashTxtReport);
        dashTxtAddOrder = findViewById(R.id.dashTxtAddOrder);
        dashTxtSettings = findViewById(R.id.dashTxtSettings);
        dashTxtExit = findViewById(R.id.dashTxtٍExit);
        txtExit = findViewById(R.id.txtExit);
        txtVersion = findViewById(R.id.txtVersion);
        dashBtnAddOrder = findViewById(R.id.dashBtnAddOrder);
        dashBtnReport = findViewById(R.id.dashBtnReport);
        dashBtnSettings = findViewById(R.id.dashBtnSettings);
        dashBtnExit = findViewById(R.id.dashBtnExit);
        txtUserName.setTypeface(typeface);
        txtExit.setTypeface(typeface);
        // Session and identity come only from preferences; missing keys yield 0 or an empty
        // string, which the next check treats as signed out.
        personType = preferences.getInt("person_type", 0);
        emailEmployee = preferences.getString("email_name", "");
        idEmployee = preferences.getInt("id_employee", 0);
        fNameEmployee = preferences.getString("first_name", "");
        lNameEmployee = preferences.getString("last_name", "");
        // An empty email or an id of 0 means no valid session: saved data is wiped and the
        // activity finishes.
        if (emailEmployee.equals("") || idEmployee == 0){
            clearData();
            finish();
        }

        // The name is shown if either part is set; for example a first name "Sara" and an empty
        // last name gives "Sara " with a trailing space.
        if (!fNameEmployee.equals("") ||!lNameEmployee.equals(""))
        {
            txtUserName.setText(fNameEmployee+ " "+ lNameEmployee);
            dashName.setText(fNameEmployee+ " "+ lNameEmployee);
        }
        // personType 0 and any other value get different title suffixes; non-zero types also get a
        // different label on the products reload button.
        if (personType==0) {
            txtTitle.setText(G.appName + " (نسخه بازاریاب)");
        }else{
            txtTitle.setText(G.appName + " (نسخه کاربر)");
            btnReloadProducts.setText("لیست کالاها");
        }
        // The drawer opens from the right edge, matching the closeDrawer(Gravity.RIGHT) calls
        // elsewhere.
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        // The order of items here fixes the positions handled by the switch in the click listener:
        // 0 settings, 1 update, 2 about.
        items = new ArrayList<>();
        items.add(new MenuListItem(R.drawable.settings, "تنظیمات", "#ffffff"));
        items.add(new MenuListItem(R.drawable.update, "بروزرسانی برنامه", "#ffffff"));
        items.add(new MenuListItem(R.drawable.about_us, "درباره ما", "#ffffff"));
        MenuAdapter menuAdapter = new MenuAdapter(this, R.layout.menu_list, items);
        navigateMenuList.setAdapter(menuAdapter);

        txtVersion.setText("نسخه نرم افزار   -   " + getResources().getString(R.string.app_version));

        navigateMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before any branch runs, so it is already shut when the user
                // returns from the opened screen.
                drawerLayout.closeDrawer(Gravity.RIGHT);
                switch (position)
                {
                    case 0:
                        Intent intent = new Intent(G.context, ActivitySettings.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
                        break;
                    case 1:
                        // The download link is built from G.urlAddress, then "files/", then the
                        // app_name string, then ".apk", and handed to whatever app handles
                        // ACTION_VIEW.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(G.urlAddress+"files/"+getResources().getString(R.string.app_name)+".apk"));
                        startActivity(browserIntent);
                        break;
                    case 2:
                        G.showToast("به زودی ...", 0);
                        break;
                }
            }
        });

        dashBtnAddOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each static field is refreshed from preferences only if its key exists; a
                // missing key leaves the field's earlier value in place.
                if (preferences.contains("customers_data")) ActivitySelectCustomer.customersData = preferences.getString("customers_data", "");
                if (preferences.contains("categories_data")) ActivitySelectProducts.categoriesData = preferences.getString("categories_data", "");
                if (preferences.contains("products_data")) ActivitySelectProducts.productsData = preferences.getString("products_data", "");
                if (preferences.contains("main_params_data")) mainParamData = preferences.getString("main_params_data", "");
                // Any one of the four strings being empty triggers a full download of all four,
                // not just the missing one.
                if (ActivitySelectCustomer.customersData.equals("")||ActivitySelectProducts.categoriesData.equals("")||ActivitySelectProducts.productsData.equals("")||mainParamData.equals(""))
                {
                    getProductData();
                }else{
                    Intent intent = new Intent(ActivityMain.this, ActivityAddOrder.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
                }
            }
        });
        dashBtnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as order entry, but the orders list needs only orders data and the
                // main params.
                if (preferences.contains("orders_data")) ActivityOrdersList.ordersData = preferences.getString("orders_data", "");
                if (preferences.contains("main_params_data")) mainParamData = preferences.getString("main_params_data", "");
                if (ActivityOrdersList.ordersData.equals("")||mainParamData.equals(""))
                {
                    getOrderData();
                }else{
                    Intent intent = new Intent(ActivityMain.this, ActivityOrdersList.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
                }
            }
        });
        dashBtnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityMain.this, ActivitySettings.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
            }
        });
        // Exit card and drawer exit text run identical steps: wipe data, open sign-in, show a
        // toast, finish this screen.
        dashBtnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearData();
                drawerLayout.closeDrawer(Gravity.RIGHT);
                Intent intent = new Intent(ActivityMain.this, ActivityUserSignIn.class);
                startActivity(intent);
                G.showToast("از حساب کاربری خارج شدید", 0);
                finish();
            }
        });
        txtExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearData();
                drawerLayout.closeDrawer(Gravity.RIGHT);
                Intent intent = new Intent(ActivityMain.this, ActivityUserSignIn.class);
                startActivity(intent);
                G.showToast("از حساب کاربری خارج شدید", 0);
                finish();
            }
        });
        // Reloading products first asks for confirmation because a successful load drops saved
        // customer, address and cart selections; reloading orders downloads at once.
        btnReloadProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog();
            }
        });
        btnReloadOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOrderData();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume because another screen may have cleared the session while
        // this one was in the background.
        idEmployee = preferences.getInt("id_employee", 0);
        emailEmployee = preferences.getString("email_name", "");
        if (emailEmployee.equals("") || idEmployee == 0){
            clearData();
            startActivity(new Intent(this, ActivityUserSignIn.class));
            finish();
        }
        // The reload row appears if either cached key exists; each button inside it depends on its
        // own key. For example, orders_data present without date&time shows the row and the orders
        // button and hides the products button.
        if (preferences.contains("orders_data")||preferences.contains("date&time"))
        {
            linearReload.setVisibility(View.VISIBLE);
            if (preferences.contains("orders_data"))
            {
                btnReloadOrders.setVisibility(View.VISIBLE);
            }else{
                btnReloadOrders.setVisibility(View.GONE);
            }
            if (preferences.contains("date&time"))
            {
                // The last-update label is only written when date&time exists; otherwise it keeps
                // whatever text it had.
                serverTime = preferences.getString("date&time", "");
                txtLastUpdate.setText("آخرین بروزرسانی: "+serverTime);
                btnReloadProducts.setVisibility(View.VISIBLE);
            }else{
                btnReloadProducts.setVisibility(View.GONE);
            }
        }else{
            linearReload.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still polling stops with the screen, so no tick touches it once it is gone.
        if (timer != null) timer.cancel();
    }
    @Override
    public void onBackPressed() {
        // First press shows a toast and arms the flag; the handler disarms it 2000 ms later, so
        // only two presses within two seconds exit.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }else{
            G.showToast("برای خروج دکمه بازگشت رو دوباره بزنید", 0);
        }
        doubleBackToExitPressedOnce = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
    /**
     * Blanking all four static strings first means values from an earlier load cannot satisfy the
     * poll's readiness check.
     */
    public void getProductData(){
        ActivitySelectCustomer.customersData="";
        ActivitySelectProducts.categoriesData="";
        ActivitySelectProducts.productsData="";
        mainParamData="";
        // Without a connection no task starts and no timer is created; only a dialog is shown.
        boolean isConnected = DetectConnection.checkInternetConnection(this);
        if (!isConnected) {
            G.showConfirmDialog(this, 1, "اتصال اینترنت برقرار نیست (برای دریافت اولیه اطلاعات لازم است تا به اینترنت متصل باشید).");
        } else {
            int idCurrency = G.idCurrency;
            int idCountry = G.idCountry;
            AsyncTaskGetServerTime asyncTaskGetServerTime = new AsyncTaskGetServerTime(G.urlAddress + "/webservice/get_time.php", "time_1.4.5");
            asyncTaskGetServerTime.execute();
            int idemp = 0;
            // The customers request gets the employee id only when personType is 1; every other
            // type sends 0.
            if (personType == 1) idemp = idEmployee;
            AsyncTaskGetCustomers asyncTaskGetCustomers = new AsyncTaskGetCustomers(G.urlAddress + "/webservice/get_customers.php", "customers_list_1.4.5", idemp);
            asyncTaskGetCustomers.execute();
            AsyncTaskGetCats asyncTaskGetCats = new AsyncTaskGetCats(G.urlAddress + "/webservice/get_cats.php", "cats_list_1.4.5");
            asyncTaskGetCats.execute();
            AsyncTaskGetProducts asyncTaskGetProducts = new AsyncTaskGetProducts(G.urlAddress + "/webservice/get_products.php", "products_list_1.4.5");
            asyncTaskGetProducts.execute();
            AsyncTaskGetMainParams asyncTaskGetMainParams = new AsyncTaskGetMainParams(G.urlAddress + "/webservice/get_main_params.php", "main_params_1.4.7", G.shopVer, idCurrency, idCountry);
            asyncTaskGetMainParams.execute();
            // The dialog cannot be dismissed by touch or back, so only the poll's success, failure
            // or timeout branches close it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("لطفا منتظر بمانید...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The first tick runs after 1 ms and then every 1000 ms; TimerTask runs on the timer's
            // own thread, so the work is posted to the UI thread to touch views and dialogs.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ready only when all four strings are non-empty; until then this tick
                            // just counts toward the timeout below.
                            if (!ActivitySelectCustomer.customersData.equals("") & !ActivitySelectProducts.categoriesData.equals("") & !ActivitySelectProducts.productsData.equals("") & !mainParamData.equals("")) {
                                try {
                                    JSONObject jsonObjectResultCheck = new JSONObject(mainParamData);
                                    int result = jsonObjectResultCheck.getInt("result");
                                    // The server marks success with result 1 inside the
                                    // main-params JSON; any other value carries a message to show
                                    // instead.
                                    if (result == 1) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        // Saved customer, address, payment and order-state
                                        // selections are removed because they refer to the data
                                        // set being replaced.
                                        preferences.edit().remove("idCustomer").commit();
                                        preferences.edit().remove("idCustomerGroup").commit();
                                        preferences.edit().remove("fnameCustomer").commit();
                                        preferences.edit().remove("lnameCustomer").commit();
                                        preferences.edit().remove("mobileCustomer").commit();
                                        preferences.edit().remove("idAddress").commit();
                                        preferences.edit().remove("aliasAddress").commit();
                                        preferences.edit().remove("idPaymentMethodOption").commit();
                                        preferences.edit().remove("idOrderState").commit();
                                        editor.putString("date&time", serverTime);
                                        editor.putString("customers_data", ActivitySelectCustomer.customersData);
                                        editor.putString("categories_data", ActivitySelectProducts.categoriesData);
                                        editor.putString("products_data", ActivitySelectProducts.productsData);
                                        editor.putString("main_params_data", ActivityMain.mainParamData);
                                        // An existing cart is rebuilt against the new products
                                        // list; remakeCart commits cartData itself, and this
                                        // editor never sets that key, so the two commits do not
                                        // overlap.
                                        if (preferences.contains("cartData")) {
                                            if (!ActivitySelectProducts.productsData.equals("")) {
                                                remakeCart();
                                            } else {
                                                preferences.edit().remove("cartData").commit();
                                            }
                                        }
                                        // Commits the server time and the four downloaded strings
                                        // together before the order screen opens, so it reads the
                                        // new data.
                                        editor.commit();
                                        progressDialog.cancel();
                                        Intent intent = new Intent(ActivityMain.this, ActivityAddOrder.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
                                    } else {
                                        // On a non-success result the downloaded strings are
                                        // blanked; a message of exactly "UPDATE" gets dialog code
                                        // 9, anything else code 1.
                                        progressDialog.cancel();
                                        ActivitySelectCustomer.customersData = "";
                                        ActivitySelectProducts.categoriesData = "";
                                        ActivitySelectProducts.productsData = "";
                                        String message = jsonObjectResultCheck.getString("message");
                                        if (message.equals("UPDATE")) {
                                            G.showConfirmDialog(ActivityMain.this, 9, jsonObjectResultCheck.getString("message"));
                                        } else {
                                            G.showConfirmDialog(ActivityMain.this, 1, jsonObjectResultCheck.getString("message"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed main-params JSON ends the load with an error, and
                                    // the next try downloads again.
                                    progressDialog.cancel();
                                    mainParamData = "";
                                    G.showConfirmDialog(ActivityMain.this, 1, "امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.");
                                }
                                // Stops polling after a completed check, whether it succeeded,
                                // failed or hit bad JSON.
                                timer.cancel();
                                asyncTaskCounter = 0;
                            }
                            // Counts every tick; 30 ticks at one per second means about 30 seconds
                            // without all four responses.
                            asyncTaskCounter++;
                            if (asyncTaskCounter==30)
                            {
                                // On timeout each of the five tasks is wrapped in a G.TaskCanceler
                                // before the timer stops and the error dialog appears.
                                taskCancelerTime = new G.TaskCanceler(asyncTaskGetServerTime);
                                taskCancelerCustomers = new G.TaskCanceler(asyncTaskGetCustomers);
                                taskCancelerCats = new G.TaskCanceler(asyncTaskGetCats);
                                taskCancelerProducts = new G.TaskCanceler(asyncTaskGetProducts);
                                taskCancelerMainParam = new G.TaskCanceler(asyncTaskGetMainParams);
                                timer.cancel();
                                progressDialog.cancel();
                                asyncTaskCounter = 0;
                                G.showConfirmDialog(ActivityMain.this, 1, "امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.");
                            }
                        }
                    });
                }
            }, 1, 1000);
        }
    }
    /**
     * Same load-and-poll scheme as getProductData, but only for orders and main params; the orders
     * list opens on success.
     */
    public void getOrderData(){
        ActivityOrdersList.ordersData="";
        mainParamData="";
        boolean isConnected = DetectConnection.checkInternetConnection(this);
        if (!isConnected) {
            G.showConfirmDialog(this, 1, "اتصال اینترنت برقرار نیست (برای دریافت اولیه اطلاعات لازم است تا به اینترنت متصل باشید).");
        } else {
            // Unlike the customers request, the orders request always carries the employee id
            // along with personType.
            int idemp = idEmployee;
            int idCurrency = G.idCurrency;
            int idCountry = G.idCountry;
            AsyncTaskGetOrders asyncTaskGetOrders = new AsyncTaskGetOrders(G.urlAddress + "/webservice/get_orders.php", "orders_list_1.4.5", idemp,personType);
            asyncTaskGetOrders.execute();
            AsyncTaskGetMainParams asyncTaskGetMainParams = new AsyncTaskGetMainParams(G.urlAddress + "/webservice/get_main_params.php", "main_params_1.4.7", G.shopVer, idCurrency, idCountry);
            asyncTaskGetMainParams.execute();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("لطفا منتظر بمانید...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ready once both the orders string and the main-params string are
                            // non-empty.
                            if (!ActivityOrdersList.ordersData.equals("") & !mainParamData.equals("")) {
                                try {
                                    JSONObject jsonObjectResultCheck = new JSONObject(mainParamData);
                                    int result = jsonObjectResultCheck.getInt("result");
                                    // On success only orders_data and main_params_data are stored;
                                    // saved selections and the cart stay as they are.
                                    if (result == 1) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("orders_data", ActivityOrdersList.ordersData);
                                        editor.putString("main_params_data", ActivityMain.mainParamData);
                                        editor.commit();
                                        progressDialog.cancel();
                                        Intent intent = new Intent(ActivityMain.this, ActivityOrdersList.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
                                    } else {
                                        // The orders string is blanked on failure, while
                                        // mainParamData keeps the failing response until the next
                                        // load clears it.
                                        progressDialog.cancel();
                                        ActivityOrdersList.ordersData = "";
                                        String message = jsonObjectResultCheck.getString("message");
                                        if (message.equals("UPDATE")) {
                                            G.showConfirmDialog(ActivityMain.this, 9, jsonObjectResultCheck.getString("message"));
                                        } else {
                                            G.showConfirmDialog(ActivityMain.this, 1, jsonObjectResultCheck.getString("message"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    progressDialog.cancel();
                                    mainParamData = "";
                                    G.showConfirmDialog(ActivityMain.this, 1, "امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.");
                                }
                                timer.cancel();
                                asyncTaskCounter = 0;
                            }
                            asyncTaskCounter++;
                            if (asyncTaskCounter==30)
                            {
                                // On timeout both tasks are wrapped in G.TaskCanceler objects, and
                                // the counter resets for the next load.
                                taskCancelerOrders = new G.TaskCanceler(asyncTaskGetOrders);
                                taskCancelerMainParam = new G.TaskCanceler(asyncTaskGetMainParams);
                                timer.cancel();
                                progressDialog.cancel();
                                asyncTaskCounter = 0;
                                G.showConfirmDialog(ActivityMain.this, 1, "امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.");
                            }
                        }
                    });
                }
            }, 1, 1000);
        }
    }
    /**
     * Signs the user out locally: every session and cached key is removed, the static data strings
     * are blanked and the two name labels are emptied.
     */
    private void clearData(){
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        SharedPreferences.Editor editor = preferences.edit();
        preferences.edit().remove("email_name").commit();
        preferences.edit().remove("id_employee").commit();
        preferences.edit().remove("first_name").commit();
        preferences.edit().remove("last_name").commit();
        preferences.edit().remove("person_type").commit();
        preferences.edit().remove("idCustomer").commit();
        preferences.edit().remove("idCustomerGroup").commit();
        preferences.edit().remove("idCustomerGroupUser").commit();
        preferences.edit().remove("fnameCustomer").commit();
        preferences.edit().remove("lnameCustomer").commit();
        preferences.edit().remove("mobileCustomer").commit();
        preferences.edit().remove("idAddress").commit();
        preferences.edit().remove("aliasAddress").commit();
        preferences.edit().remove("idPaymentMethodOption").commit();
        preferences.edit().remove("idOrderState").commit();
        preferences.edit().remove("date&time").commit();
        preferences.edit().remove("customers_data").commit();
        preferences.edit().remove("categories_data").commit();
        preferences.edit().remove("cartData").commit();
        preferences.edit().remove("products_data").commit();
        preferences.edit().remove("main_params_data").commit();
        preferences.edit().remove("orders_data").commit();
        // Commits an editor that holds no changes; the removals above were each committed on their
        // own.
        editor.commit();
        // mainParamData is not blanked here; only the four strings of other activities are.
        ActivitySelectCustomer.customersData="";
        ActivitySelectProducts.categoriesData="";
        ActivitySelectProducts.productsData="";
        ActivityOrdersList.ordersData="";
        dashName.setText("");
        txtUserName.setText("");
    }
    /**
     * Rebuilds the saved cart from the current products list: lines whose product is no longer in
     * stock are dropped and quantities above stock are capped. Returns an array whose element 0 is
     * the number of dropped lines.
     */
    private static JSONArray remakeCart(){
        JSONArray remakeCartData = new JSONArray();
        JSONArray newCart = new JSONArray();
        JSONArray qtyNames = new JSONArray();
        String name = "";
        int countRemovedProduct=0, productInStockQty=0;
        try {
            // Both the saved cart and ActivitySelectProducts.productsData must parse as JSON
            // arrays; a parse failure ends in the catch below.
            remakeCartData = new JSONArray(preferences.getString("cartData",""));
            JSONArray productsData = new JSONArray(ActivitySelectProducts.productsData);

            for (int i=0; i<remakeCartData.length(); i++){
                JSONObject cartObject = remakeCartData.getJSONObject(i);
                boolean isExistProductInStock = false;
                name = "";
                for (int j=0; j<productsData.length(); j++){
                    JSONObject productObject = productsData.getJSONObject(j);
                    // A cart line matches a product by id against idp, and only when that
                    // product's quantity is above 0; a product with quantity 0 never matches, so
                    // its line is dropped.
                    if (productObject.getInt("id")==cartObject.getInt("idp") && productObject.getInt("quantity")>0){
                        // Products without attributes take stock and name straight from the
                        // product and stop the search.
                        if (productObject.getInt("has_attr")!=1){
                            productInStockQty = productObject.getInt("quantity");
                            isExistProductInStock = true;
                            name = productObject.getString("name");
                            break;
                        }else{
                            // For products with attributes, stock comes from the combination whose
                            // id_product_attribute equals the line's idpa and whose quantity is
                            // above 0; name is not set on this path.
                            JSONArray combinationsData = new JSONArray(productObject.getString("combinations"));
                            for (int k=0; k<combinationsData.length(); k++){
                                JSONObject combinationsObject = combinationsData.getJSONObject(k);
                                if (combinationsObject.getInt("id_product_attribute")==cartObject.getInt("idpa") && combinationsObject.getInt("quantity")>0){
                                    isExistProductInStock = true;
                                    productInStockQty = combinationsObject.getInt("quantity");
                                }
                            }
                        }
                    }
                }
                // Example: a line with qty 5 against stock 3 is kept with qty 3 and its name added
                // to qtyNames; qty 2 against stock 3 is kept unchanged; no match increments
                // countRemovedProduct.
                if (isExistProductInStock) {
                    if (cartObject.getInt("qty") > productInStockQty) {
                        cartObject.remove("qty");
                        cartObject.put("qty", productInStockQty);
                        newCart.put(cartObject);
                        qtyNames.put(name);
                    }else{
                        newCart.put(cartObject);
                    }
                }
                else{
                    countRemovedProduct++;
                }
            }
            // The filtered cart overwrites cartData, so dropped lines are gone from storage.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("cartData", String.valueOf(newCart));
            editor.commit();
            // The array is replaced so the return value carries only the removed-line count at
            // index 0.
            remakeCartData = new JSONArray();
            remakeCartData.put(0, countRemovedProduct);
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked, so a malformed cart or products string stops the
            // caller rather than returning a partial cart.
            throw new RuntimeException(e);
        }
        return remakeCartData;
    }
    /**
     * Builds a custom yes/no dialog from custom_dialog_confirm; only Yes starts a product reload.
     */
    private void showConfirmDialog() {
        Typeface typeface = Typeface.createFromAsset(G.context.getAssets(), "iransansweb.ttf");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityMain.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_dialog_confirm, null);
        TextView btnYes, btnNo, txtTitle, txtMessage;
        txtTitle = dialogView.findViewById(R.id.txtConfirmDialogTitle);
        txtMessage = dialogView.findViewById(R.id.txtConfirmDialogDesc);
        btnYes = dialogView.findViewById(R.id.txtConfirmDialogYes);
        btnNo = dialogView.findViewById(R.id.txtConfirmDialogNo);
        txtTitle.setTypeface(typeface);
        txtMessage.setTypeface(typeface);
        btnYes.setTypeface(typeface);
        btnNo.setTypeface(typeface);
        // Resolves the theme's selectableItemBackground so both dialog buttons show the standard
        // touch feedback.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        btnNo.setBackgroundResource(outValue.resourceId);
        btnYes.setBackgroundResource(outValue.resourceId);
        txtMessage.setText("برخی اطلاعات سفارش موجود مانند مشتری، آدرس انتخابی و محصولات ناموجود در سبد خرید حذف و اطلاعات جدید جایگزین خواهد شد. آیا مطمئن هستید؟");
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before getProductData, which shows its own progress dialog.
                alertDialog.cancel();
                getProductData();
            }
        });
    }
}
