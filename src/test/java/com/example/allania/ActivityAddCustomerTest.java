/*
 * Robolectric tests for the add-customer screen, using the ShopServer rule and the static helpers
 * imported from ActivityAddOrderTest. fill types all five fields and presses submit, and the first
 * test uses it to check every field error and the button that builds an email from the mobile
 * number. The second test submits an email the server reports as taken, dismisses the dialog,
 * regenerates the email and submits again. It then checks the return to the order screen, the
 * saved customer, the cleared address and group picks, and the refreshed customer list.
 */
package com.example.allania;

import static com.example.allania.ActivityAddOrderTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.allania.R;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddCustomerTest {
    @Rule
    public ShopServer server = new ShopServer();
    private ActivityAddCustomer a;

    @After
    public void reset() {
        // ActivityMain.preferences is static, so it is cleared after each test to stop the second
        // test's setting from leaking into later tests.
        ActivityMain.preferences = null;
    }

    private TextView field(int id) {
        return a.findViewById(id);
    }

    /**
     * Always ends with a submit click, so each call reruns validation on the values it just
     * entered.
     */
    private void fill(String first, String last, String mobile, String email, String password) {
        field(R.id.edtCustomerFirstName).setText(first);
        field(R.id.edtCustomerLastName).setText(last);
        field(R.id.edtCustomerMobile).setText(mobile);
        field(R.id.edtCustomerEmail).setText(email);
        field(R.id.edtCustomerPassword).setText(password);
        a.findViewById(R.id.submitAddCustomer).performClick();
    }

    @Test
    public void checksShowTheirErrorsAndEmailIsMadeFromMobile() {
        a = Robolectric.buildActivity(ActivityAddCustomer.class).setup().get();
        TextInputLayout passwordLayout = a.findViewById(R.id.edtLayoutCustomerPassword);
        // All fields are empty except the last name, which is a single space and must still count
        // as empty.
        fill("", " ", "", "", "");
        assertEquals("نام نمی‌تواند خالی باشد!", error(a, R.id.edtCustomerFirstName));
        assertEquals("نام خانوادگی نمی‌تواند خالی باشد!", error(a, R.id.edtCustomerLastName));
        assertEquals("شماره موبایل نمی‌تواند خالی باشد!", error(a, R.id.edtCustomerMobile));
        assertEquals("ایمیل نمی‌تواند خالی باشد!", error(a, R.id.edtCustomerEmail));
        // The password error sits on the surrounding TextInputLayout rather than on the text
        // field, so it is read from the layout.
        assertEquals("رمز عبور نمی‌تواند خالی باشد!", passwordLayout.getError().toString());

        // Each sample fails differently: ten digits, eleven digits starting with 1, and a letter
        // as the last character. All three must give the same format error.
        for (String mobile : new String[]{"0912123456", "19121234567", "0912123456x"}) {
            fill("مینا", "صادقی", mobile, "mina.shop.example", "1234567");
            assertEquals(mobile, "فرمت شماره موبایل اشتباه است!", error(a, R.id.edtCustomerMobile));
        }
        // The last fill also left an email with no @ and a seven-character password, so their
        // format and length errors are still shown.
        assertEquals("فرمت ایمیل اشتباه است!", error(a, R.id.edtCustomerEmail));
        assertEquals("رمز عبور حداقل 8 کاراکتر!", passwordLayout.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // With the mobile empty, the make-email button leaves the email untouched. With a valid
        // mobile, it replaces the email with the number wrapped in a fixed prefix and domain and
        // clears the email error.
        field(R.id.edtCustomerMobile).setText("");
        a.findViewById(R.id.btnMakeEmail).performClick();
        assertEquals("mina.shop.example", field(R.id.edtCustomerEmail).getText().toString());
        field(R.id.edtCustomerMobile).setText("09130001122");
        a.findViewById(R.id.btnMakeEmail).performClick();
        assertEquals("ipv09130001122@shop.example", field(R.id.edtCustomerEmail).getText().toString());
        assertNull(error(a, R.id.edtCustomerEmail));
    }

    @Test
    public void submitShowsServersMessageForUsedEmailThenCreatesAndPicksCustomer() throws Exception {
        ActivityMain.preferences = prefs(); // the dashboard sets it before this screen can open
        // An earlier address pick and customer group are stored so the test can check that
        // creating a customer removes them.
        prefs().edit().putInt("idAddress", 21).putInt("idCustomerGroup", 4).commit(); // a group-4 customer was picked
        a = Robolectric.buildActivity(ActivityAddCustomer.class).setup().get();
        assertEquals("افزودن مشتری", text(a, R.id.txtTitle));

        // The server treats this email as already registered and answers with a confirm dialog.
        // The wait ends once that dialog's description view exists.
        fill("مینا", "صادقی", "09130001122", "ali@shop.example", "mina12345");
        ShopServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirmDialogDesc) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("این ایمیل قبلا ثبت شده است.", ((TextView) d.findViewById(R.id.txtConfirmDialogDesc)).getText().toString());
        // While the server refuses the email, nothing is saved as the picked customer.
        assertFalse(prefs().contains("idCustomer"));
        d.findViewById(R.id.txtConfirmDialogYes).performClick();

        // Swapping in the mobile-based email lets the second submit succeed.
        a.findViewById(R.id.btnMakeEmail).performClick();
        a.findViewById(R.id.submitAddCustomer).performClick();
        assertReturnedToOrder();
        assertEquals("مشتری \"مینا صادقی\" ایجاد شد.", toast());
        // 15 is the id the server returns for the new customer, saved along with the name and
        // mobile entered.
        assertEquals(15, prefs().getInt("idCustomer", 0));
        assertEquals("مینا صادقی 09130001122", prefs().getString("fnameCustomer", "") + " " + prefs().getString("lnameCustomer", "")
                + " " + prefs().getString("mobileCustomer", ""));
        // Picking the new customer drops the earlier address and group, which belonged to another
        // customer.
        assertFalse(prefs().contains("idAddress"));
        assertFalse(prefs().contains("idCustomerGroup"));
        // The server's refreshed list holds the new customer; the selection screen reads it.
        JSONArray customers = new JSONArray(prefs().getString("customers_data", ""));
        JSONObject added = customers.getJSONObject(customers.length() - 1);
        // The list grows to five entries with the new customer last, and its mobile is stored
        // under imobile.
        assertEquals(5, customers.length());
        assertEquals(15, added.getInt("id"));
        assertEquals("09130001122", added.getString("imobile"));
        assertEquals(prefs().getString("customers_data", ""), ActivitySelectCustomer.customersData);
    }
}
