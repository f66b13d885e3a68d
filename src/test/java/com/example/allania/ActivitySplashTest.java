/*
 * Checks where the splash screen leads and what it clears at start-up. The launch helper confirms
 * that the package's launcher intent targets the splash and checks the version label. It then
 * advances the main looper and returns the intent started between 2000 and 3000 ms. The tests use
 * that helper to show routing by saved email, and that an older stored last_version wipes cached
 * order keys and records the installed versionCode.
 */
package com.example.allania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.allania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    private Intent launch() {
        // Resolved from the manifest, so this fails if another activity becomes the launcher.
        Intent launcher = G.context.getPackageManager().getLaunchIntentForPackage(G.context.getPackageName());
        assertEquals(ActivitySplash.class.getName(), launcher.getComponent().getClassName());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
        TextView version = splash.findViewById(R.id.txtVersion);
        // The label must be the "نسخه:" prefix followed by the app_version string.
        assertTrue(version.getText().toString().startsWith("نسخه:"));
        assertTrue(version.getText().toString().endsWith(splash.getString(R.string.app_version)));
        // Looper time is virtual: nothing may start in the first 2000 ms, and something must start
        // within the next 1000 ms, bounding the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Unlike the peek above, this consumes the intent.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void opensSignInWhenNothingIsSaved() {
        assertEquals(ActivityUserSignIn.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void opensDashboardWhenSignedIn() {
        // Only email_name is stored, with no other sign-in key, and that is enough for the
        // dashboard route.
        PreferenceManager.getDefaultSharedPreferences(G.context).edit().putString("email_name", "a@b.com").commit();
        assertEquals(ActivityMain.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void newVersionClearsCachedOrderData() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(G.context);
        int versionCode = G.context.getPackageManager().getPackageInfo(G.context.getPackageName(), 0).versionCode;
        // With last_version equal to the installed code, the cached idCustomer and cartData must
        // survive a launch.
        prefs.edit().putInt("last_version", versionCode).putInt("idCustomer", 5).putString("cartData", "[]").commit();
        launch();
        assertTrue(prefs.contains("idCustomer"));

        // One below the installed code acts as an upgrade. After launch, both keys are gone and
        // last_version holds versionCode again.
        prefs.edit().putInt("last_version", versionCode - 1).commit();
        launch();
        assertFalse(prefs.contains("idCustomer"));
        assertFalse(prefs.contains("cartData"));
        assertEquals(versionCode, prefs.getInt("last_version", -1));
    }
}
