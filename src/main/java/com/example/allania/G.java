/*
 * Keeps the application context in a static field set in onCreate, and holds shop-wide settings as
 * mutable statics. It also offers static helpers: a styled toast, a three-mode confirm dialog and
 * a Runnable that cancels a running AsyncTask. Both UI helpers read fonts, the inflater and the
 * theme through G.context, so they only work once onCreate has run.
 */
package com.example.allania;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.allania.R;

import java.text.DecimalFormat;

public class G extends Application {

    /**
     * Set once in onCreate and read by every helper here and by the adapters; it stays null until
     * the Application has been created.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public static int QuantityToCustomer;
    /**
     * Shop-wide ids are plain public statics with starting values, so any code can reassign them
     * at run time.
     */
    public static int idShopGroup = 1;
    public static int idShop = 1;
    public static int idLang = 1;
    public static int idCurrency = 2;
    public static int idCountry = 112;
    public static int idCarrier = 2;
    public static int hasCustomerOrderOption = 1;
    public static String domain = "shop.example";
    public static String urlAddress = "https://www." + G.domain + "/";
    /**
     * Groups thousands and keeps at most two fraction digits without trailing zeros; 1234567
     * prints as "1,234,567" and 1234.5 as "1,234.5".
     */
    static DecimalFormat df = new DecimalFormat(",###.##");
    public static String shopVer = "1.7";
    public static String appName = "فروشگاه نمونه";

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context is kept rather than an Activity, so the static field does not
        // hold on to any screen.
        G.context = getApplicationContext();
    }

    /**
     * When run, it cancels the task only while it is RUNNING; a task that is still pending or
     * already finished is left alone, so running it late does no harm.
     */
    public static class TaskCanceler implements Runnable {
        private AsyncTask task;

        public TaskCanceler(AsyncTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                // Passing true also interrupts the worker thread if doInBackground is in progress.
                task.cancel(true);
            }
        }
    }

    // type: 1 = danger, 2 = success, anything else = default toast layout
    public static void showToast(String messageFa, int type) {
        // The font is read from assets on every call; a missing asset file makes createFromAsset
        // throw.
        Typeface iransanswebboldTypeface = Typeface.createFromAsset(G.context.getAssets(), "iransanswebbold.ttf");

        LayoutInflater layoutInflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout;
        // Type 1 picks the danger layout and type 2 the success layout; every other value falls
        // through to the default layout.
        if (type == 1) {
            layout = layoutInflater.inflate(R.layout.custom_toast_danger, null);
        } else if (type == 2) {
            layout = layoutInflater.inflate(R.layout.custom_toast_success, null);
        } else {
            layout = layoutInflater.inflate(R.layout.custom_toast, null);
        }


        // Each of the three layouts must hold a TextView with id text, or findViewById returns
        // null and setText throws.
        TextView text = layout.findViewById(R.id.text);
        text.setText(messageFa);
        text.setTypeface(iransanswebboldTypeface);

        // No duration is set, so the toast uses the platform default, which is the short one.
        Toast toast = new Toast(G.context.getApplicationContext());
        toast.setView(layout);
        toast.show();
    }

    // type: 0 = confirm leaving the form, 9 = app update required, anything else = error message
    public static void showConfirmDialog(final Context context, final int type, String message) {
        // Fonts, the inflater and the theme come from G.context, but the builder uses the passed
        // context. For types 0 and 9 the Yes handler casts that context to Activity, so an
        // Activity must be passed.
        Typeface iransans = Typeface.createFromAsset(G.context.getAssets(), "iransansweb.ttf");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.custom_dialog_confirm, null);

        TextView txtConfirmDialogTitle = layout.findViewById(R.id.txtConfirmDialogTitle);
        TextView txtConfirmDialogDesc = layout.findViewById(R.id.txtConfirmDialogDesc);
        TextView txtConfirmDialogNo = layout.findViewById(R.id.txtConfirmDialogNo);
        TextView txtConfirmDialogYes = layout.findViewById(R.id.txtConfirmDialogYes);

        txtConfirmDialogTitle.setTypeface(iransans);
        txtConfirmDialogDesc.setTypeface(iransans);
        txtConfirmDialogNo.setTypeface(iransans);
        txtConfirmDialogYes.setTypeface(iransans);

        TypedValue value = new TypedValue();
        // Resolves the theme's selectableItemBackground to a resource id, so both buttons show the
        // standard press feedback.
        G.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        txtConfirmDialogNo.setBackgroundResource(value.resourceId);
        txtConfirmDialogYes.setBackgroundResource(value.resourceId);

        // Type 0 keeps the layout's own title and button labels, type 9 relabels both buttons, and
        // any other type sets an error title, shows the caller's message and hides No so that only
        // one button remains.
        if (type == 0) {
            txtConfirmDialogDesc.setText("کلیه اطلاعات فرم پاک خواهد شد. آیا از خروج مطمئن هستید؟");
        } else if (type == 9) {
            txtConfirmDialogYes.setText("دریافت بروزرسانی");
            txtConfirmDialogNo.setText("انصراف");
            txtConfirmDialogDesc.setText("امکان دریافت اطلاعات وجود ندارد! لطفا برنامه را بروزرسانی کنید!");
        } else {
            txtConfirmDialogTitle.setText("خطا");
            txtConfirmDialogDesc.setText(message);
            txtConfirmDialogNo.setVisibility(View.GONE);
            txtConfirmDialogYes.setText("تایید");
        }

        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();

        txtConfirmDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        txtConfirmDialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    dialog.cancel();
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else if (type == 9) {
                    dialog.cancel();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAddress + "files/" + ((Activity) context).getResources().getString(R.string.app_name) + ".apk"));
                    ((Activity) context).startActivity(browserIntent);
                } else {
                    dialog.cancel();
                }
            }
        });
    }

}
