/*
 * Robolectric tests for the address picker. open signs in, loads order data, stores the chosen
 * customer's id in preferences and builds the activity, which lists that customer's addresses in a
 * spinner and shows the selected one's details. The helpers text, prefs, toast, started and
 * assertReturnedToOrder come from ActivityAddOrderTest through the static import. Customer 11 has
 * two addresses and customer 14 has none.
 */
package com.example.allania;

import static com.example.allania.ActivityAddOrderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.allania.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectAddressTest {
    @Rule
    public ShopServer server = new ShopServer();

    private static ActivitySelectAddress open(int idCustomer) {
        ShopServer.signIn(0, 1, 0, "maryam@shop.example", "مریم", "احمدی");
        ShopServer.loadOrderData(0);
        // Committed before the activity is built, so onCreate already sees which customer's
        // addresses to load.
        prefs().edit().putInt("idCustomer", idCustomer).commit();
        return Robolectric.buildActivity(ActivitySelectAddress.class).setup().get();
    }

    /**
     * Reads seven detail fields in a fixed order, each followed by a newline, so an expected
     * string must list them in that same order.
     */
    private static String details(ActivitySelectAddress a) {
        String s = "";
        for (int id : new int[]{R.id.txtAddCustomerName, R.id.txtAddAddress, R.id.txtAddMobile, R.id.txtAddPhone, R.id.txtAddState, R.id.txtAddCity, R.id.txtAddOther})
            s += text(a, id) + "\n";
        return s;
    }

    @Test
    public void customersAddressesFillSpinnerWithDetailsAndPickSavesIt() {
        // With address 22 already stored, the spinner opens on position 1 instead of on the first
        // address.
        prefs().edit().putInt("idAddress", 22).putString("aliasAddress", "مغازه").commit();
        ActivitySelectAddress a = open(11);
        Spinner spinner = a.findViewById(R.id.dropDownAddress);
        assertEquals(2, spinner.getCount());
        assertEquals("خانه", spinner.getItemAtPosition(0));
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("نام: علی رضایی\nآدرس: بازار بزرگ، راسته کفاشان\nموبایل: 09121234567\nتلفن: \nاستان: تهران\nشهر: تهران\nتوضیحات: طبقه دوم\n", details(a));
        assertEquals(View.GONE, a.findViewById(R.id.linearNoAddressResult).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollSelectAddress).getVisibility());
        assertTrue(a.findViewById(R.id.btnSubmitAddress).isClickable());

        spinner.setSelection(0);
        // The spinner's selection callback is posted to the main looper, so it has to run before
        // the details are read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details(a).startsWith("نام: علی رضایی\nآدرس: خیابان آزادی، پلاک ۱۰\nموبایل: 09121234567\nتلفن: 02166001122\n"));
        a.findViewById(R.id.btnSubmitAddress).performClick();
        assertEquals(21, prefs().getInt("idAddress", 0));
        assertEquals("خانه", prefs().getString("aliasAddress", ""));
        assertEquals("آدرس مشتری \"خانه\" انتخاب شد!", toast());
        assertReturnedToOrder();
    }

    @Test
    public void customerWithoutAddressesIsOfferedAddingOne() {
        // Customer 14 has no addresses, so the details are hidden, submitting is disabled and the
        // add button leads to ActivityAddAddress.
        ActivitySelectAddress a = open(14);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearNoAddressResult).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.scrollSelectAddress).getVisibility());
        assertFalse(a.findViewById(R.id.btnSubmitAddress).isClickable());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnAddNew).getVisibility());
        assertEquals(ActivityAddAddress.class.getName(), started(a, R.id.btnAddNew));
    }
}
