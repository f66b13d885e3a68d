/*
 * Robolectric tests for the customer picker. open signs in and loads order data; the activity then
 * lists the stored customers in a RecyclerView, narrows them as the search text changes, and on a
 * pick stores the customer in preferences and returns to the order. The static helpers come from
 * ActivityAddOrderTest. ActivityMain.preferences is a static field that one test sets, so it is
 * reset to null after each test.
 */
package com.example.allania;

import static com.example.allania.ActivityAddOrderTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectCustomerTest {
    @Rule
    public ShopServer server = new ShopServer();

    @After
    public void reset() {
        ActivityMain.preferences = null;
    }

    private static ActivitySelectCustomer open() {
        ShopServer.signIn(0, 1, 0, "maryam@shop.example", "مریم", "احمدی");
        ShopServer.loadOrderData(0);
        return Robolectric.buildActivity(ActivitySelectCustomer.class).setup().get();
    }

    /** The texts of row i's name, address, phone and balance, one a line. */
    static String row(RecyclerView rv, int i) {
        // Measured and laid out at a fixed size because Robolectric runs no layout pass; without
        // this, no view holder exists for the position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View v = rv.findViewHolderForAdapterPosition(i).itemView;
        String s = "";
        for (int id : new int[]{R.id.txtCustomerName, R.id.txtCustomerAddress, R.id.txtCustomerPhone, R.id.txtCustomerJari})
            s += ((TextView) v.findViewById(id)).getText() + "\n";
        return s;
    }

    @Test
    public void listShowsDownloadedCustomersAndSearchNarrowsByName() {
        ActivitySelectCustomer a = open();
        RecyclerView rv = a.findViewById(R.id.customerRecyclerView);
        View list = a.findViewById(R.id.linearCustomCustomers), noResult = a.findViewById(R.id.txtNoResult);
        assertEquals("انتخاب مشتری", text(a, R.id.txtTitle));
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("نام مشتری: علی رضایی\nآدرس: خیابان آزادی، پلاک ۱۰\nشماره موبایل: 09121234567\nمانده حساب: تسویه\n", row(rv, 0));
        assertTrue(row(rv, 1).endsWith("مانده حساب: ۱۲۰,۰۰۰ بدهکار\n"));
        // No own mobile: the first address's mobile, starred; no address: a dash.
        assertEquals("نام مشتری: رضا کریمی\nآدرس: بلوار زند، کوچه ۳\nشماره موبایل: 09171112233*\nمانده حساب: تسویه\n", row(rv, 2));
        assertTrue(row(rv, 3).contains("آدرس: -\n"));

        EditText search = a.findViewById(R.id.edtSearchUser);
        // One letter still leaves all four rows, while a full name narrows them to one and an
        // unknown name to none, which hides the list and shows the no-result text.
        search.setText("ع");
        assertEquals(4, rv.getAdapter().getItemCount());
        search.setText("سارا");
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(row(rv, 0).startsWith("نام مشتری: سارا محمدی\n"));
        search.setText("ناشناس");
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, noResult.getVisibility());
        // Emptying the search restores all four rows and swaps the list and the no-result text
        // back.
        search.setText("");
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, noResult.getVisibility());
    }

    /**
     * No order data is loaded here, and the stored customers_data cannot be parsed, so a search
     * finds nothing and the no-result text shows.
     */
    @Test
    public void searchOverUnreadableStoredCustomersFindsNothing() {
        ShopServer.signIn(0, 1, 0, "maryam@shop.example", "مریم", "احمدی");
        prefs().edit().putString("customers_data", "x").commit();
        ActivitySelectCustomer a = Robolectric.buildActivity(ActivitySelectCustomer.class).setup().get();
        ((EditText) a.findViewById(R.id.edtSearchUser)).setText("علی");
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoResult).getVisibility());
    }

    @Test
    public void pickSavesCustomerAndReturnsToOrder() {
        ActivitySelectCustomer a = open();
        ActivityMain.preferences = prefs(); // the dashboard sets it before this screen can open
        // Stored so the test can check that picking a customer removes the earlier address choice.
        prefs().edit().putInt("idAddress", 21).commit();
        assertEquals(ActivityAddCustomer.class.getName(), started(a, R.id.btnAddNew));

        RecyclerView rv = a.findViewById(R.id.customerRecyclerView);
        // Called only for its layout side effect, so that a view holder exists at position 1
        // before its select button is clicked.
        row(rv, 1);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnSelectCustomer).performClick();
        // The pick stores the customer's id, group, names and mobile, and the following assertions
        // read them back.
        assertEquals(12, prefs().getInt("idCustomer", 0));
        assertEquals(4, prefs().getInt("idCustomerGroup", 0));
        assertEquals("سارا محمدی 09351234567", prefs().getString("fnameCustomer", "") + " " + prefs().getString("lnameCustomer", "")
                + " " + prefs().getString("mobileCustomer", ""));
        assertFalse(prefs().contains("idAddress"));
        assertEquals("مشتری \"سارا محمدی\" انتخاب شد.", toast());
        assertReturnedToOrder();
    }
}
