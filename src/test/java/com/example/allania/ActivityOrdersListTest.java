/*
 * Robolectric tests for the orders list screen and its filter dialog. openMarketerOrders runs the
 * order and main-params fetch tasks synchronously on the test thread and stores their cached
 * results in default shared preferences before it builds the activity, which reads them from
 * there. The row helpers force a measure and layout pass so the RecyclerView creates holders, and
 * filter drives the dialog through its buttons. The static caches ordersData and mainParamData are
 * shared by all tests in the run, so they are emptied after each one.
 */
package com.example.allania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The orders list, its state colours and its filters. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOrdersListTest {
    /**
     * A JUnit rule, so it wraps every test; the sign-in and the fetches in openMarketerOrders run
     * while it is active.
     */
    @Rule public ShopServer server = new ShopServer();
    /**
     * Each test assigns this first; text, ids, icon and filter all read it, so none of them may
     * run before that.
     */
    private ActivityOrdersList list;

    /**
     * Static fields keep their values from one test to the next in the same run, so the fetched
     * data is cleared here rather than leaking into a later test.
     */
    @After
    public void resetStatics() {
        ActivityMain.mainParamData = "";
        ActivityOrdersList.ordersData = "";
    }

    /** Signs marketer 1 in and caches the orders and main params as ActivityMain.getOrderData does, then opens the list. */
    static ActivityOrdersList openMarketerOrders() {
        ShopServer.signIn(0, 1, 0, "maryam@shop.example", "مریم", "احمدی");
        // doInBackground is called directly instead of execute, so the request finishes before the
        // next line and its result is already in ActivityOrdersList.ordersData when it is copied
        // below.
        new AsyncTaskGetOrders(G.urlAddress + "/webservice/get_orders.php", "orders_list_1.4.5", 1, 0).doInBackground(null);
        new AsyncTaskGetMainParams(G.urlAddress + "/webservice/get_main_params.php", "main_params_1.4.7", G.shopVer, G.idCurrency, G.idCountry).doInBackground(null);
        // commit, not apply, writes both keys synchronously, so the activity built on the next
        // line finds them; the key names must be the ones the activity reads, as the test that
        // overwrites main_params_data shows.
        PreferenceManager.getDefaultSharedPreferences(G.context).edit().putString("orders_data", ActivityOrdersList.ordersData)
                .putString("main_params_data", ActivityMain.mainParamData).commit();
        return Robolectric.buildActivity(ActivityOrdersList.class).setup().get();
    }

    /**
     * Robolectric runs no layout pass on its own, so the list is measured and laid out at a fixed
     * 1080x1920 to make it create view holders; a position that does not fit in that height has no
     * holder, and reading itemView then throws.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /**
     * Joins the ID text of every adapter row, in adapter order, with single spaces: two rows give
     * "102 101" and an empty list gives an empty string.
     */
    private String ids() {
        RecyclerView rv = list.findViewById(R.id.ordersListRecyclerView);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            ids.append(((TextView) row(rv, i).findViewById(R.id.txtOrderListID)).getText()).append(' ');
        return ids.toString().trim();
    }

    /**
     * The shadow records which drawable resource the image was created from, which is how the
     * filter and filtered icons are told apart.
     */
    private int icon() {
        return shadowOf(((ImageView) list.findViewById(R.id.imgAddNew)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the filter dialog, fills it (null leaves a field as it is), applies it. */
    private Dialog filter(String reference, String from, String to, String name, int statePosition) {
        list.findViewById(R.id.btnAddNew).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (reference != null) ((EditText) d.findViewById(R.id.edtOrderReference)).setText(reference);
        if (from != null) ((EditText) d.findViewById(R.id.edtOrderIdFrom)).setText(from);
        if (to != null) ((EditText) d.findViewById(R.id.edtOrderIdTo)).setText(to);
        if (name != null) ((EditText) d.findViewById(R.id.edtOrderCustomerName)).setText(name);
        // A negative position leaves the state spinner on whatever it already shows, as null does
        // for the text fields.
        if (statePosition >= 0) ((Spinner) d.findViewById(R.id.dropDownOrderState)).setSelection(statePosition);
        d.findViewById(R.id.btnFilterList).performClick();
        return d;
    }

    @Test
    public void listsTheMarketersOrdersWithColouredStates() {
        list = openMarketerOrders();
        assertEquals("لیست سفارشات شما", text(R.id.txtTitle));
        assertEquals("2 سفارش ثبت شده است.", text(R.id.txtOrderResultNum));
        assertEquals(R.drawable.filter, icon());
        assertEquals("102 101", ids());
        View first = row(list.findViewById(R.id.ordersListRecyclerView), 0);
        assertEquals("BQRLDNHEV", ((TextView) first.findViewById(R.id.txtOrderListReference)).getText().toString());
        assertEquals("رضا کریمی", ((TextView) first.findViewById(R.id.txtOrderListCustomerName)).getText().toString());
        assertEquals("900,000 تومان", ((TextView) first.findViewById(R.id.txtOrderListTotal)).getText().toString());
        TextView state = first.findViewById(R.id.txtOrderListState);
        assertEquals("لغو شد", state.getText().toString());
        assertEquals(Color.parseColor("#DC143C"), ((ColorDrawable) state.getBackground()).getColor());
        TextView state2 = row(list.findViewById(R.id.ordersListRecyclerView), 1).findViewById(R.id.txtOrderListState);
        assertEquals("پرداخت پذیرفته شد", state2.getText().toString());
        assertEquals(Color.parseColor("#32CD32"), ((ColorDrawable) state2.getBackground()).getColor());
    }

    /**
     * The same data is opened a second time with the stored main params made unparseable, to show
     * that the orders do not depend on them.
     */
    @Test
    public void ordersStillListWhenTheStoredMainParamsAreUnreadable() {
        // Called only to fill the preferences; the main_params_data key is then overwritten with a
        // value that cannot be parsed, and a second activity is built from it.
        openMarketerOrders();
        PreferenceManager.getDefaultSharedPreferences(G.context).edit().putString("main_params_data", "x").commit();
        list = Robolectric.buildActivity(ActivityOrdersList.class).setup().get();
        assertEquals("102 101", ids());
        // The orders still load, but with no readable state names the first row's state falls back
        // to the unknown label.
        assertEquals("نامشخص", ((TextView) row(list.findViewById(R.id.ordersListRecyclerView), 0).findViewById(R.id.txtOrderListState)).getText().toString());
    }

    @Test
    public void eachFilterNarrowsTheListAndClearingRestoresIt() {
        list = openMarketerOrders();
        // An ID range from 102 to 102 keeps only order 102, and the count text switches from the
        // total to the number found.
        filter(null, "102", "102", null, -1);
        assertEquals("102", ids());
        assertEquals("1 سفارش پیدا شد.", text(R.id.txtOrderResultNum));
        assertEquals(R.drawable.filtered, icon());

        // Reopened, the dialog shows the applied filter; clear then filter restores the full list.
        list.findViewById(R.id.btnAddNew).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("102", ((EditText) d.findViewById(R.id.edtOrderIdFrom)).getText().toString());
        d.findViewById(R.id.btnClearOrderFilter).performClick();
        assertEquals("", ((EditText) d.findViewById(R.id.edtOrderIdTo)).getText().toString());
        d.findViewById(R.id.btnFilterList).performClick();
        assertEquals("102 101", ids());
        assertEquals("2 سفارش ثبت شده است.", text(R.id.txtOrderResultNum));
        assertEquals(R.drawable.filter, icon());

        filter("KXM", null, null, null, -1);
        assertEquals("101", ids());
        // The dialog still holds "KXM" from the previous call, so the reference is emptied
        // explicitly before filtering by customer name.
        filter("", null, null, "کریمی", -1);
        assertEquals("102", ids());
        // Position 3 of the state spinner ("all" first, then the main params' states) is state 2.
        filter(null, null, null, "", 3);
        assertEquals("پرداخت پذیرفته شد", ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.dropDownOrderState)).getSelectedItem());
        assertEquals("101", ids());
        assertEquals(R.drawable.filtered, icon());

        // Position 0 sets the state back to all, and a reference that matches no order hides the
        // list and shows the no-result message instead.
        filter("ZZZ", null, null, null, 0);
        assertEquals(View.GONE, list.findViewById(R.id.linearOrdersList).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtNoOrderResult).getVisibility());
        assertEquals("سفارشی با این مشخصات یافت نشد.", text(R.id.txtNoOrderResult));
    }
}
