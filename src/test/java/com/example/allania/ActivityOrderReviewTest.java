/*
 * Tests the final order review and its submit. Each test seeds preferences and the review's static
 * totals as the earlier order screens leave them, builds ActivityOrderReview, and presses submit.
 * A successful submit must start the result screen and clear the cart, the choices and the cached
 * order data. The test then builds ActivityOrderResult from that intent and runs the orders and
 * products downloads again to read the saved order back. A line above stock must instead end on a
 * dialog naming the product, with the cart kept.
 */
package com.example.allania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allania.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Order review, submit to the stand-in, result screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOrderReviewTest {
    @Rule public ShopServer server = new ShopServer();

    /**
     * The review reads and writes these statics, and they outlive a test, so each is reset to its
     * empty value afterwards.
     */
    @After
    public void resetStatics() {
        ActivityMain.txtLastUpdate = null;
        ActivityMain.mainParamData = "";
        ActivityOrdersList.ordersData = "";
        ActivityOrderReview.addOrderData = "";
        ActivityOrderReview.totalPrice = "";
        ActivityOrderReview.totalPriceRaw = 0;
        ActivityOrderReview.rowNumber = "";
        ActivitySelectProducts.productsData = "";
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(G.context);
    }

    /** The state the order screens and the cart review leave for customer 11, address 21, and the dashboard open. */
    private static ActivityOrderReview openReview(String cart, int stateId, String total, int totalRaw, String rows) {
        prefs().edit().putInt("idCustomer", 11).putInt("idCustomerGroup", 3).putString("fnameCustomer", "علی").putString("lnameCustomer", "رضایی")
                .putString("mobileCustomer", "09121234567").putInt("idAddress", 21).putString("aliasAddress", "خانه")
                .putInt("idPaymentMethodOption", 1).putInt("idOrderState", stateId).putString("cartData", cart)
                .putString("orders_data", "[]").commit();
        // Orders are cached as an empty list both in preferences and in the static field, so the
        // test can see the submit clear both.
        ActivityOrdersList.ordersData = "[]";
        ActivityOrderReview.totalPrice = total;
        ActivityOrderReview.totalPriceRaw = totalRaw;
        ActivityOrderReview.rowNumber = rows;
        // The submit writes its text into ActivityMain.txtLastUpdate, so a detached TextView is
        // supplied for it.
        ActivityMain.txtLastUpdate = new TextView(G.context);
        return Robolectric.buildActivity(ActivityOrderReview.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void reviewSubmitsOrderAndShowsResult() throws Exception {
        ShopServer.signIn(0, 1, 0, "maryam@shop.example", "مریم", "احمدی");
        ShopServer.loadOrderData(0);
        // Marketer 1 orders two lines for customer 11 with payment option 1 and order state 2. The
        // totals and row count on screen come straight from the statics set in openReview.
        ActivityOrderReview review = openReview("[{\"idp\":1,\"idpa\":0,\"qty\":2,\"message\":\"\"},{\"idp\":3,\"idpa\":32,\"qty\":1,\"message\":\"\"}]",
                2, "300,000 تومان", 300000, "2 مورد");
        View root = review.getWindow().getDecorView();
        assertEquals("بررسی نهایی سفارش", text(root, R.id.txtTitle));
        assertEquals(View.VISIBLE, review.findViewById(R.id.cardViewVisitor).getVisibility());
        assertEquals("بازاریاب : مریم احمدی", text(root, R.id.txtOrderVisitor));
        assertEquals("نام : علی رضایی", text(root, R.id.txtOrderCustomerName));
        assertEquals("موبایل : 09121234567", text(root, R.id.txtOrderCustomerMobile));
        assertEquals("آدرس انتخابی : خانه", text(root, R.id.txtOrderCustomerAddress));
        assertEquals("2 مورد", text(root, R.id.txtOrderCustomerNumber));
        assertEquals("300,000 تومان", text(root, R.id.txtOrderCustomerTotal));
        assertEquals("روش پرداخت : چک", text(root, R.id.txtOrderCustomerPaymentOption));
        assertEquals("پرداخت پذیرفته شد", text(root, R.id.txtOrderCustomerOrderState));

        ((EditText) review.findViewById(R.id.edtOrderMessage)).setText("تحویل صبح");
        review.findViewById(R.id.btnSubmitOrder).performClick();
        // The submit runs in the background, so the test polls with peek, which leaves the intent
        // in place for the read below.
        ShopServer.waitFor(() -> shadowOf(review).peekNextStartedActivity() != null);
        Intent started = shadowOf(review).getNextStartedActivity();
        assertEquals(ActivityOrderResult.class.getName(), started.getComponent().getClassName());

        // The cart, the choices and the cached order data are cleared.
        for (String key : new String[] {"cartData", "idCustomer", "idAddress", "idOrderState", "idPaymentMethodOption", "orders_data", "products_data", "date&time"})
            assertFalse(key, prefs().contains(key));
        assertEquals("", ActivityOrdersList.ordersData);
        // The dashboard label is rewritten to ask for a resync, since the cached order data has
        // been removed.
        assertEquals("نیازمند بروزرسانی با سایت", ActivityMain.txtLastUpdate.getText().toString());

        ActivityOrderResult result = Robolectric.buildActivity(ActivityOrderResult.class, started).setup().get();
        View resultRoot = result.getWindow().getDecorView();
        String reference = text(resultRoot, R.id.txtOrderResultReference);
        // The reference is nine capital letters, and the date follows year/month/day hour:minute.
        assertTrue(reference, reference.matches("[A-Z]{9}"));
        assertTrue(text(resultRoot, R.id.txtOrderResultDate).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals("علی رضایی", text(resultRoot, R.id.txtOrderResultName));
        assertEquals("300,000 تومان", text(resultRoot, R.id.txtOrderResultTotal));

        // The stand-in saved it: first in the next orders download, and its stock lowered.
        new AsyncTaskGetOrders(G.urlAddress + "/webservice/get_orders.php", "orders_list_1.4.5", 1, 0).doInBackground(null);
        JSONObject order = new JSONArray(ActivityOrdersList.ordersData).getJSONObject(0);
        assertEquals(reference, order.getString("reference"));
        assertEquals(300000, order.getInt("total"));
        assertEquals(2, order.getJSONArray("cart").length());
        // The same direct call is made for products, so the quantities are read as they stand
        // after the order.
        new AsyncTaskGetProducts(G.urlAddress + "/webservice/get_products.php", "products_list_1.4.5").doInBackground(null);
        JSONArray products = new JSONArray(ActivitySelectProducts.productsData);
        assertEquals(18, products.getJSONObject(0).getInt("quantity"));
        assertEquals(8, products.getJSONObject(2).getInt("quantity"));

        result.findViewById(R.id.btnOrderResultClose).performClick();
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes returning home finish the order screens stacked above the
        // dashboard.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void lineAboveStockNamesTheProductAndKeepsTheCart() {
        // User 11 orders for itself with group 3, after ShopServer.loadOrderData(11) has cached
        // the data for that user.
        ShopServer.signIn(1, 11, 3, "ali@shop.example", "علی", "رضایی");
        ShopServer.loadOrderData(11);
        ActivityOrderReview review = openReview("[{\"idp\":2,\"idpa\":0,\"qty\":1,\"message\":\"\"},{\"idp\":4,\"idpa\":42,\"qty\":2,\"message\":\"\"}]",
                10, "951,000 تومان", 951000, "2 مورد");
        // A customer ordering for itself sees no marketer card.
        assertEquals(View.GONE, review.findViewById(R.id.cardViewVisitor).getVisibility());

        review.findViewById(R.id.btnSubmitOrder).performClick();
        // The stock check answers in the background, so the test polls until a dialog with a
        // description view exists. The null check covers the time before any dialog has been
        // shown.
        ShopServer.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.txtConfirmDialogDesc) != null;
        });
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirmDialogDesc)).getText().toString();
        assertEquals("کالای (4) دیگر با این مقدار موجود نیست، مقدار آن را اصلاح کنید.", message);
        // Nothing is cleared and no screen starts, so the quantity can be fixed and the order
        // submitted again.
        assertTrue(prefs().contains("cartData"));
        assertTrue(prefs().contains("idCustomer"));
        assertEquals(null, shadowOf(review).peekNextStartedActivity());
    }
}
