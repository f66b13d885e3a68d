/*
 * Robolectric tests for the add-address screen, run with the ShopServer rule. Before each test a
 * user is signed in through the rule's helper, order data is loaded, and a picked customer with id
 * 14 is saved in default preferences before the screen is built. One test checks that the state
 * list and the prefilled fields come from stored data and that bad input shows field errors with
 * no dialog. The other submits a valid address and checks the return to the order screen, the
 * saved selection and the server's refreshed customer list.
 */
package com.example.allania;

import static com.example.allania.ActivityAddOrderTest.*;
import static org.junit.Assert.*;

import android.widget.TextView;
import android.widget.Spinner;

import com.allania.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddAddressTest {
    @Rule
    public ShopServer server = new ShopServer();
    private ActivityAddAddress a;

    @Before
    public void open() {
        ShopServer.signIn(0, 1, 0, "maryam@shop.example", "مریم", "احمدی");
        ShopServer.loadOrderData(0);
        // The name and mobile saved here are what the form should prefill. Customer 14 is also the
        // entry under which the new address later appears in the server's list.
        prefs().edit().putInt("idCustomer", 14).putString("fnameCustomer", "نرگس").putString("lnameCustomer", "حسینی")
                .putString("mobileCustomer", "09131112233").commit();
        a = Robolectric.buildActivity(ActivityAddAddress.class).setup().get();
    }

    private TextView field(int id) {
        return a.findViewById(id);
    }

    @Test
    public void statesComeFromParametersAndChecksShowErrors() {
        Spinner states = a.findViewById(R.id.dropDownState);
        // Three states are expected, in the order the loaded parameters list them, checked at the
        // first and last positions.
        assertEquals(3, states.getCount());
        assertEquals("تهران", states.getItemAtPosition(0));
        assertEquals("فارس", states.getItemAtPosition(2));
        // The alias field starts with a default text, while the name and mobile fields copy the
        // saved customer.
        assertEquals("آدرس من", field(R.id.edtAddressAlias).getText().toString());
        assertEquals("نرگس", field(R.id.edtAddressFirstName).getText().toString());
        assertEquals("حسینی", field(R.id.edtAddressLastName).getText().toString());
        assertEquals("09131112233", field(R.id.edtAddressMobile).getText().toString());

        // A space-only alias counts as empty, and the address field, never filled, gets its own
        // error. The phone field is the only one allowed to stay blank.
        field(R.id.edtAddressAlias).setText(" ");
        field(R.id.edtAddressMobile).setText("");
        a.findViewById(R.id.btnSubmitAddAddress).performClick();
        assertEquals("عنوان آدرس نمی‌تواند خالی باشد!", error(a, R.id.edtAddressAlias));
        assertEquals("آدرس مشتری نمی‌تواند خالی باشد!", error(a, R.id.edtAddressAddress));
        assertEquals("شماره موبایل نمی‌تواند خالی باشد!", error(a, R.id.edtAddressMobile));
        assertNull(error(a, R.id.edtAddressPhone)); // the phone may be left empty

        // A ten-digit mobile and a four-digit phone are both rejected as badly formatted, and no
        // dialog opens while any field is invalid.
        field(R.id.edtAddressMobile).setText("0913111223");
        field(R.id.edtAddressPhone).setText("1234");
        a.findViewById(R.id.btnSubmitAddAddress).performClick();
        assertEquals("فرمت شماره موبایل اشتباه است!", error(a, R.id.edtAddressMobile));
        assertEquals("فرمت تلفن اشتباه است!", error(a, R.id.edtAddressPhone));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void submitSavesAddressOnServerAndPicksIt() throws Exception {
        ((Spinner) a.findViewById(R.id.dropDownState)).setSelection(2);
        field(R.id.edtAddressCity).setText("شیراز");
        field(R.id.edtAddressAddress).setText("خیابان زند، پلاک ۷");
        field(R.id.edtAddressPhone).setText("07132223344");
        a.findViewById(R.id.btnSubmitAddAddress).performClick();
        // The screen goes back to the order screen only after the server answers, so this waits
        // for that start before the toast is read.
        assertReturnedToOrder();
        assertEquals("آدرس مشتری \"آدرس من\" ایجاد شد.", toast());
        // The new address id 25 and the default alias are saved as the current address pick.
        assertEquals(25, prefs().getInt("idAddress", 0));
        assertEquals("آدرس من", prefs().getString("aliasAddress", ""));
        // The server's refreshed list holds the address under customer 14, and the selection screen reads it.
        JSONObject address = new JSONArray(prefs().getString("customers_data", "")).getJSONObject(3).getJSONArray("addresses").getJSONObject(0);
        assertEquals(25, address.getInt("id_address"));
        assertEquals(315, address.getInt("id_state"));
        assertEquals("خیابان زند، پلاک ۷", address.getString("address"));
        // The same list text is also placed in ActivitySelectCustomer.customersData, so the stored
        // copy and the static copy must be equal.
        assertEquals(prefs().getString("customers_data", ""), ActivitySelectCustomer.customersData);
    }
}
