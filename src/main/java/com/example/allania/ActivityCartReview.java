/*
 * Shows the saved shopping cart for final review, pricing each row from the product and
 * main-parameter JSON kept in default SharedPreferences, and lets the user edit rows or refresh
 * all catalogue data from the server. onCreate wires the views into static fields and, after a
 * short delay, calls ShowCartReview, which builds the list models, the row count and the grand
 * total and copies the totals into ActivityOrderReview. editReviewCart changes or drops one row,
 * writes the cart back under "cartData" and recomputes the total. refreshProductData starts five
 * downloads, polls once a second for their results, then saves them, trims the cart through
 * remakeCart and redraws.
 */
package com.example.allania;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views and cart data are held in static fields, so the static methods always work on the
 * views of whichever instance ran onCreate last.
 */
public class ActivityCartReview extends AppCompatActivity {

    LinearLayout btnBack, btnAddNew;
    TextView txtTitle;
    ImageView imgAddNew;
    /**
     * Held statically so that the static ShowCartReview and editReviewCart can reach the list;
     * each onCreate replaces it with the new activity's view.
     */
    @SuppressLint("StaticFieldLeak")
    static RecyclerView cartReviewRecycler;
    LinearLayoutManager managerCartReview;
    /**
     * Models given to the adapter; onCreate creates the list and ShowCartReview clears and refills
     * it on every call, so onCreate must run first.
     */
    static ArrayList<RecyclerCartProductModel> recyclerCartReview;
    @SuppressLint("StaticFieldLeak")
    static TextView txtCartReviewNumber;
    @SuppressLint("StaticFieldLeak")
    static TextView txtCartReviewTotal;
    @SuppressLint("StaticFieldLeak")
    static TextView txtCartReviewNoResult;
    @SuppressLint("StaticFieldLeak")
    static LinearLayout btnSubmitCartReview;
    @SuppressLint("StaticFieldLeak")
    LinearLayout myProgressbar;
    /**
     * jsonArrayCartRows is the in-memory copy of the cart JSON stored under "cartData", each row
     * carrying idp, idpa, qty and message; jsonArrayProducts is parsed from "products_data".
     */
    public static JSONArray jsonArrayCartRows, jsonArrayProducts;
    /**
     * Currency sign read from main params and appended to every price string shown on this screen
     * and passed to ActivityOrderReview.
     */
    static String sign;
    /**
     * Set in onCreate and returned by getInstance; refreshProductData uses it as the context of
     * its progress dialog.
     */
    private static ActivityCartReview instance = null;
    public static SharedPreferences preferences;
    /**
     * Lookup tables from main params that getAttributeFeatures reads; they are assigned only
     * inside ShowCartReview.
     */
    public static JSONArray jsonArrayAttributeGroups, jsonArrayAttributes;
    /**
     * Number of one-second polling ticks in the current refresh; 30 ticks without all data ends
     * the refresh as failed.
     */
    private static int asyncTaskCounter;
    /**
     * Cart length minus one, so the displayed count numCartRows + 1 equals the number of rows; an
     * empty cart gives -1 and shows 0.
     */
    static int numCartRows;
    /**
     * Assigned only when a refresh times out, each wrapping one of the download tasks.
     */
    private G.TaskCanceler taskCancelerCustomers, taskCancelerCats, taskCancelerProducts, taskCancelerParams, taskCancelerTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart_review);

        instance = this;

        // Must be set before ShowCartReview, selectPrice and remakeCart run, since they all read
        // this static preferences object.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);

        btnBack = findViewById(R.id.btnBack);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("بررسی نهایی سبد خرید");
        btnAddNew = findViewById(R.id.btnAddNew);
        imgAddNew = findViewById(R.id.imgAddNew);
        // The add button of the shared header is reused as a refresh action: its icon becomes a
        // refresh image and its click asks whether to reload data.
        imgAddNew.setImageDrawable(getResources().getDrawable(R.drawable.refresh));
        txtCartReviewNumber = findViewById(R.id.txtCartReviewNumber);
        txtCartReviewTotal = findViewById(R.id.txtCartReviewTotal);
        txtCartReviewNoResult = findViewById(R.id.txtCartReviewNoResult);
        btnSubmitCartReview = findViewById(R.id.btnSubmitCartReview);
        cartReviewRecycler = findViewById(R.id.cartReviewRecycler);
        // The id spelled myProggressbar is the loading view that is hidden once the first review
        // has been drawn.
        myProgressbar = findViewById(R.id.myProggressbar);

        managerCartReview = new LinearLayoutManager(ActivityCartReview.this, LinearLayoutManager.VERTICAL, false);
        cartReviewRecycler.setHasFixedSize(true);
        cartReviewRecycler.setLayoutManager(managerCartReview);
        recyclerCartReview = new ArrayList<>();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCartReviewDialog(1, "");
            }
        });

        btnSubmitCartReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityCartReview.this, ActivityOrderReview.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
            }
        });

        // Without the cart, product and main-parameter data nothing can be priced, so the screen
        // closes with an error toast instead of showing a partial list.
        if (!preferences.contains("cartData") || !preferences.contains("products_data") || !preferences.contains("main_params_data")) {
            finish();
            G.showToast("در اطلاعات دریافتی خطا وجود دارد. مجدد اطلاعات را بروزرسانی کنید.", 0);
        } else {
            // Posting with a 100 ms delay lets the layout and its progress view appear before the
            // JSON parsing and list building run on the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShowCartReview();
                    myProgressbar.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    /**
     * Returns the last created instance, or null before any onCreate.
     */
    public static ActivityCartReview getInstance() {
        return instance;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_effect, R.anim.slide_out_left);
    }

    @SuppressLint({"DefaultLocale", "NotifyDataSetChanged"})
    public static void ShowCartReview() {
        jsonArrayCartRows = new JSONArray();
        String cartData = preferences.getString("cartData", "0");
        recyclerCartReview.clear();
        if (cartData != null) {
            try {
                jsonArrayCartRows = new JSONArray(cartData);
                jsonArrayProducts = new JSONArray(preferences.getString("products_data", ""));
                JSONObject tempMainParamObject = new JSONObject(preferences.getString("main_params_data", ""));
                sign = tempMainParamObject.getString("sign");
                jsonArrayAttributeGroups = tempMainParamObject.getJSONArray("attribute_groups");
                jsonArrayAttributes = tempMainParamObject.getJSONArray("attributes");
                int priceRaw;
                int totalPriceRaw;
                numCartRows = jsonArrayCartRows.length() - 1;
                int totalPriceCart = 0;
                // Each cart row yields exactly one model even when no product matches its idp;
                // such a model keeps only the cart fields and adds nothing to the total.
                for (int i = 0; i < jsonArrayCartRows.length(); i++) {
                    JSONObject cartObject = jsonArrayCartRows.getJSONObject(i);
                    RecyclerCartProductModel model = new RecyclerCartProductModel();
                    model.id = cartObject.getInt("idp");
                    model.idProductAttribute = cartObject.getInt("idpa");
                    model.quantity = cartObject.getInt("qty");
                    model.message = cartObject.getString("message");
                    // The product list is scanned in full, and the model and total take values
                    // from every product whose id equals the row's idp.
                    for (int j = 0; j < jsonArrayProducts.length(); j++) {
                        JSONObject productObject = jsonArrayProducts.getJSONObject(j);
                        if (productObject.getInt("id") == cartObject.getInt("idp")) {
                            model.name = productObject.getString("name");
                            model.quantityInStock = productObject.getInt("quantity");
                            model.unity = productObject.getString("unity");
                            model.stock = productObject.getInt("stock");
                            model.image = productObject.getString("image");
                            model.hasAttr = productObject.getInt("has_attr");
                            // type is set to 1 only here, so rows with no matching product keep
                            // the model's default type.
                            model.type = 1;

                            // Unit base price chosen by selectPrice from the list price or a
                            // group-specific price.
                            priceRaw = selectPrice(productObject);

                            if (productObject.getInt("has_attr") == 1) {

                                model.combinations = productObject.getString("combinations");
                                model.attributeGroups = productObject.getString("attr_groups");
                                JSONArray jsonArrayCombinations = new JSONArray(productObject.getString("combinations"));
                                String attName = "";
                                // The combination whose id_product_attribute equals the row's idpa
                                // supplies the attribute label, the stock and a price_impact added
                                // to the base; a base of 100000 with an impact of 20000 and qty 3
                                // gives a unit price of 120000 and a row total of 360000.
                                for (int k = 0; k < jsonArrayCombinations.length(); k++) {
                                    JSONObject combinationObject = jsonArrayCombinations.getJSONObject(k);
                                    if (combinationObject.getInt("id_product_attribute") == cartObject.getInt("idpa")) {
                                        attName = getAttributeFeatures(combinationObject.getJSONArray("id_attributes"));
                                        model.quantityInStock = combinationObject.getInt("quantity");
                                        priceRaw += combinationObject.getInt("price_impact");
                                    }
                                }
                                totalPriceRaw = priceRaw;
                                model.AttributeName = attName;
                            } else {
                                model.quantityInStock = productObject.getInt("quantity");
                                totalPriceRaw = priceRaw;
                            }


                            // price shows the unit price and total shows unit price times qty,
                            // both formatted by G.df with the sign appended.
                            model.price = "\u0641\u06cc: " + G.df.format(totalPriceRaw) + " " + sign;
                            model.rawPrice = totalPriceRaw;
                            model.total = "جمع: " + G.df.format(totalPriceRaw * cartObject.getInt("qty")) + " " + sign;
                            totalPriceCart = totalPriceCart + (totalPriceRaw * cartObject.getInt("qty"));
                        }
                    }
                    recyclerCartReview.add(model);
                }
                // A new adapter is set on each call, so the list is redrawn from the refilled
                // models without a change notification.
                cartReviewRecycler.setAdapter(new RecyclerCartProductAdapter(recyclerCartReview));
                txtCartReviewTotal.setText(G.df.format(totalPriceCart) + " " + sign);
                // The order review screen reads these static totals and the count, so they are set
                // here before its button can be pressed.
                ActivityOrderReview.totalPrice = G.df.format(totalPriceCart) + " " + sign;
                ActivityOrderReview.totalPriceRaw = totalPriceCart;
                ActivityOrderReview.rowNumber = numCartRows + 1 + " مورد";
                txtCartReviewNumber.setText(numCartRows + 1 + " مورد");
                // An empty cart disables and greys the submit button and shows the no-result text;
                // nothing in this class re-enables the button, so the state holds until a new
                // activity is created.
                if (jsonArrayCartRows.length() == 0) {
                    btnSubmitCartReview.setClickable(false);
                    btnSubmitCartReview.setBackgroundColor(Color.parseColor("#595959"));
                    txtCartReviewNoResult.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                G.showToast("در اطلاعات دریافتی خطا وجود دارد. مجدد اطلاعات را بروزرسانی کنید.", 0);
            }
        }
    }

    /**
     * Edits the cart row identified by idp and idpa: type 0 removes it, any other type replaces
     * its qty and message. The cart is committed to "cartData", read back, and the grand total
     * recomputed with the same pricing as ShowCartReview; the list models are not rebuilt here. It
     * relies on ShowCartReview having run, since it uses jsonArrayCartRows and the static views.
     */
    public static void editReviewCart(int id, int idProductAtt, int type, int qty, String message) {
        try {
            if (type == 0) {
                JSONArray myObject = new JSONArray();
                int indexObject = -1;
                for (int i = 0; i < jsonArrayCartRows.length(); i++) {
                    JSONObject cartObject = jsonArrayCartRows.getJSONObject(i);
                    // A row is kept when either id differs, so every row matching both idp and
                    // idpa is dropped; removing (5, 0) keeps (5, 2) and (6, 0).
                    if ((cartObject.getInt("idp") != id) | (cartObject.getInt("idpa") != idProductAtt)) {
                        // ++indexObject places kept rows at 0, 1, 2 and so on, so the new array
                        // has no gaps.
                        myObject.put(++indexObject, cartObject);
                    }
                }
                jsonArrayCartRows = myObject;
                // The count label is updated only on removal, since a quantity change keeps the
                // row count.
                numCartRows = jsonArrayCartRows.length() - 1;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("cartData", String.valueOf(jsonArrayCartRows));
                editor.commit();
                G.showToast("از سبد خرید حذف شد!", 2);
                txtCartReviewNumber.setText(numCartRows + 1 + " مورد");
            } else {
                for (int i = 0; i < jsonArrayCartRows.length(); i++) {
                    JSONObject cartObject = jsonArrayCartRows.getJSONObject(i);
                    // Matching rows are changed in place inside jsonArrayCartRows, so writing that
                    // array back stores the new qty and message; the commit runs once per matching
                    // row.
                    if ((cartObject.getInt("idp") == id) & (cartObject.getInt("idpa") == idProductAtt)) {
                        cartObject.remove("qty");
                        cartObject.remove("message");
                        cartObject.put("qty", qty);
                        cartObject.put("message", message);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("cartData", String.valueOf(jsonArrayCartRows));
                        editor.commit();
                        G.showToast("کالا اصلاح شد!", 2);
                    }
                }
            }

            // Reading the cart back from preferences makes the recomputation use exactly what was
            // committed.
            String cartData = preferences.getString("cartData", "0");
            jsonArrayCartRows = new JSONArray(cartData);
            jsonArrayProducts = new JSONArray(preferences.getString("products_data", ""));
            JSONObject tempMainParamObject = new JSONObject(preferences.getString("main_params_data", ""));
            sign = tempMainParamObject.getString("sign");
            int totalPriceCart = 0;
            for (int i = 0; i < jsonArrayCartRows.length(); i++) {
                JSONObject cartObject = jsonArrayCartRows.getJSONObject(i);
                for (int j = 0; j < jsonArrayProducts.length(); j++) {
                    JSONObject productObject = jsonArrayProducts.getJSONObject(j);
                    if (productObject.getInt("id") == cartObject.getInt("idp")) {
                        int priceRaw = selectPrice(productObject);
                        if (productObject.getInt("has_attr") == 1) {
                            JSONArray jsonArrayCombinations = new JSONArray(productObject.getString("combinations"));
                            for (int k = 0; k < jsonArrayCombinations.length(); k++) {
                                JSONObject combinationObject = jsonArrayCombinations.getJSONObject(k);
                                if (combinationObject.getInt("id_product_attribute") == cartObject.getInt("idpa")) {
                                    priceRaw = priceRaw + combinationObject.getInt("price_impact");
                                }
                            }
                        }
                        // The ActivityOrderReview values are refreshed only inside a product
                        // match, so with an empty cart or no matching product they keep their
                        // previous values while the total label below shows 0.
                        totalPriceCart = totalPriceCart + (priceRaw * cartObject.getInt("qty"));
                        ActivityOrderReview.totalPrice = G.df.format(totalPriceCart) + " " + sign;
                        ActivityOrderReview.totalPriceRaw = totalPriceCart;
                        ActivityOrderReview.rowNumber = numCartRows + 1 + " مورد";
                    }
                }
            }
            txtCartReviewTotal.setText(G.df.format(totalPriceCart) + " " + sign);
            // Same empty-cart handling as ShowCartReview, reached here when the last row is
            // removed.
            if (jsonArrayCartRows.length() == 0) {
                btnSubmitCartReview.setClickable(false);
                btnSubmitCartReview.setBackgroundColor(Color.parseColor("#595959"));
                txtCartReviewNoResult.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads customers, categories, products, main params and server time. The four static result
     * strings are cleared first because the poll below treats a non-empty string as a finished
     * download. On success the new data replaces the stored copies and the cart is reconciled by
     * remakeCart before ShowCartReview redraws it.
     */
    public void refreshProductData() {
        ActivitySelectCustomer.customersData = "";
        ActivitySelectProducts.categoriesData = "";
        ActivitySelectProducts.productsData = "";
        ActivityMain.mainParamData = "";
        // Without a connection only an error dialog of type 0 is shown and the cleared strings
        // stay empty.
        if (!DetectConnection.checkInternetConnection(G.context)) {
            showCartReviewDialog(0, "اتصال اینترنت برقرار نیست (برای بروزرسانی اطلاعات لازم است تا به اینترنت متصل باشید).");
        } else {
            int idCurrency = G.idCurrency;
            int idCountry = G.idCountry;
            int personType = preferences.getInt("person_type", 0);
            int idEmployee = preferences.getInt("id_employee", 0);
            // Only person type 1 sends its employee id; any other type requests customers with
            // employee id 0.
            if (personType != 1) {
                idEmployee = 0;
            }
            // The tasks are started together and may finish in any order; the poll waits on the
            // customer, category, product and main-param strings, not on the server time.
            AsyncTaskGetServerTime asyncGetServerTime = new AsyncTaskGetServerTime(G.urlAddress + "/webservice/get_time.php", "time_1.4.5");
            asyncGetServerTime.execute();
            AsyncTaskGetCustomers asyncGetCustomers = new AsyncTaskGetCustomers(G.urlAddress + "/webservice/get_customers.php", "customers_list_1.4.5", idEmployee);
            asyncGetCustomers.execute();
            AsyncTaskGetCats asyncTaskGetCats = new AsyncTaskGetCats(G.urlAddress + "/webservice/get_cats.php", "cats_list_1.4.5");
            asyncTaskGetCats.execute();
            AsyncTaskGetProducts asyncTaskGetProducts = new AsyncTaskGetProducts(G.urlAddress + "/webservice/get_products.php", "products_list_1.4.5");
            asyncTaskGetProducts.execute();
            AsyncTaskGetMainParams asyncTaskGetMainParams = new AsyncTaskGetMainParams(G.urlAddress + "/webservice/get_main_params.php", "main_params_1.4.7", G.shopVer, idCurrency, idCountry);
            asyncTaskGetMainParams.execute();
            // Not cancelable by back or outside touch, so the user waits until the poll succeeds,
            // fails or times out.
            final ProgressDialog dialog = new ProgressDialog(ActivityCartReview.getInstance());
            dialog.setMessage("لطفا منتظر بمانید...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            asyncTaskCounter = 0;
            final Timer timer = new Timer();
            // Ticks start after 1 ms and repeat every 1000 ms on a timer thread; each tick moves
            // to the UI thread because it touches views, dialogs and preferences.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The non-short-circuit & still evaluates all four checks; the block
                            // runs only when every download string is non-empty.
                            if (!ActivitySelectCustomer.customersData.equals("") & !ActivitySelectProducts.categoriesData.equals("") & !ActivitySelectProducts.productsData.equals("") & !ActivityMain.mainParamData.equals("")) {
                                try {
                                    JSONObject mainParamObject = new JSONObject(ActivityMain.mainParamData);
                                    // result 1 means the server accepted the request; any other
                                    // value comes with a message shown in a dialog.
                                    if (mainParamObject.getInt("result") == 1) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        // The stored time is whatever ActivityMain.serverTime
                                        // holds at this tick, since its task is not part of the
                                        // completion check.
                                        editor.putString("date&time", ActivityMain.serverTime);
                                        editor.putString("customers_data", ActivitySelectCustomer.customersData);
                                        editor.putString("categories_data", ActivitySelectProducts.categoriesData);
                                        editor.putString("products_data", ActivitySelectProducts.productsData);
                                        editor.putString("main_params_data", ActivityMain.mainParamData);
                                        editor.commit();
                                        // remakeCart reads the new products and customers and
                                        // rewrites "cartData"; its result is [customer active,
                                        // customer group, deleted row count].
                                        JSONArray remakeCartResult = remakeCart(ActivitySelectProducts.productsData);
                                        if (remakeCartResult.getBoolean(0)) {
                                            // The customer's current group is saved before
                                            // ShowCartReview so selectPrice picks that group's
                                            // specific prices.
                                            editor.putInt("idCustomerGroup", remakeCartResult.getInt(1));
                                            editor.commit();
                                            ShowCartReview();
                                            int deletedRows = remakeCartResult.getInt(2);
                                            if (deletedRows > 0) {
                                                G.showConfirmDialog(ActivityCartReview.this, 1, "از سبد خرید قبلی شما " + deletedRows + " کالا دیگر در فروشگاه موجود نیست و در نتیجه از سبد خرید حذف شد.");
                                            }
                                            G.showToast("بروزرسانی با موفقیت انجام شد.", 2);
                                        } else {
                                            // When the stored customer is not in the new list,
                                            // every saved customer, address, payment and
                                            // order-state choice is removed and submit is
                                            // disabled, but the cart itself is left as it was.
                                            G.showConfirmDialog(ActivityCartReview.this, 1, "مشتری انتخابی دیگر فعال نیست. لطفا مشتری سفارش را مجدد انتخاب کنید.");
                                            preferences.edit().remove("idCustomer").commit();
                                            preferences.edit().remove("idCustomerGroup").commit();
                                            preferences.edit().remove("fnameCustomer").commit();
                                            preferences.edit().remove("lnameCustomer").commit();
                                            preferences.edit().remove("mobileCustomer").commit();
                                            preferences.edit().remove("idAddress").commit();
                                            preferences.edit().remove("aliasAddress").commit();
                                            preferences.edit().remove("idPaymentMethodOption").commit();
                                            preferences.edit().remove("idOrderState").commit();
                                            editor.commit();
                                            btnSubmitCartReview.setClickable(false);
                                            btnSubmitCartReview.setBackgroundColor(Color.parseColor("#595959"));
                                            ShowCartReview();
                                        }
                                        dialog.cancel();
                                    } else {
                                        dialog.cancel();
                                        // Clearing the strings keeps a later refresh from treating
                                        // this rejected data as already downloaded.
                                        ActivitySelectCustomer.customersData = "";
                                        ActivitySelectProducts.categoriesData = "";
                                        ActivitySelectProducts.productsData = "";
                                        ActivityMain.mainParamData = "";
                                        if (mainParamObject.getString("message").equals("UPDATE")) {
                                            // The message UPDATE gets dialog type 9 instead of the
                                            // plain error type 1.
                                            G.showConfirmDialog(ActivityCartReview.this, 9, mainParamObject.getString("message"));
                                        } else {
                                            G.showConfirmDialog(ActivityCartReview.this, 1, mainParamObject.getString("message"));
                                        }
                                    }
                                } catch (JSONException ex) {
                                    // Main params that are not the expected JSON end the refresh
                                    // with an error, and the next refresh downloads again.
                                    dialog.cancel();
                                    ActivityMain.mainParamData = "";
                                    G.showConfirmDialog(ActivityCartReview.this, 1, "امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.");
                                }
                                // After a completed refresh the counter is reset to 0 and then
                                // incremented below, so it ends at 1. With the timer cancelled, no
                                // later tick follows, and the next refresh starts it from 0.
                                timer.cancel();
                                asyncTaskCounter = 0;
                            }
                            asyncTaskCounter++;
                            // 30 ticks at one second is about 30 seconds; the tasks are then
                            // handed to G.TaskCanceler and the user gets an error dialog.
                            if (asyncTaskCounter == 30) {
                                taskCancelerTime = new G.TaskCanceler(asyncGetServerTime);
                                taskCancelerCustomers = new G.TaskCanceler(asyncGetCustomers);
                                taskCancelerCats = new G.TaskCanceler(asyncTaskGetCats);
                                taskCancelerProducts = new G.TaskCanceler(asyncTaskGetProducts);
                                taskCancelerParams = new G.TaskCanceler(asyncTaskGetMainParams);
                                G.showConfirmDialog(ActivityCartReview.this, 1, "امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.");
                                timer.cancel();
                                dialog.cancel();
                                asyncTaskCounter = 0;
                            }
                        }
                    });
                }
            }, 1, 1000);
        }
    }

    /**
     * Builds the custom confirm dialog with the app font. Type 1 asks whether to refresh and, on
     * yes, calls refreshProductData; any other type shows message as an error with only a confirm
     * button, which just closes it.
     */
    private void showCartReviewDialog(int type, String message) {
        Typeface typeface = Typeface.createFromAsset(G.context.getAssets(), "iransansweb.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCartReview.this);
        LayoutInflater inflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View myDialog = inflater.inflate(R.layout.custom_dialog_confirm, null);
        TextView txtConfirmDialogTitle = myDialog.findViewById(R.id.txtConfirmDialogTitle);
        TextView txtConfirmDialogDesc = myDialog.findViewById(R.id.txtConfirmDialogDesc);
        TextView txtConfirmDialogNo = myDialog.findViewById(R.id.txtConfirmDialogNo);
        TextView txtConfirmDialogYes = myDialog.findViewById(R.id.txtConfirmDialogYes);
        txtConfirmDialogTitle.setTypeface(typeface);
        txtConfirmDialogDesc.setTypeface(typeface);
        txtConfirmDialogNo.setTypeface(typeface);
        txtConfirmDialogYes.setTypeface(typeface);
        TypedValue typedValue = new TypedValue();
        // selectableItemBackground from the theme gives the two buttons the platform touch
        // feedback.
        G.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        txtConfirmDialogNo.setBackgroundResource(typedValue.resourceId);
        txtConfirmDialogYes.setBackgroundResource(typedValue.resourceId);
        if (type == 1) {
            txtConfirmDialogTitle.setText("بروزرسانی اطلاعات");
            txtConfirmDialogDesc.setText("آیا اطلاعات سفارش شامل لیست قیمت، موجودی و اطلاعات مشتری بروزرسانی شوند؟");
        } else {
            txtConfirmDialogTitle.setText("خطا");
            txtConfirmDialogDesc.setText(message);
            txtConfirmDialogNo.setVisibility(View.GONE);
            txtConfirmDialogYes.setText("تایید");
        }
        builder.setView(myDialog);
        final AlertDialog dialog = builder.create();
        dialog.show();
        txtConfirmDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();  // Closing dialog
            }
        });
        txtConfirmDialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    dialog.cancel(); // Closing dialog
                    refreshProductData();
                } else {
                    dialog.cancel(); // Closing dialog
                }
            }
        });
    }

    /**
     * Returns the unit price for a product. Without specific prices it is the list price.
     * Otherwise the list is scanned: an entry for group 0 sets the price, an entry for the
     * customer's group sets it and stops, and any other entry falls back to the list price only
     * while no group-0 entry has been seen. With entries [group 0: 90000, group 3: 80000], group 3
     * gets 80000 and group 5 gets 90000; with only [group 3: 80000], group 5 gets the list price.
     */
    private static int selectPrice(JSONObject productObject) throws JSONException {
        int thereIsSpecificPrice = 0, finalPrice = 0;
        if (productObject.getInt("has_specific_price") == 0) {
            finalPrice = productObject.getInt("price");
        } else {
            JSONArray jsonArraySpecificPrices = productObject.getJSONArray("specific_prices");
            // With no saved group the id stays 0, which can never match in the group branch
            // because entries with id_group 0 are handled first.
            int idCustomerGroup = 0;
            if (preferences.contains("idCustomerGroup")) {
                idCustomerGroup = preferences.getInt("idCustomerGroup", 0);
            }
            // An empty specific_prices array leaves the returned price at 0.
            for (int l = 0; l < jsonArraySpecificPrices.length(); l++) {
                JSONObject specificPriceObject = jsonArraySpecificPrices.getJSONObject(l);
                if (specificPriceObject.getInt("id_group") == 0) {
                    finalPrice = specificPriceObject.getInt("price");
                    thereIsSpecificPrice = 1;
                } else {
                    if (specificPriceObject.getInt("id_group") == idCustomerGroup) {
                        finalPrice = specificPriceObject.getInt("price");
                        break;
                    } else {
                        if (thereIsSpecificPrice == 0) {
                            finalPrice = productObject.getInt("price");
                        }
                    }
                }
            }
        }
        return finalPrice;
    }

    /**
     * Reconciles the stored cart with freshly downloaded products for the stored customer. If that
     * customer is in ActivitySelectCustomer.customersData, each row is kept only when its product
     * still has stock and, for products with attributes, its combination also has stock; kept rows
     * have qty cut to stock, the others are counted as deleted, and the result is committed to
     * "cartData". With an inactive customer the cart is untouched and the deleted count is 0.
     */
    private static JSONArray remakeCart(String newProductData) {
        try {
            JSONObject cartObject;
            JSONArray resultData = new JSONArray();
            JSONArray jsonArrayCustomers = new JSONArray(ActivitySelectCustomer.customersData);
            boolean isCustomerActive = false;
            int idCustomerGroup = 0;
            for (int i = 0; i < jsonArrayCustomers.length(); i++) {
                JSONObject customerObject = jsonArrayCustomers.getJSONObject(i);
                // The stored idCustomer defaults to 0 when absent; a match marks the customer
                // active and takes its id_group.
                if (customerObject.getInt("id") == preferences.getInt("idCustomer", 0)) {
                    idCustomerGroup = customerObject.getInt("id_group");
                    isCustomerActive = true;
                }
            }
            int numDeletedRow = 0;
            if (isCustomerActive) {
                boolean isProductExisted;
                JSONArray jsonArrayNewCartRows = new JSONArray(preferences.getString("cartData", "0"));
                JSONArray jsonArrayNewProducts = new JSONArray(newProductData);
                JSONArray jsonArrayFinalCart = new JSONArray();
                JSONArray jsonArrayExpiryProducts = new JSONArray();
                for (int i = 0; i < jsonArrayNewCartRows.length(); i++) {
                    isProductExisted = false;
                    int numberInStock = 0;
                    String productName = "";
                    cartObject = jsonArrayNewCartRows.getJSONObject(i);
                    for (int j = 0; j < jsonArrayNewProducts.length(); j++) {
                        JSONObject productObject = jsonArrayNewProducts.getJSONObject(j);
                        // A product with zero or negative quantity never matches, so its rows are
                        // dropped even if a combination shows stock.
                        if (productObject.getInt("id") == cartObject.getInt("idp") && productObject.getInt("quantity") > 0) {
                            if (productObject.getInt("has_attr") == 1) {
                                JSONArray jsonArrayCombinations = new JSONArray(productObject.getString("combinations"));
                                for (int k = 0; k < jsonArrayCombinations.length(); k++) {
                                    JSONObject combinationObject = jsonArrayCombinations.getJSONObject(k);
                                    // For attribute products the stock comes from the combination
                                    // matching idpa; cart qty 5 with combination quantity 3 keeps
                                    // the row at qty 3.
                                    if ((combinationObject.getInt("id_product_attribute") == cartObject.getInt("idpa")) && (combinationObject.getInt("quantity") > 0)) {
                                        isProductExisted = true;
                                        numberInStock = combinationObject.getInt("quantity");
                                    }
                                }
                            } else {
                                isProductExisted = true;
                                numberInStock = productObject.getInt("quantity");
                                productName = productObject.getString("name");
                                break;
                            }
                        }
                    }
                    if (isProductExisted) {
                        // A qty above the stock count is replaced by the stock count; a qty at or
                        // below it is kept unchanged.
                        if (cartObject.getInt("qty") > numberInStock) {
                            cartObject.remove("qty");
                            cartObject.put("qty", numberInStock);
                            jsonArrayFinalCart.put(cartObject);
                            jsonArrayExpiryProducts.put(productName);
                        } else {
                            jsonArrayFinalCart.put(cartObject);
                        }
                    } else {
                        numDeletedRow++;
                    }
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("cartData", String.valueOf(jsonArrayFinalCart));
                editor.commit();
            }
            resultData.put(0, isCustomerActive);
            resultData.put(1, idCustomerGroup);
            resultData.put(2, numDeletedRow);
            return resultData;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a label from attribute ids: each id is looked up in jsonArrayAttributes, its group in
     * jsonArrayAttributeGroups by itg_id, and the "group: attribute" parts are joined with " - ".
     * An id with no match adds an empty part but keeps the separator, so if 12 is Red in group
     * Color and 99 is unknown, [12, 99] gives "Color: Red - ". Both arrays must have been loaded
     * by ShowCartReview first.
     */
    private static String getAttributeFeatures(JSONArray jsonArrayAtt) throws JSONException {
        String temp = "";
        for (int i = 0; i < jsonArrayAtt.length(); i++) {
            int attId = jsonArrayAtt.getInt(i);
            if (i > 0) {
                temp = temp + " - ";
            }
            String feature = "";
            for (int j = 0; j < jsonArrayAttributes.length(); j++) {
                JSONObject attributeObject = jsonArrayAttributes.getJSONObject(j);
                if (attributeObject.getInt("id_attribute") == attId) {
                    String attributeName = attributeObject.getString("attribute_name");
                    int idAttributeGroup = attributeObject.getInt("id_attribute_group");
                    for (int k = 0; k < jsonArrayAttributeGroups.length(); k++) {
                        JSONObject attributeGroupObject = jsonArrayAttributeGroups.getJSONObject(k);
                        if (attributeGroupObject.getInt("itg_id") == idAttributeGroup) {
                            feature = attributeGroupObject.getString("itg_name") + ": " + attributeName;
                        }
                    }
                }
            }
            temp = temp + feature;
        }
        return temp;
    }
}
