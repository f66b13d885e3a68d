/*
 * Shows the final summary of an order whose customer, address, cart, payment option and state were
 * saved by earlier screens in the default SharedPreferences, then sends it to the server. onCreate
 * reads those keys, closes the screen if a required one is missing, and looks up the state name in
 * the cached "main_params_data" JSON. The submit button runs checkParams, starts AsyncTaskAddOrder
 * and then polls the static addOrderData once a second on the UI thread until it becomes non-empty
 * or 30 ticks pass. A reply with a non-zero result clears the stored selections and opens
 * ActivityOrderResult. Any other reply is shown in dialogs. The static totalPrice, totalPriceRaw
 * and rowNumber are only read here, so they must be set before this screen opens.
 */
package com.example.allania;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.allania.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrderReview extends AppCompatActivity
{
    /**
     * Static and reassigned in onCreate and clearData. checkParams reads it again on each submit
     * to confirm the keys are still present.
     */
    public static SharedPreferences preferences;
    /**
     * An empty string means no reply has arrived yet. The poller parses the first non-empty value
     * as the JSON reply. It is public and static, so it can be written without a reference to this
     * activity.
     */
    public static String addOrderData = "";

    /**
     * An id left at 0 means it is missing for employee, customer and address, and checkParams
     * rejects it. For the payment option, 0 is a real choice.
     */
    int orderEmployeeId = 0;
    int orderCustomerId = 0;
    int orderCustomerGroupId = 0;
    int orderAddressId = 0;
    int orderMethodOptionId = 0;
    int orderStateId = 0;

    String orderVisitorFirstName;
    String orderVisitorLastName;
    String orderCustomerFirstName;
    String orderCustomerLastName;
    String orderCustomerMobile;
    String orderCustomerAddress;
    String orderCartData;

    String orderPaymentMethodName;
    String orderStateName;
    /**
     * Shown as-is in the number field and never assigned in this class.
     */
    static String rowNumber = "";

    /**
     * totalPrice is the display text, which is passed on to the result screen. totalPriceRaw is
     * the numeric amount sent to the server.
     */
    static String totalPrice = "";
    static int totalPriceRaw;

    /**
     * Read from "person_type". A value of 1 hides the visitor card, and the value is also sent
     * with the order.
     */
    int personType;
    LinearLayout btnBack;
    LinearLayout btnAddNew;
    TextView txtOrderVisitor;
    TextView txtTitle;
    TextView txtOrderCustomerName;
    TextView txtOrderCustomerMobile;
    TextView txtOrderCustomerAddress;
    TextView txtOrderCustomerTotal;
    TextView txtOrderCustomerNumber;
    TextView txtOrderCustomerPaymentOption;
    TextView txtOrderCustomerOrderState;
    EditText edtOrderMessage;
    LinearLayout btnSubmitOrder;
    CardView cardViewVisitor;

    /**
     * Counts poll ticks for the current submit. It is reset to 0 when a reply is handled or the
     * wait times out.
     */
    private int asyncTaskCounter = 0;
    private G.TaskCanceler taskCanceler;
    /**
     * A new Timer is created for each submit. It is cancelled on reply, on timeout and in
     * onDestroy.
     */
    Timer timer;

    /**
     * Set by checkParams: 0 means every check passed, and 1 means a dialog was already shown.
     */
    int hasError = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_review);

        // The same default preferences file is used here for reading and in clearData for
        // removing.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);

        btnBack = findViewById(R.id.btnBack);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("بررسی نهایی سفارش");

        btnAddNew = findViewById(R.id.btnAddNew);
        // The add-new button in the shared header layout has no use on this screen.
        btnAddNew.setVisibility(View.GONE);

        txtOrderVisitor = findViewById(R.id.txtOrderVisitor);
        txtOrderCustomerName = findViewById(R.id.txtOrderCustomerName);
        txtOrderCustomerMobile = findViewById(R.id.txtOrderCustomerMobile);
        txtOrderCustomerAddress = findViewById(R.id.txtOrderCustomerAddress);
        txtOrderCustomerTotal = findViewById(R.id.txtOrderCustomerTotal);
        txtOrderCustomerNumber = findViewById(R.id.txtOrderCustomerNumber);
        txtOrderCustomerPaymentOption = findViewById(R.id.txtOrderCustomerPaymentOption);
        txtOrderCustomerOrderState = findViewById(R.id.txtOrderCustomerOrderState);

        cardViewVisitor = findViewById(R.id.cardViewVisitor);
        edtOrderMessage = findViewById(R.id.edtOrderMessage);
        btnSubmitOrder = findViewById(R.id.btnSubmitOrder);

        // Twelve keys are required. idCustomerGroup, mobileCustomer and person_type are optional
        // and fall back to 0 or "". finish() does not end onCreate, so the click listeners below
        // are still attached.
        if (!preferences.contains("id_employee") ||
            !preferences.contains("first_name") ||
            !preferences.contains("last_name") ||
            !preferences.contains("idCustomer") ||
            !preferences.contains("fnameCustomer") ||
            !preferences.contains("lnameCustomer") ||
            !preferences.contains("idAddress") ||
            !preferences.contains("aliasAddress") ||
            !preferences.contains("idPaymentMethodOption") ||
            !preferences.contains("idOrderState") ||
            !preferences.contains("cartData") ||
            !preferences.contains("main_params_data"))
        {
            G.showToast("خطایی رخ داده، از حساب کاربری خارج شده و مجدد وارد شوید",0);
            finish();
        }
        else
        {
            orderEmployeeId = preferences.getInt("id_employee",0);
            orderVisitorFirstName = preferences.getString("first_name","");
            orderVisitorLastName = preferences.getString("last_name","");
            orderCustomerId = preferences.getInt("idCustomer",0);
            orderCustomerGroupId = preferences.getInt("idCustomerGroup",0);
            orderCustomerFirstName = preferences.getString("fnameCustomer","");
            orderCustomerLastName = preferences.getString("lnameCustomer","");
            orderCustomerMobile = preferences.getString("mobileCustomer","");
            orderAddressId = preferences.getInt("idAddress",0);
            orderCustomerAddress = preferences.getString("aliasAddress","");
            orderCartData = preferences.getString("cartData","");
            orderMethodOptionId = preferences.getInt("idPaymentMethodOption",0);
            orderStateId = preferences.getInt("idOrderState",0);
            personType = preferences.getInt("person_type",0);

            // Any person type other than 1, including the default 0, shows the visitor card.
            if (personType == 1)
                cardViewVisitor.setVisibility(View.GONE);
            else
                cardViewVisitor.setVisibility(View.VISIBLE);

            txtOrderVisitor.setText("بازاریاب : " + orderVisitorFirstName + " " + orderVisitorLastName);
            txtOrderCustomerName.setText("نام : " + orderCustomerFirstName + " " + orderCustomerLastName);
            txtOrderCustomerMobile.setText("موبایل : " + orderCustomerMobile);
            txtOrderCustomerAddress.setText("آدرس انتخابی : " + orderCustomerAddress);
            // These static strings show whatever another screen last stored in them.
            txtOrderCustomerTotal.setText(totalPrice);
            txtOrderCustomerNumber.setText(rowNumber);

            // Only option id 0 gets the first label. Any other id, for example 2, gets the second.
            if (orderMethodOptionId == 0)
                orderPaymentMethodName = "فیش بانکی";
            else
                orderPaymentMethodName = "چک";

            try
            {
                JSONObject mainParamsDataObj = new JSONObject(preferences.getString("main_params_data",""));

                JSONArray statesArray = mainParamsDataObj.getJSONArray("states");

                // The loop scans every state, so if two entries share an id the last one wins. If
                // there is no match or the JSON fails to parse, orderStateName stays null.
                for (int i = 0; i < statesArray.length(); i++)
                {
                    JSONObject stateObj = statesArray.getJSONObject(i);

                    if (stateObj.getInt("id_state") == orderStateId)
                        orderStateName = stateObj.getString("name_state");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            txtOrderCustomerPaymentOption.setText("روش پرداخت : " + orderPaymentMethodName);
            txtOrderCustomerOrderState.setText(orderStateName);
        }

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        btnSubmitOrder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Validation runs on every tap, so a failure on one tap doesn't block a later
                // retry.
                checkParams();

                if (hasError == 0)
                {
                    // Without a connection, no task or timer is started and the tap only shows a
                    // dialog.
                    if (!DetectConnection.checkInternetConnection(ActivityOrderReview.this))
                        G.showConfirmDialog(ActivityOrderReview.this, 1, "اتصال اینترنت برقرار نیست (برای ثبت سفارش لازم است تا به اینترنت متصل باشید).");
                    else
                    {
                        // Cleared before each request so a reply from an earlier submit can't be
                        // read as this one's.
                        addOrderData = "";

                        int idShop = G.idShop;
                        int idShopGroup = G.idShopGroup;
                        int idLang = G.idLang;
                        int idCarrier = G.idCarrier;
                        String addOrderDesc = edtOrderMessage.getText().toString().trim();

                        final AsyncTaskAddOrder asyncTaskAddOrder;
                        // The numeric totalPriceRaw is sent, not the formatted totalPrice. The
                        // order message is trimmed first, so text that is only spaces is sent as
                        // empty.
                        asyncTaskAddOrder = new AsyncTaskAddOrder(G.urlAddress + "/webservice/add_order.php",
                                "add_order_1.4.7", idShop, idShopGroup, idLang, idCarrier, orderStateId, orderMethodOptionId,
                                orderEmployeeId, orderCustomerId, orderCustomerGroupId, orderAddressId, orderCartData, totalPriceRaw, addOrderDesc, G.shopVer,personType);
                        asyncTaskAddOrder.execute();

                        // The dialog can't be dismissed by the user. It closes only when the
                        // poller gets a reply or times out.
                        final ProgressDialog pd = new ProgressDialog(ActivityOrderReview.this);
                        pd.setMessage("لطفا منتظر بمانید...");
                        pd.setCanceledOnTouchOutside(false);
                        pd.setCancelable(false);
                        pd.show();

                        timer = new Timer();
                        // The first tick runs after 1 ms and then every 1000 ms on the Timer's own
                        // thread. That is why dialogs and activity starts are posted through
                        // runOnUiThread.
                        timer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (!addOrderData.equals(""))
                                        {
                                            // These defaults apply when parsing stops early. A
                                            // reply that isn't valid JSON leaves result 0 and desc
                                            // "", which leads to the generic error dialog.
                                            int result = 0;
                                            String desc = "";
                                            String date = "";
                                            JSONArray errorIds = null;

                                            try
                                            {
                                                JSONObject addOrderDataObj = new JSONObject(addOrderData);

                                                result = addOrderDataObj.getInt("result");
                                                desc = addOrderDataObj.getString("desc");
                                                date = addOrderDataObj.getString("date");
                                                errorIds = addOrderDataObj.getJSONArray("error_ids");
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }

                                            // Cancelling the timer before acting ensures each
                                            // reply is handled once and no later tick shows a
                                            // second dialog.
                                            pd.cancel();
                                            timer.cancel();
                                            asyncTaskCounter = 0;

                                            // Only a result of exactly 0 counts as failure. Any
                                            // other integer takes the success branch.
                                            if (result == 0)//error or warning
                                            {
                                                if (desc.equals(""))//error
                                                    G.showConfirmDialog(ActivityOrderReview.this, 1, "خطایی نامشخص اتفاق افتاده است.");
                                                else if (desc.equals("qty_error"))//warning
                                                {
                                                    // One dialog is shown per product id in error_ids.
                                                    // For example, three ids in the reply open three
                                                    // dialogs.
                                                    for (int i = 0; i < errorIds.length(); i++)
                                                    {
                                                        try
                                                        {
                                                            G.showConfirmDialog(ActivityOrderReview.this, 1, "کالای (" + errorIds.getString(i) + ") دیگر با این مقدار موجود نیست، مقدار آن را اصلاح کنید.");
                                                        }
                                                        catch (JSONException e1)
                                                        {
                                                            e1.printStackTrace();
                                                        }
                                                    }
                                                }
                                                else if (desc.equals("UPDATE"))
                                                    G.showConfirmDialog(ActivityOrderReview.this, 9, desc);
                                                else
                                                    G.showConfirmDialog(ActivityOrderReview.this, 1, desc);
                                            }
                                            else//success
                                            {
                                                clearData();//کلیه مواردی که در مراحل قبل انتخاب شده اند را پاک می کند

                                                // On success, desc holds the order reference shown
                                                // on the result screen. The customer name and total
                                                // come from this screen's values, not from the
                                                // reply.
                                                Intent intent = new Intent(G.context, ActivityOrderResult.class);//صفحه خلاصه سفارش جاری
                                                intent.putExtra("orderReference", desc);
                                                intent.putExtra("orderDate", date);
                                                intent.putExtra("orderName", orderCustomerFirstName + " " +orderCustomerLastName);
                                                intent.putExtra("orderTotal", totalPrice);
                                                startActivity(intent);
                                            }
                                        }

                                        // The counter increases on every tick, whether or not a
                                        // reply arrived.
                                        asyncTaskCounter++;

                                        // The first tick runs at 1 ms, so the thirtieth runs about
                                        // 29 seconds after submit. That is how long the user waits
                                        // before the failure dialog.
                                        if (asyncTaskCounter == 30)//no response after 30 ticks
                                        {
                                            // Run only after a timeout, so a task still running
                                            // is cancelled.
                                            taskCanceler = new G.TaskCanceler(asyncTaskAddOrder);
                                            taskCanceler.run();
                                            // The timer and dialog stop here as well, so after a
                                            // timeout no later tick can handle a reply.
                                            timer.cancel();
                                            pd.cancel();
                                            asyncTaskCounter = 0;

                                            G.showConfirmDialog(ActivityOrderReview.this, 1, "امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.");
                                        }
                                    }
                                });
                            }
                        }, 1 , 1000);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A request still polling stops with the screen, so no tick acts on it once it is gone.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The slide-out animation applies to this screen closing, as set up by
        // super.onBackPressed.
        overridePendingTransition(R.anim.no_effect, R.anim.slide_out_left);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so at most one dialog appears
     * per tap. Order state and payment option are checked only for presence, because 0 is a valid
     * payment option.
     */
    public void checkParams()
    {
        hasError = 0;

        if (!preferences.contains("id_employee") || orderEmployeeId == 0)
        {
            G.showConfirmDialog(this, 1, "خطایی اتفاق افتاده است، از حساب کاربری خارج شده و مجدد وارد شوید (employee id is null)");
            hasError = 1;
        }
        else if (!preferences.contains("idCustomer") || orderCustomerId == 0)
        {
            G.showConfirmDialog(this, 1, "خطایی اتفاق افتاده است، از حساب کاربری خارج شده و مجدد وارد شوید (customer id is null)");
            hasError = 1;
        }
        else if (!preferences.contains("idAddress") || orderAddressId == 0)
        {
            G.showConfirmDialog(this, 1, "خطایی اتفاق افتاده است، از حساب کاربری خارج شده و مجدد وارد شوید (address id is null)");
            hasError = 1;
        }
        else if (!preferences.contains("idOrderState") || !preferences.contains("idPaymentMethodOption"))
        {
            G.showConfirmDialog(this, 1, "خطایی اتفاق افتاده است، از حساب کاربری خارج شده و مجدد وارد شوید (payment id is null)");
            hasError = 1;
        }
        else if (!preferences.contains("cartData") || orderCartData.equals(""))
        {
            G.showConfirmDialog(this, 1, "خطایی اتفاق افتاده است، از حساب کاربری خارج شده و مجدد وارد شوید (cart data is null)");
            hasError = 1;
        }
    }

    /**
     * Removes the stored selections so the next order starts from an empty customer, cart,
     * address, payment and state. Each remove commits at once. It also drops cached product,
     * category and order lists from both preferences and the static fields of the screens that use
     * them.
     */
    private void clearData()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        SharedPreferences.Editor editor = preferences.edit();

        //حذف مشتری انتخاب شده
        preferences.edit().remove("idCustomer").commit();
        preferences.edit().remove("fnameCustomer").commit();
        preferences.edit().remove("lnameCustomer").commit();
        preferences.edit().remove("mobileCustomer").commit();

        //حذف اقلام انتخاب شده (سبد خرید)
        preferences.edit().remove("cartData").commit();

        //حذف آدرس انتخاب شده
        preferences.edit().remove("idAddress").commit();
        preferences.edit().remove("aliasAddress").commit();

        //حذف روش پرداخت انتخاب شده
        preferences.edit().remove("idPaymentMethodOption").commit();

        //حذف وضعیت سفارش انتخاب شده
        preferences.edit().remove("idOrderState").commit();

        preferences.edit().remove("products_data").commit();//for ActivitySelectProducts
        preferences.edit().remove("categories_data").commit();//for ActivitySelectProducts

        ActivitySelectProducts.productsData = "";//for ActivitySelectProducts
        ActivitySelectProducts.categoriesData = "";//for ActivitySelectProducts

        // Removing the stored "date&time" together with the cached lists means ActivityMain no
        // longer has a last-update time for them.
        preferences.edit().remove("date&time").commit();//for ActivityMain

        preferences.edit().remove("orders_data").commit();//for ActivityOrdersList
        ActivityOrdersList.ordersData = "";

        // This writes directly to a static view in ActivityMain, so ActivityMain must have set
        // txtLastUpdate before an order is placed.
        ActivityMain.txtLastUpdate.setText("نیازمند بروزرسانی با سایت");//for ActivityMain

        editor.commit();
    }
}
