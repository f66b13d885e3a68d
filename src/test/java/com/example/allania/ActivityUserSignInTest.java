/*
 * Exercises the sign-in screen against a local stub server that the ShopServer rule runs for each
 * test. Helpers fill the form and click sign in. Results are read from the latest toast, from a
 * confirm dialog's description, or from the next started activity; the last two are polled through
 * ShopServer.waitFor because replies arrive asynchronously. Cases cover marketer and customer
 * success with preferences saved, server and local validation failures, remembered credentials per
 * person type, a refused app version and a missing network.
 */
package com.example.allania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.allania.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityUserSignInTest {
    /**
     * Before each test this starts node stubs/shop-server.js on a free port and points
     * G.urlAddress at it; after the test the process is destroyed.
     */
    @Rule public ShopServer server = new ShopServer();

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(G.context);

    @After
    public void resetReply() {
        // ActivityUserSignIn.data is static and outlives the activity, so it is cleared after each
        // test to keep one reply from leaking into the next. fieldChecksShowToastsAndSendNothing
        // relies on it being empty.
        ActivityUserSignIn.data = "";
    }

    private ActivityUserSignIn open() {
        return Robolectric.buildActivity(ActivityUserSignIn.class).setup().get();
    }

    /**
     * Every call sets all three inputs, so repeated calls on one screen overwrite the earlier text
     * and remember flag.
     */
    private void signIn(ActivityUserSignIn screen, String user, String pass, boolean remember) {
        ((EditText) screen.findViewById(R.id.txtEmail)).setText(user);
        ((EditText) screen.findViewById(R.id.txtPass)).setText(pass);
        ((CheckBox) screen.findViewById(R.id.checkBoxSaveParams)).setChecked(remember);
        screen.findViewById(R.id.btnSignIn).performClick();
    }

    private static String toastText() {
        // The toast uses a custom layout, so its text is read from the layout's R.id.text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private static String dialogText() {
        // Waits until the latest dialog carries the confirm-description view, since a reply may
        // not have produced that dialog yet.
        ShopServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirmDialogDesc) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txtConfirmDialogDesc)).getText().toString();
    }

    private static Intent waitForStart(ActivityUserSignIn screen) {
        // Peeks so the intent is not consumed while polling, then takes it once present.
        ShopServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void marketerSignsInAndLandsOnDashboard() {
        ActivityUserSignIn screen = open();
        signIn(screen, "maryam@shop.example", "maryam123", false);
        assertEquals(ActivityMain.class.getName(), waitForStart(screen).getComponent().getClassName());
        // The welcome toast joins the first and last name from the server reply.
        assertEquals("مریم احمدی خوش آمدید.", toastText());
        // The stub returns id_employee 1 and person_type 0 for this marketer; the customer test
        // expects 12 and 1.
        assertEquals(1, prefs.getInt("id_employee", 0));
        assertEquals("maryam@shop.example", prefs.getString("email_name", ""));
        assertEquals("مریم", prefs.getString("first_name", ""));
        assertEquals(0, prefs.getInt("person_type", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customerSignsInWithMobile() {
        ActivityUserSignIn screen = open();
        // Selecting the customer type lets an eleven-digit mobile number serve as the user name.
        screen.findViewById(R.id.btnSelectCustomer).performClick();
        signIn(screen, "09351234567", "sara1234", false);
        waitForStart(screen);
        assertEquals(12, prefs.getInt("id_employee", 0));
        assertEquals(4, prefs.getInt("idCustomerGroupUser", 0));
        assertEquals(1, prefs.getInt("person_type", -1));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        ActivityUserSignIn screen = open();
        signIn(screen, "maryam@shop.example", "wrongpass1", false);
        // This text comes from the server reply; nothing is stored and no activity starts.
        assertEquals("نام کاربری یا کلمه عبور اشتباه است.", dialogText());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(prefs.contains("email_name"));
    }

    @Test
    public void replyThatIsNotTheSignInAnswerSignsNobodyIn() {
        // Points every request at the time endpoint, whose plain-text reply is not the sign-in
        // JSON, so the generic error dialog appears.
        ShopServer.answerEveryRequestWithTime();
        ActivityUserSignIn screen = open();
        signIn(screen, "maryam@shop.example", "maryam123", false);
        assertEquals("خطایی نامشخص اتفاق افتاده است.", dialogText());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(prefs.contains("email_name"));
    }

    @Test
    public void fieldChecksShowToastsAndSendNothing() {
        ActivityUserSignIn screen = open();
        // Each case is rejected locally with its own toast: an empty user name, a ten-digit number
        // failing the email/mobile format, and a seven-character password, shorter than every
        // password accepted here.
        signIn(screen, "", "maryam123", false);
        assertEquals("نام کاربری و کلمه عبور را وارد کنید.", toastText());
        signIn(screen, "0935123456", "maryam123", false);
        assertEquals("فرمت ایمیل/شماره موبایل اشتباه است.", toastText());
        signIn(screen, "maryam@shop.example", "short12", false);
        assertEquals("فرمت کلمه عبور اشتباه است.", toastText());
        // No dialog and an unchanged static data show that no reply was processed.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", ActivityUserSignIn.data);
    }

    @Test
    public void rememberedCredentialsRefillTheFormForThatPersonType() {
        ActivityUserSignIn screen = open();
        screen.findViewById(R.id.btnSelectCustomer).performClick();
        // Remember is ticked while the customer type is selected, so the saved values belong to
        // that type.
        signIn(screen, "ali@shop.example", "ali12345", true);
        waitForStart(screen);

        ActivityUserSignIn again = open();
        EditText email = again.findViewById(R.id.txtEmail);
        // A new screen starts empty. Selecting customer refills the email, password and checkbox,
        // and switching to visitor clears the email again.
        assertEquals("", email.getText().toString());
        again.findViewById(R.id.btnSelectCustomer).performClick();
        assertEquals("ali@shop.example", email.getText().toString());
        assertEquals("ali12345", ((EditText) again.findViewById(R.id.txtPass)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxSaveParams)).isChecked());
        again.findViewById(R.id.btnSelectVisitor).performClick();
        assertEquals("", email.getText().toString());
    }

    @Test
    public void versionTheServerRefusesShowsUpdateDialog() {
        String version = G.shopVer;
        // An old version the stub refuses. It is restored in finally because G.shopVer is static
        // and later tests share it.
        G.shopVer = "1.0";
        try {
            signIn(open(), "maryam@shop.example", "maryam123", false);
            assertEquals("امکان دریافت اطلاعات وجود ندارد! لطفا برنامه را بروزرسانی کنید!", dialogText());
        } finally {
            G.shopVer = version;
        }
    }

    @Test
    public void noNetworkShowsItsDialog() {
        // Clearing the active network makes the screen show its no-connection dialog.
        shadowOf((ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn(open(), "maryam@shop.example", "maryam123", false);
        assertTrue(dialogText().startsWith("اتصال اینترنت برقرار نیست"));
    }
}
