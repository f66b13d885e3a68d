/*
 * Shows a splash screen with the app version, clears stored customer and cart data whenever the
 * installed version code changes, and after a fixed delay opens either the sign-in screen or the
 * main screen. The choice depends only on whether a saved "email_name" exists in the default
 * shared preferences, which the sign-in screen writes after a successful login.
 */
package com.example.allania;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allania.R;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Static and reassigned in both onCreate and clearCacheData, so every instance shares the same
     * preferences handle.
     */
    public static SharedPreferences preferences;
    TextView txtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Runs before "email_name" is read, so the version check has finished before the
        // navigation decision is made.
        clearCacheData();

        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        // An empty default means a missing key routes the user to sign-in.
        final String eName = preferences.getString("email_name","");//user email

        txtVersion = findViewById(R.id.txtVersion);

        txtVersion.setText("نسخه:  "+getResources().getString(R.string.app_version));


        int SPLASH_TIME_OUT = 3000;
        // The 3000 ms delay runs on the main thread, so the Runnable may start activities
        // directly.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(eName.equals("")){
                    Intent i=new Intent(ActivitySplash.this, ActivityUserSignIn.class);
                    startActivity(i);
                    // Finishing the splash in both branches keeps Back from returning to it.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }
                else{
                    Intent i=new Intent(ActivitySplash.this, ActivityMain.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

            }
        }, SPLASH_TIME_OUT);

    }

    /**
     * Compares the stored "last_version" with the package's versionCode and writes the current
     * value back on every launch.
     */
    public void clearCacheData(){
        //clear cache after update app
        int aktuelleVersion;
        try {
            aktuelleVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            SharedPreferences.Editor editor;
            preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
            editor = preferences.edit();
            // The default of -1 differs from any real versionCode, so a first launch also clears
            // these keys; for example, a stored 12 against a current 13 clears them and then
            // stores 13.
            if(preferences.getInt("last_version", -1)!=aktuelleVersion) {
                //clear customer and cart data
                preferences.edit().remove("idCustomer").commit();
                preferences.edit().remove("idCustomerGroup").commit();
                preferences.edit().remove("fnameCustomer").commit();
                preferences.edit().remove("lnameCustomer").commit();
                preferences.edit().remove("mobileCustomer").commit();
                preferences.edit().remove("idAddress").commit();
                preferences.edit().remove("cartData").commit();
                preferences.edit().remove("aliasAddress").commit();
                preferences.edit().remove("idPaymentMethodOption").commit();
                preferences.edit().remove("idOrderState").commit();


            }

            editor.putInt("last_version", aktuelleVersion);
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure for the app's own package is rethrown unchecked and ends onCreate.
            throw new RuntimeException(e);
        }

    }

}
