/*
 * Drives the settings screen under Robolectric the way a user reaches it: a stored sign-in lets
 * the dashboard open, its settings button is clicked, and the started intent is reused to build
 * the screen twice. The first pass picks vertical and submits, checking the saved value, toast and
 * closing. The second pass checks that the colours mark the saved choice and that submitting
 * untouched keeps it.
 */
package com.example.allania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.allania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

    /**
     * Runs the full setup lifecycle so views exist before clicks; each call with the same intent
     * gives a fresh instance that reads the stored choice.
     */
    private static ActivitySettings open(Intent intent) {
        return Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
    }

    /**
     * The screen marks the chosen layout by text colour: white when chosen, #222222 otherwise, as
     * asserted below.
     */
    private static int color(ActivitySettings settings, int id) {
        return ((TextView) settings.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void verticalChoiceIsSavedShownChosenWhenOpenedAgainAndKeptWhenSavedUntouched() {
        // Writes a marketer sign-in (person type 0, id 1) straight into preferences, so the
        // dashboard opens without the server.
        ShopServer.signIn(0, 1, 0, "maryam@shop.example", "مریم", "احمدی");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.dashBtnSettings).performClick();
        // The dashboard's intent is captured rather than run, so the settings screen can be built
        // from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivitySettings settings = open(intent);
        assertEquals("تنظیمات برنامه", ((TextView) settings.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.btnAddNew).getVisibility());
        assertEquals(Color.WHITE, color(settings, R.id.btnSelectHorizontal));

        settings.findViewById(R.id.btnSelectVertical).performClick();
        settings.findViewById(R.id.btnSubmitSettings).performClick();
        // Vertical is stored as 1; getInt falls back to 0 when the key is absent.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(G.context).getInt("select_product_type", 0));
        assertEquals("تنظیمات ذخیره شد", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertTrue(settings.isFinishing());

        settings = open(intent);
        assertEquals(Color.WHITE, color(settings, R.id.btnSelectVertical));
        assertEquals(Color.parseColor("#222222"), color(settings, R.id.btnSelectHorizontal));
        // Saving the shown choice untouched keeps it.
        settings.findViewById(R.id.btnSubmitSettings).performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(G.context).getInt("select_product_type", 0));
    }
}
