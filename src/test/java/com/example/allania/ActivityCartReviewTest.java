/*
 * Drives the cart review screen under Robolectric with the ShopServer rule in place. Each test
 * seeds shared preferences with a customer and a JSON cart, builds the activity, then reads the
 * rendered lines, totals, toasts and preferences. The setup signs in a marketer and caches order
 * data first, so the screen has products in preferences before any refresh. The refresh helper
 * walks the toolbar's confirm dialog and the progress dialog. Tests then check what a refresh
 * rewrites, clears or drops.
 */
package com.example.allania;

import static com.example.allania.ActivitySelectProductsTest.row;
import static com.example.allania.ActivitySelectProductsTest.text;
import static com.example.allania.ActivitySelectProductsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityCartReviewTest {
    @Rule
    public ShopServer server = new ShopServer();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Registers Picasso's context provider under the app's authority before any screen is
        // built, because Robolectric does not start content providers by itself, so Picasso can
        // find a context if a screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.allania.com.squareup.picasso");
        prefs = PreferenceManager.getDefaultSharedPreferences(G.context);
        // Signs in marketer 1 and caches the order data, so products_data is already in
        // preferences when a test reads it before opening the screen.
        ShopServer.signIn(0, 1, 0, "maryam@shop.example", "مریم", "احمدی");
        ShopServer.loadOrderData(0);
    }

    /**
     * Writes the customer, its group, address 21 and the cart JSON with commit() so they are
     * stored before the activity reads them in setup(). The 100 ms idle then runs the work queued
     * on the main looper, so lines and totals are drawn before the test reads them.
     */
    private ActivityCartReview open(int idCustomer, int idGroup, String cart) {
        prefs.edit().putInt("idCustomer", idCustomer).putInt("idCustomerGroup", idGroup).putString("fnameCustomer", "علی")
                .putString("lnameCustomer", "رضایی").putInt("idAddress", 21).putString("cartData", cart).commit();
        ActivityCartReview activity = Robolectric.buildActivity(ActivityCartReview.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** Refresh from the toolbar button, confirmed; waits until the progress dialog closes and returns the dialog shown then. */
    private Dialog refresh(ActivityCartReview a) {
        a.findViewById(R.id.btnAddNew).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("بروزرسانی اطلاعات", text(confirm.getWindow().getDecorView(), R.id.txtConfirmDialogTitle));
        confirm.findViewById(R.id.txtConfirmDialogYes).performClick();
        // Right after Yes, the newest dialog is the progress dialog. Holding on to it lets waitFor
        // poll until the background refresh dismisses it, and only after that is the newest dialog
        // the result.
        Dialog progress = ShadowDialog.getLatestDialog();
        ShopServer.waitFor(() -> !progress.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsLinesWithGroupPricesAndImpactsEditsAndDeletes() throws Exception {
        ActivityCartReview a = open(12, 4, "[{\"idp\":2,\"idpa\":0,\"qty\":3,\"message\":\"\"},{\"idp\":3,\"idpa\":34,\"qty\":1,\"message\":\"\"}]");
        assertEquals("بررسی نهایی سبد خرید", text(a, R.id.txtTitle));
        assertEquals("2 مورد", text(a, R.id.txtCartReviewNumber));
        assertEquals("225,000 تومان", text(a, R.id.txtCartReviewTotal));
        RecyclerView lines = a.findViewById(R.id.cartReviewRecycler);
        assertEquals("فی: 10,000 تومان", text(row(lines, 0), R.id.txtNavCartPrice));
        assertEquals("جمع: 30,000 تومان", text(row(lines, 0), R.id.txtNavCartTotal));
        assertEquals("رنگ: آبی - سایز: L", text(row(lines, 1), R.id.txtNavCartAttTitle));
        assertEquals("فی: 195,000 تومان", text(row(lines, 1), R.id.txtNavCartPrice));

        row(lines, 0).findViewById(R.id.txtNavCartEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnMinusCartDialog).performClick();
        ((EditText) dialog.findViewById(R.id.edtDescCartDialog)).setText("بسته‌ای");
        dialog.findViewById(R.id.btnSubmitCartDialog).performClick();
        assertEquals("کالا اصلاح شد!", toast());
        assertEquals("215,000 تومان", text(a, R.id.txtCartReviewTotal));
        assertEquals("تعداد: 2 عدد", text(row(lines, 0), R.id.txtNavCartQuantity));
        assertEquals("بسته‌ای", new JSONArray(prefs.getString("cartData", "")).getJSONObject(0).getString("message"));

        row(lines, 1).findViewById(R.id.txtNavCartDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirmDialogYes).performClick();
        assertEquals("از سبد خرید حذف شد!", toast());
        assertEquals("20,000 تومان", text(a, R.id.txtCartReviewTotal));
        assertEquals("1 مورد", text(a, R.id.txtCartReviewNumber));
        assertEquals(1, lines.getAdapter().getItemCount());

        a.findViewById(R.id.btnSubmitCartReview).performClick();
        assertEquals(ActivityOrderReview.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableMainParamsEndTheRefreshWithAnError() {
        // Saved before the failing refresh, to show that the error leaves the cached products as
        // they were.
        String products = prefs.getString("products_data", "");
        ActivityCartReview a = open(11, 3, "[{\"idp\":2,\"idpa\":0,\"qty\":1,\"message\":\"\"}]");
        // With ShopServer.answerEveryRequestWithTime() in effect, the refresh must end on the
        // try-later message instead of applying anything.
        ShopServer.answerEveryRequestWithTime();
        Dialog result = refresh(a);
        assertEquals("امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.", text(result.getWindow().getDecorView(), R.id.txtConfirmDialogDesc));
        assertEquals(products, prefs.getString("products_data", ""));
    }

    @Test
    public void refreshRecachesDataClearsAnUnlistedCustomerAndDropsSoldOutLines() throws Exception {
        String fresh = prefs.getString("products_data", "");
        // Renames one product in the cache, so the row title shows whether a refresh replaced
        // products_data with the server copy.
        prefs.edit().putString("products_data", fresh.replace("خودکار آبی", "خودکار قدیمی")).commit();
        // Customer 99 is one the refresh does not find, and the product 5 line is the one the
        // second refresh drops.
        ActivityCartReview a = open(99, 4, "[{\"idp\":2,\"idpa\":0,\"qty\":2,\"message\":\"\"},{\"idp\":5,\"idpa\":0,\"qty\":1,\"message\":\"\"}]");
        RecyclerView lines = a.findViewById(R.id.cartReviewRecycler);
        assertEquals("خودکار قدیمی", text(row(lines, 0), R.id.txtNavCartTitle));

        // The first refresh recaches products and clears the unlisted customer's id, group and
        // address. It keeps both cart lines and leaves submit unclickable until a customer is
        // chosen again.
        Dialog result = refresh(a);
        assertEquals("مشتری انتخابی دیگر فعال نیست. لطفا مشتری سفارش را مجدد انتخاب کنید.", text(result.getWindow().getDecorView(), R.id.txtConfirmDialogDesc));
        assertFalse(prefs.contains("idCustomer") || prefs.contains("idCustomerGroup") || prefs.contains("idAddress"));
        assertEquals(fresh, prefs.getString("products_data", ""));
        assertEquals("خودکار آبی", text(row(lines, 0), R.id.txtNavCartTitle));
        assertEquals(2, lines.getAdapter().getItemCount());
        assertFalse(a.findViewById(R.id.btnSubmitCartReview).isClickable());

        prefs.edit().putInt("idCustomer", 11).putInt("idCustomerGroup", 4).commit();
        result = refresh(a);
        assertEquals("از سبد خرید قبلی شما 1 کالا دیگر در فروشگاه موجود نیست و در نتیجه از سبد خرید حذف شد.",
                text(result.getWindow().getDecorView(), R.id.txtConfirmDialogDesc));
        assertEquals("بروزرسانی با موفقیت انجام شد.", toast());
        assertEquals(3, prefs.getInt("idCustomerGroup", 0));
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("فی: 11,000 تومان", text(row(lines, 0), R.id.txtNavCartPrice));
        assertEquals("22,000 تومان", text(a, R.id.txtCartReviewTotal));
    }
}
