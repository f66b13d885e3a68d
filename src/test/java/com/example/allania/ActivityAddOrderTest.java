/*
 * Robolectric tests for the add-order screen; this class also holds the static helpers that the
 * address and customer tests import. Each test uses the ShopServer rule, signs in, usually loads
 * order data, seeds default shared preferences and builds the activity. Pausing and resuming the
 * controller makes the screen reread those preferences. The tests cover the four step marks and
 * which buttons become clickable, the case where the signed-in customer is fixed, the payment
 * dialog's lists and saved choices, and the screen closing with a toast when order data was never
 * loaded.
 */
package com.example.allania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.allania.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddOrderTest {
    @Rule
    public ShopServer server = new ShopServer();
    /**
     * Two cart lines: product 1 with quantity 2, and product 3 with idpa 31 and quantity 1. The
     * total quantity is 3, so the count of 2 shown on screen matches the number of lines.
     */
    private static final String CART = "[{\"idp\":1,\"idpa\":0,\"qty\":2,\"message\":\"\"},{\"idp\":3,\"idpa\":31,\"qty\":1,\"message\":\"\"}]";

    static SharedPreferences prefs() {
        // Default shared preferences for G.context; tests both seed the screen's input and inspect
        // its saved picks through this object.
        return PreferenceManager.getDefaultSharedPreferences(G.context);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the field shows no error, so tests can assertNull on fields that passed
     * their checks.
     */
    static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static String toast() {
        // Reads the text view inside the latest toast's view; if no toast was shown,
        // getLatestToast is null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls on the same activity
     * each see the next start.
     */
    static String started(Activity a, int clickId) {
        a.findViewById(clickId).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Screens return by starting the order screen from G.context in a new task (after any server answer). */
    static void assertReturnedToOrder() {
        // The wait covers starts that happen only after a server answer. peek leaves the intent
        // queued so the next line can take it.
        ShopServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityAddOrder.class.getName(), back.getComponent().getClassName());
        // The new-task flag is needed because the start does not come from an activity.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Visibility of the customer, cart, address and payment marks, as V or G. */
    private static String marks(Activity a) {
        // Builds one letter per mark in the order listed, so "VVGV" means every mark but the
        // address one is visible.
        String s = "";
        for (int id : new int[]{R.id.imgCustomerCheck, R.id.imgCartCheck, R.id.imgAddressCheck, R.id.imgPaymentCheck})
            s += a.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "G";
        return s;
    }

    private static void signInMarketer() {
        ShopServer.signIn(0, 1, 0, "maryam@shop.example", "مریم", "احمدی");
        ShopServer.loadOrderData(0);
    }

    /**
     * Stores customer 11 with a name and the given cart JSON in one commit, so the screen sees
     * both on its next resume.
     */
    private static void saveCustomerAndCart(String cart) {
        prefs().edit().putInt("idCustomer", 11).putString("fnameCustomer", "علی").putString("lnameCustomer", "رضایی")
                .putString("cartData", cart).commit();
    }

    @Test
    public void stepMarksFollowSavedCustomerAddressAndCart() {
        signInMarketer();
        ActivityController<ActivityAddOrder> c = Robolectric.buildActivity(ActivityAddOrder.class).setup();
        ActivityAddOrder a = c.get();
        assertEquals("افزودن سفارش", text(a, R.id.txtTitleFull));
        // A fresh screen hides the product search box, shows no marks and keeps the address button
        // unclickable until a customer and cart exist.
        assertEquals(View.GONE, a.findViewById(R.id.edtSearchProduct).getVisibility());
        assertEquals("انتخاب مشتری", text(a, R.id.txtSelectUser));
        assertEquals("GGGG", marks(a));
        assertFalse(a.findViewById(R.id.btnSelectAddress).isClickable());

        // An address saved with an empty cart shows no mark: address and payment wait for customer and cart.
        saveCustomerAndCart("[]");
        prefs().edit().putInt("idAddress", 21).putString("aliasAddress", "خانه").commit();
        // Pausing then resuming makes the screen reread preferences without recreating it.
        c.pause().resume();
        assertEquals("مشتری: علی رضایی", text(a, R.id.txtSelectUser));
        assertEquals("VGGG", marks(a));
        assertFalse(a.findViewById(R.id.btnSelectPayment).isClickable());

        // With a non-empty cart, the saved address now counts: customer, cart and address marks
        // appear, and both the address and payment buttons become clickable.
        prefs().edit().putString("cartData", CART).commit();
        c.pause().resume();
        assertEquals("VVVG", marks(a));
        assertEquals("2", text(a, R.id.txtCartCount));
        assertTrue(a.findViewById(R.id.btnSelectAddress).isClickable());
        assertTrue(a.findViewById(R.id.btnSelectPayment).isClickable());
        // Submit stays unclickable until a payment choice is saved.
        assertFalse(a.findViewById(R.id.btnSubmitList).isClickable());

        // Saving the method option, order-state option and state id completes all four steps and
        // enables submit, which opens the cart review.
        prefs().edit().putInt("idPaymentMethodOption", 0).putInt("idOrderStateOption", 0).putInt("idOrderState", 10).commit();
        c.pause().resume();
        assertEquals("VVVV", marks(a));
        assertTrue(a.findViewById(R.id.btnSubmitList).isClickable());
        assertEquals(ActivityCartReview.class.getName(), started(a, R.id.btnSubmitList));
        assertEquals(ActivitySelectCustomer.class.getName(), started(a, R.id.btnSelectUser));
        assertEquals(ActivitySelectProducts.class.getName(), started(a, R.id.imgNavCart));
    }

    @Test
    public void missingOrderDataClosesTheScreen() {
        ShopServer.signIn(0, 1, 0, "maryam@shop.example", "مریم", "احمدی");
        // Without loading order data, the screen finishes itself during creation and shows the
        // reload toast.
        ActivityAddOrder a = Robolectric.buildActivity(ActivityAddOrder.class).setup().get();
        assertTrue(a.isFinishing());
        assertEquals("در اطلاعات دریافتی خطا وجود دارد. مجدد اطلاعات را بروزرسانی کنید.", toast());
    }

    @Test
    public void customerOrdersForHimselfWithBankSlipOnly() {
        // This sign-in fixes the customer: the customer button is hidden and id 11 and group 3 are
        // copied into preferences without any pick.
        ShopServer.signIn(1, 11, 3, "ali@shop.example", "علی", "رضایی");
        ShopServer.loadOrderData(11);
        prefs().edit().putString("cartData", CART).commit();
        ActivityAddOrder a = Robolectric.buildActivity(ActivityAddOrder.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.btnSelectUser).getVisibility());
        assertEquals(11, prefs().getInt("idCustomer", 0));
        assertEquals(3, prefs().getInt("idCustomerGroup", 0));
        assertEquals("مشتری: علی رضایی", text(a, R.id.txtSelectUser));
        // Customer and cart marks show because the customer is filled in automatically and the
        // cart was saved.
        assertEquals("VVGG", marks(a));

        a.findViewById(R.id.btnSelectPayment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner methods = d.findViewById(R.id.dropDownPaymentMethods);
        // Only one payment method is offered here, and the order-state list and its label are both
        // hidden.
        assertEquals(1, methods.getCount());
        assertEquals("فیش بانکی", methods.getItemAtPosition(0));
        assertEquals(View.GONE, d.findViewById(R.id.dropDownPaymentState).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.txtPaymentState).getVisibility());
        d.findViewById(R.id.btnPaymentSubmit).performClick();
        // Submitting with the state list hidden still saves order state 10 and method option 0,
        // and the payment mark appears.
        assertEquals(10, prefs().getInt("idOrderState", 0));
        assertEquals(0, prefs().getInt("idPaymentMethodOption", -1));
        assertEquals("VVGV", marks(a));
    }

    @Test
    public void withNoStatesLoadedThePaymentDialogAsksForAReload() {
        signInMarketer();
        saveCustomerAndCart(CART);
        // An empty main-parameters object leaves no order states to choose from.
        prefs().edit().putString("main_params_data", "{}").commit();
        ActivityAddOrder a = Robolectric.buildActivity(ActivityAddOrder.class).setup().get();
        a.findViewById(R.id.btnSelectPayment).performClick();
        // Submitting shows the reload toast instead of closing the dialog, and no order state is
        // saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPaymentSubmit).performClick();
        assertEquals("در اطلاعات دریافتی خطا وجود دارد. مجدد اطلاعات را بروزرسانی کنید.", toast());
        assertFalse(prefs().contains("idOrderState"));
    }

    @Test
    public void paymentDialogSavesMethodAndOrderStateAndRestoresThem() {
        signInMarketer();
        saveCustomerAndCart(CART);
        ActivityAddOrder a = Robolectric.buildActivity(ActivityAddOrder.class).setup().get();
        a.findViewById(R.id.btnSelectPayment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner methods = d.findViewById(R.id.dropDownPaymentMethods), states = d.findViewById(R.id.dropDownPaymentState);
        // Here two methods and five order states are offered, and the state list is visible.
        assertEquals(2, methods.getCount());
        assertEquals("چک", methods.getItemAtPosition(1));
        assertEquals(5, states.getCount());
        assertEquals("پرداخت پذیرفته شد", states.getItemAtPosition(2));
        assertEquals(View.VISIBLE, states.getVisibility());
        methods.setSelection(1);
        states.setSelection(2);
        d.findViewById(R.id.btnPaymentSubmit).performClick();
        assertFalse(d.isShowing());
        assertEquals("روش پرداخت انتخاب شد!", toast());
        // Spinner positions are saved as option indexes. The saved order state is 2 for the entry
        // at position 2 in this data.
        assertEquals(1, prefs().getInt("idPaymentMethodOption", 0));
        assertEquals(2, prefs().getInt("idOrderStateOption", 0));
        assertEquals(2, prefs().getInt("idOrderState", 0));
        assertEquals("VVGV", marks(a));

        // Reopening the dialog selects both spinners again from the saved option indexes.
        a.findViewById(R.id.btnSelectPayment).performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals(1, ((Spinner) d.findViewById(R.id.dropDownPaymentMethods)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) d.findViewById(R.id.dropDownPaymentState)).getSelectedItemPosition());
    }
}
