/*
 * Exercises the dashboard screen under Robolectric. Each test signs a person in through
 * ShopServer, builds ActivityMain, and checks the headers, the drawer menu, sign-out, the
 * back-press guard and the reload bar. The card buttons start background downloads of customers,
 * categories, products, main params or orders into shared preferences. Tests poll with
 * ShopServer.waitFor until the next screen starts or a result dialog appears, then read the cached
 * JSON. The activities' static caches are cleared around every test, so no test sees data an
 * earlier one left behind.
 */
package com.example.allania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.allania.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    @Rule
    public ShopServer server = new ShopServer();
    private SharedPreferences prefs;

    /**
     * Runs both before and after each test, because the activities keep downloaded data in static
     * fields that outlive a test. shopVer is put back to 1.7 because one test lowers it.
     */
    @Before
    @After
    public void reset() {
        ActivitySelectCustomer.customersData = "";
        ActivitySelectProducts.categoriesData = "";
        ActivitySelectProducts.productsData = "";
        ActivityOrdersList.ordersData = "";
        ActivityMain.mainParamData = "";
        ActivityMain.serverTime = null;
        G.shopVer = "1.7";
        prefs = PreferenceManager.getDefaultSharedPreferences(G.context);
    }

    private ActivityController<ActivityMain> dashboard(int personType, int id, String first, String last) {
        ShopServer.signIn(personType, id, personType == 0 ? 0 : 3, "user" + id + "@shop.example", first, last);
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    private ActivityMain marketer() {
        return dashboard(0, 1, "مریم", "احمدی").get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text of the view with id R.id.text inside the latest toast's view.
     */
    private static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    /**
     * Polls until the activity has started another one. The one-element array lets the lambda hand
     * back the intent it consumed, since a lambda can only capture effectively final locals and
     * getNextStartedActivity removes the intent it returns.
     */
    private static Intent started(Activity activity) {
        Intent[] intent = new Intent[1];
        ShopServer.waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void showsNameAndTitleByPersonType() {
        ActivityMain main = marketer();
        View root = main.getWindow().getDecorView();
        assertEquals(G.appName + " (نسخه بازاریاب)", text(root, R.id.txtTitle));
        assertEquals("مریم احمدی", text(root, R.id.dashName));
        assertEquals("مریم احمدی", text(root, R.id.txtUserName));
        assertEquals("نسخه نرم افزار   -   " + main.getString(R.string.app_version), text(root, R.id.txtVersion));
        // Nothing has been downloaded yet, so the reload bar stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.linearReload).getVisibility());

        // A type-1 person gets the user title, and the products reload button is labelled as the
        // product list.
        root = dashboard(1, 11, "علی", "رضایی").get().getWindow().getDecorView();
        assertEquals(G.appName + " (نسخه کاربر)", text(root, R.id.txtTitle));
        assertEquals("علی رضایی", text(root, R.id.dashName));
        assertEquals("لیست کالاها", text(root, R.id.btnReloadProducts));
    }

    /**
     * getView with a null convertView builds a fresh row without needing a layout pass. Clicking
     * by position runs the list's item listener, and the row's title is returned so the caller can
     * check which entry it hit.
     */
    private static String clickRow(ListView menu, int position) {
        View row = menu.getAdapter().getView(position, null, menu);
        menu.performItemClick(row, position, position);
        return text(row, R.id.txtTitleMenuList);
    }

    @Test
    public void drawerMenuOpensSettingsUpdateLinkAndAbout() {
        ActivityMain main = marketer();
        main.findViewById(R.id.imgtmenu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // drawing a frame runs the drawer's slide (nothing draws under Robolectric on its own)
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer)).isDrawerOpen(Gravity.RIGHT));
        ListView menu = main.findViewById(R.id.navigateListView);
        // Rows 0, 1 and 2 are settings, the update link to the apk under G.urlAddress, and an
        // about entry that only shows a toast.
        assertEquals("تنظیمات", clickRow(menu, 0));
        assertEquals(ActivitySettings.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
        assertEquals("بروزرسانی برنامه", clickRow(menu, 1));
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(G.urlAddress + "files/allania.apk", update.getDataString());
        assertEquals("درباره ما", clickRow(menu, 2));
        assertEquals("به زودی ...", toast());
    }

    @Test
    public void signOutFromCardAndFromDrawerClearsSessionAndOpensSignIn() {
        // Runs the same checks for the card's exit button and the drawer's. Preferences are seeded
        // again each round because the previous sign-out removed them.
        for (int button : new int[]{R.id.dashBtnExit, R.id.txtExit}) {
            prefs.edit().putInt("idCustomer", 11).putString("customers_data", "[]").commit();
            ActivityMain main = marketer();
            main.findViewById(button).performClick();
            for (String key : new String[]{"email_name", "id_employee", "person_type", "idCustomer", "customers_data"}) {
                assertFalse(key, prefs.contains(key));
            }
            assertEquals(ActivityUserSignIn.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
            assertEquals("از حساب کاربری خارج شدید", toast());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void reloadBarShowsLastUpdateOnceDataWasLoaded() {
        // Once order data is loaded, the marketer's bar shows, offering the products reload but
        // not the orders one, and it repeats the stored date&time.
        ShopServer.loadOrderData(0);
        ActivityMain main = marketer();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearReload).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnReloadProducts).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnReloadOrders).getVisibility());
        assertEquals("آخرین بروزرسانی: " + prefs.getString("date&time", ""), text(main.getWindow().getDecorView(), R.id.txtLastUpdate));
    }

    @Test
    public void firstBackPressOnlyWarns() {
        // Timing: the first press warns. After 2,100 ms of looper time the next press only warns
        // again, so the window has already run out. The third press follows at once and finishes
        // the activity.
        ActivityMain main = marketer();
        main.onBackPressed();
        assertEquals("برای خروج دکمه بازگشت رو دوباره بزنید", toast());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void addOrderCardDownloadsOrderDataThenOpensNewOrder() throws Exception {
        // User 11 has no cached order data, so the card shows a progress dialog and downloads
        // first. The cached customer list then holds only that customer, alongside 7 categories, 6
        // products and main params whose result is 1.
        ActivityMain main = dashboard(1, 11, "علی", "رضایی").get();
        main.findViewById(R.id.dashBtnAddOrder).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(ActivityAddOrder.class.getName(), screen(started(main)));
        assertFalse(progress.isShowing());
        JSONArray customers = new JSONArray(prefs.getString("customers_data", ""));
        assertEquals(1, customers.length());
        assertEquals(11, customers.getJSONObject(0).getInt("id"));
        assertEquals(7, new JSONArray(prefs.getString("categories_data", "")).length());
        assertEquals(6, new JSONArray(prefs.getString("products_data", "")).length());
        assertEquals(1, new JSONObject(prefs.getString("main_params_data", "")).getInt("result"));
        // date&time is stored as year/month/day hour:minute, a form such as 1403/02/10 10:00
        // matches.
        assertTrue(prefs.getString("date&time", "").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));

        // With the data now cached, a second press opens the order screen directly. No new dialog
        // is shown, so the latest dialog is still the old progress dialog.
        main.findViewById(R.id.dashBtnAddOrder).performClick();
        assertEquals(ActivityAddOrder.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    /**
     * Builds one cart line in the JSON shape kept in cartData: product id, attribute id, quantity
     * and an empty message.
     */
    private static JSONObject line(int idp, int idpa, int qty) throws Exception {
        return new JSONObject().put("idp", idp).put("idpa", idpa).put("qty", qty).put("message", "");
    }

    @Test
    public void reloadAsksThenDropsChosenCustomerAndRebuildsCartAgainstStock() throws Exception {
        ShopServer.loadOrderData(0);
        // Worked rebuild: 1/0 asks 25 and is cut to 20, 5/0 disappears, 2/0 keeps 3, 3/34 asks 9
        // and is cut to 4, and 3/33 disappears, giving "1/0x20 2/0x3 3/34x4 ".
        JSONArray cart = new JSONArray().put(line(1, 0, 25)).put(line(5, 0, 1)).put(line(2, 0, 3)).put(line(3, 34, 9)).put(line(3, 33, 1));
        prefs.edit().putString("cartData", String.valueOf(cart)).putInt("idCustomer", 11).putInt("idCustomerGroup", 3).putString("fnameCustomer", "علی")
                .putString("lnameCustomer", "رضایی").putString("mobileCustomer", "09121234567").putInt("idAddress", 21).putString("aliasAddress", "خانه")
                .putInt("idPaymentMethodOption", 1).putInt("idOrderState", 10).commit();
        ActivityMain main = marketer();

        main.findViewById(R.id.btnReloadProducts).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.getWindow().getDecorView(), R.id.txtConfirmDialogDesc).startsWith("برخی اطلاعات سفارش موجود"));
        // Declining leaves everything as it was: the dialog closes, the chosen customer stays and
        // no screen starts.
        confirm.findViewById(R.id.txtConfirmDialogNo).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(prefs.contains("idCustomer"));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btnReloadProducts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirmDialogYes).performClick();
        assertEquals(ActivityAddOrder.class.getName(), screen(started(main)));
        // Confirming clears every order choice, from the customer to the order state, before the
        // add-order screen opens.
        for (String key : new String[]{"idCustomer", "idCustomerGroup", "fnameCustomer", "lnameCustomer", "mobileCustomer", "idAddress",
                "aliasAddress", "idPaymentMethodOption", "idOrderState"}) {
            assertFalse(key, prefs.contains(key));
        }
        StringBuilder lines = new StringBuilder();
        JSONArray rebuilt = new JSONArray(prefs.getString("cartData", ""));
        for (int i = 0; i < rebuilt.length(); i++) {
            JSONObject l = rebuilt.getJSONObject(i);
            lines.append(l.getInt("idp")).append('/').append(l.getInt("idpa")).append('x').append(l.getInt("qty")).append(' ');
        }
        assertEquals("1/0x20 2/0x3 3/34x4 ", lines.toString());
        // A marketer's reload caches 4 customers, against the single entry user 11 receives.
        assertEquals(4, new JSONArray(prefs.getString("customers_data", "")).length());
    }

    @Test
    public void updateAnswerShowsUpdateDialog() {
        // With shopVer lowered, the load stops on the update message, stores no products, and its
        // Yes button opens the apk link.
        G.shopVer = "1.6";
        ActivityMain main = marketer();
        main.findViewById(R.id.dashBtnAddOrder).performClick();
        // Polls because the dialog with a description appears only when the background load
        // answers. Until then, the latest dialog has no such view.
        ShopServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirmDialogDesc) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("امکان دریافت اطلاعات وجود ندارد! لطفا برنامه را بروزرسانی کنید!", text(dialog.getWindow().getDecorView(), R.id.txtConfirmDialogDesc));
        assertFalse(prefs.contains("products_data"));
        dialog.findViewById(R.id.txtConfirmDialogYes).performClick();
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(G.urlAddress + "files/allania.apk", update.getDataString());
    }

    @Test
    public void unreadableMainParamsEndTheLoadWithAnError() {
        ActivityMain main = marketer();
        // With ShopServer.answerEveryRequestWithTime() in effect, the load ends on the try-later
        // message and products_data is never written.
        ShopServer.answerEveryRequestWithTime();
        main.findViewById(R.id.dashBtnAddOrder).performClick();
        ShopServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirmDialogDesc) != null);
        assertEquals("امکان دریافت اطلاعات وجود ندارد. لطفا بعدا مجدد تلاش فرمائید.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtConfirmDialogDesc));
        assertFalse(prefs.contains("products_data"));
    }

    @Test
    public void ordersCardDownloadsOrdersThenOpensList() throws Exception {
        ActivityController<ActivityMain> controller = dashboard(0, 1, "مریم", "احمدی");
        ActivityMain main = controller.get();
        main.findViewById(R.id.dashBtnReport).performClick();
        assertEquals(ActivityOrdersList.class.getName(), screen(started(main)));
        JSONArray orders = new JSONArray(prefs.getString("orders_data", ""));
        // Two orders are cached, 102 first and 101 second, and the main params are cached
        // alongside them.
        assertEquals(2, orders.length());
        assertEquals(102, orders.getJSONObject(0).getInt("id_order"));
        assertEquals(101, orders.getJSONObject(1).getInt("id_order"));
        assertTrue(prefs.contains("main_params_data"));

        // Pausing and resuming redraws the reload bar. After an orders download it offers the
        // orders reload and hides the products one.
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearReload).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnReloadOrders).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnReloadProducts).getVisibility());
    }
}
