/*
 * Collects the four parts of a new order (customer, cart, address and payment) and lets the user
 * continue to cart review only once all four are set. Each part is chosen on its own screen or in
 * a dialog, and the result is stored in the default SharedPreferences. onResume calls
 * check_fields, which reads those keys back, sets the int flags and check icons, and enables or
 * greys out the later steps. The payment dialog writes its choice to the same preferences and
 * calls check_fields itself. Order state names and ids come from the "states" array of the stored
 * main_params_data JSON, loaded once in onCreate.
 */
package com.example.allania;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.allania.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddOrder extends AppCompatActivity {

    LinearLayout btnBack, imgNavCart, btnSubmitList;
    ImageView imgCartCheck, imgCustomerCheck, imgAddressCheck, imgPaymentCheck;
    CardView btnSelectUser, btnSelectProducts, btnSelectAddress, btnSelectPayment;
    EditText edtSearchProduct;
    TextView txtTitleFull, txtCartCount, txtSelectUser;
    /**
     * Static, so other classes can reach the same preferences through this class once onCreate has
     * assigned it.
     */
    public static SharedPreferences preferences;
    LinearLayout linearSelectAddress, linearSelectPayment;
    /**
     * Each flag is 1 when its step is done and 0 otherwise; check_fields recomputes them from
     * preference keys.
     */
    int cartCheck, customerCheck, addressCheck, paymentCheck;
    ArrayList<String> paymentMethods = new ArrayList<>();
    /**
     * paymentStates and paymentStateIds are filled in the same loop, so index i of one matches
     * index i of the other, and a spinner position indexes both.
     */
    ArrayList<String> paymentStates = new ArrayList<>();
    ArrayList<Integer> paymentStateIds = new ArrayList<>();
    /**
     * idOSO and idPMO hold spinner positions, not ids; they are read back from preferences to
     * restore the dialog's previous selection.
     */
    int idOSO = 0, idPMO = 0, personType = 0;
    /**
     * Set to 1 while the payment dialog is open, so repeated taps cannot stack a second dialog;
     * the dismiss listener resets it to 0.
     */
    private int dialogIsShowing = 0;
    /**
     * Replaced on every check_fields pass with the parsed cartData array.
     */
    public static JSONArray jsonArrayCartRows;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);

        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        personType = preferences.getInt("person_type", 0);


        // If any required key is missing, this calls finish(), which only schedules closing, so
        // the rest of onCreate still runs.
        checkPreferences();
        txtTitleFull = findViewById(R.id.txtTitleFull);
        txtTitleFull.setText("افزودن سفارش");
        txtTitleFull.setVisibility(View.VISIBLE);

        edtSearchProduct = findViewById(R.id.edtSearchProduct);
        edtSearchProduct.setVisibility(View.GONE);
        txtCartCount = findViewById(R.id.txtCartCount);
        txtSelectUser = findViewById(R.id.txtSelectUser);
        btnBack = findViewById(R.id.btnBack);
        imgCartCheck = findViewById(R.id.imgCartCheck);
        imgCustomerCheck = findViewById(R.id.imgCustomerCheck);
        imgAddressCheck = findViewById(R.id.imgAddressCheck);
        imgPaymentCheck = findViewById(R.id.imgPaymentCheck);
        imgNavCart = findViewById(R.id.imgNavCart);
        btnSelectUser = findViewById(R.id.btnSelectUser);
        btnSelectProducts = findViewById(R.id.btnSelectProducts);
        btnSelectAddress = findViewById(R.id.btnSelectAddress);
        btnSelectPayment = findViewById(R.id.btnSelectPayment);
        btnSubmitList = findViewById(R.id.btnSubmitList);
        linearSelectAddress = findViewById(R.id.linearSelectAddress);
        linearSelectPayment = findViewById(R.id.linearSelectPayment);

        // With person_type 1 there is no customer picker: the logged-in user's own id, group and
        // names are copied into the customer keys that check_fields reads.
        if (personType == 1) {

            btnSelectUser.setVisibility(View.GONE);

            customerCheck = 1;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("idCustomer", preferences.getInt("id_employee", 0));
            editor.putInt("idCustomerGroup", preferences.getInt("idCustomerGroupUser", 0));
            editor.putString("fnameCustomer", preferences.getString("first_name", ""));
            editor.putString("lnameCustomer", preferences.getString("last_name", ""));
            editor.putString("mobileCustomer", "");
            // commit() writes synchronously, so idCustomer already exists when check_fields runs
            // in onResume.
            editor.commit();

            // The payment spinner's position is saved as idPaymentMethodOption, so the order of
            // these entries matters: position 0 is the same first entry in both branches.
            paymentMethods.add("فیش بانکی");

        } else {

            btnSelectUser.setVisibility(View.VISIBLE);
            paymentMethods.add("فیش بانکی");
            paymentMethods.add("چک");
        }


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSelectUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent se_cus_intent = new Intent(ActivityAddOrder.this, ActivitySelectCustomer.class);
                startActivity(se_cus_intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
            }
        });


        btnSelectProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent select_pro_intent = new Intent(ActivityAddOrder.this, ActivitySelectProducts.class);
                startActivity(select_pro_intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
            }
        });

        btnSelectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent se_add_intent = new Intent(ActivityAddOrder.this, ActivitySelectAddress.class);
                startActivity(se_add_intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
            }
        });

        imgNavCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent select_pro_intent = new Intent(ActivityAddOrder.this, ActivitySelectProducts.class);
                startActivity(select_pro_intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
            }
        });

        // If main_params_data is missing or malformed, parsing throws and both state lists stay
        // empty or partly filled. The submit handler then sees position -1 when the lists are
        // empty.
        try {

            JSONObject resJsonData = new JSONObject(preferences.getString("main_params_data", ""));
            JSONArray jsonArrayStates = resJsonData.getJSONArray("states");


            for (int i = 0; i < jsonArrayStates.length(); i++) {
                JSONObject stateObject = jsonArrayStates.getJSONObject(i);
                paymentStates.add(stateObject.getString("name_state"));
                paymentStateIds.add(stateObject.getInt("id_state"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        btnSelectPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog only when none is showing.
                if (dialogIsShowing == 0) {
                    dialogIsShowing = 1;
                    showPaymentDialog();
                }
            }
        });

        btnSubmitList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Attaching a click listener makes a view clickable, so the gating of this button
                // relies on check_fields running afterwards in onResume.
                Intent cart_review_intent = new Intent(ActivityAddOrder.this, ActivityCartReview.class);
                startActivity(cart_review_intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.no_effect);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_effect, R.anim.slide_out_left);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each return from the selection screens, because they change the preference keys
        // read here.
        checkPreferences();
        check_fields();
    }

    /**
     * Derives the four step flags from preference keys and updates icons, labels and which buttons
     * respond; the customer and cart steps gate the others.
     */
    private void check_fields() {

        if (preferences.contains("idCustomer")) {

            String fullNameCustomer = preferences.getString("fnameCustomer", "") + " " + preferences.getString("lnameCustomer", "");
            customerCheck = 1;
            imgCustomerCheck.setVisibility(View.VISIBLE);
            txtSelectUser.setText("مشتری: " + fullNameCustomer);

        } else {

            customerCheck = 0;
            imgCustomerCheck.setVisibility(View.GONE);
            txtSelectUser.setText("انتخاب مشتری");
        }

        // Example: a cartData of a JSON array with two rows shows "2" and sets cartCheck to 1,
        // while an empty array shows "0" and clears it. If the key is absent, or parsing fails,
        // cartCheck keeps its earlier value.
        if (preferences.contains("cartData")) {

            String cart_data = preferences.getString("cartData", "0");

            if (cart_data != null) {
                try {
                    // On a parse failure the static field is left as this empty array rather than
                    // the previous cart.
                    jsonArrayCartRows = new JSONArray();
                    jsonArrayCartRows = new JSONArray(cart_data);
                    txtCartCount.setText(String.valueOf(jsonArrayCartRows.length()));

                    if (jsonArrayCartRows.length() > 0) {
                        cartCheck = 1;
                        imgCartCheck.setVisibility(View.VISIBLE);
                    }else {
                        cartCheck = 0;
                        imgCartCheck.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                }
            }
        }


        if (preferences.contains("idAddress")) {

            addressCheck = 1;
            imgAddressCheck.setVisibility(View.VISIBLE);

        } else {

            addressCheck = 0;
            imgAddressCheck.setVisibility(View.GONE);
        }


        if (preferences.contains("idPaymentMethodOption")) {
            paymentCheck = 1;
            imgPaymentCheck.setVisibility(View.VISIBLE);
        } else {
            paymentCheck = 0;
            imgPaymentCheck.setVisibility(View.GONE);
        }

        // Address and payment can be chosen only after both the customer and the cart are set.
        // Otherwise their ticks are hidden even if their keys were saved earlier.
        if (customerCheck == 1 && cartCheck == 1) {

            btnSelectAddress.setClickable(true);
            btnSelectPayment.setClickable(true);

            // 0xFFFFFF has a zero alpha byte, so this makes the layout background fully
            // transparent, replacing the grey set in the else branch.
            linearSelectAddress.setBackgroundColor(0xFFFFFF);
            linearSelectPayment.setBackgroundColor(0xFFFFFF);

            if (addressCheck == 1 && paymentCheck == 1) {
                btnSubmitList.setClickable(true);
                btnSubmitList.setBackgroundColor(Color.parseColor("#e10024"));
            } else {
                btnSubmitList.setClickable(false);
                btnSubmitList.setBackgroundColor(Color.parseColor("#595959"));
            }

        } else {

            btnSelectAddress.setClickable(false);
            btnSelectPayment.setClickable(false);
            btnSubmitList.setClickable(false);
            linearSelectAddress.setBackgroundColor(Color.parseColor("#EEEEEE"));
            linearSelectPayment.setBackgroundColor(Color.parseColor("#EEEEEE"));
            btnSubmitList.setBackgroundColor(Color.parseColor("#595959"));
            imgAddressCheck.setVisibility(View.GONE);
            imgPaymentCheck.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a dialog with a payment method spinner and an order state spinner fed from the lists
     * built in onCreate. On submit it stores the chosen positions and the matching state id in
     * preferences.
     */
    private void showPaymentDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityAddOrder.this);
        View mView = getLayoutInflater().inflate(R.layout.custom_dialog_payment, null);
        LinearLayout btnPaymentSubmit = mView.findViewById(R.id.btnPaymentSubmit);

        TextView txtPaymentState = mView.findViewById(R.id.txtPaymentState);
        final Spinner dropDownPaymentType = mView.findViewById(R.id.dropDownPaymentMethods);
        final Spinner dropDownOrderState = mView.findViewById(R.id.dropDownPaymentState);

        ArrayAdapter<String> adapterPaymentType = new ArrayAdapter<String>(
                ActivityAddOrder.this, R.layout.custom_spinner, paymentMethods
        );

        ArrayAdapter<String> adapterOrderState = new ArrayAdapter<String>(
                ActivityAddOrder.this, R.layout.custom_spinner, paymentStates
        );

        adapterPaymentType.setDropDownViewResource(R.layout.custom_spinner);
        adapterOrderState.setDropDownViewResource(R.layout.custom_spinner);

        dropDownPaymentType.setAdapter(adapterPaymentType);
        dropDownOrderState.setAdapter(adapterOrderState);

        alertDialog.setView(mView);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        // For person_type 1 the state choice is hidden and a fixed state id is used on submit.
        if (personType == 1) {
            dropDownOrderState.setVisibility(View.GONE);
            txtPaymentState.setVisibility(View.GONE);
        } else {
            dropDownOrderState.setVisibility(View.VISIBLE);
            txtPaymentState.setVisibility(View.VISIBLE);
        }

        // Restores the earlier choice; the stored values are positions, so they stay valid only
        // while the list order is unchanged.
        if (paymentCheck == 1) {

            idOSO = preferences.getInt("idOrderStateOption", 0);
            idPMO = preferences.getInt("idPaymentMethodOption", 0);

            dropDownOrderState.setSelection(idOSO);
            dropDownPaymentType.setSelection(idPMO);
        }

        // Fires for every way the dialog closes (button, back or an outside tap), so the
        // open-dialog guard is always released.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogIsShowing = 0;
            }
        });

        btnPaymentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Positions, not ids; an empty spinner returns -1.
                int idPaymentMethod = dropDownPaymentType.getSelectedItemPosition();
                int idOrderState = dropDownOrderState.getSelectedItemPosition();
                int stateId = 0;

                if (personType == 1) {
                    // The state spinner is hidden in this mode, so its position is ignored and
                    // this fixed id is stored.
                    stateId = 10;
                } else if (idOrderState < 0) {
                    // No states were loaded, so there is no state to choose until the data is
                    // loaded again.
                    G.showToast("در اطلاعات دریافتی خطا وجود دارد. مجدد اطلاعات را بروزرسانی کنید.", 0);
                    return;
                } else {
                    // Spinner position indexes the id list built alongside the names.
                    stateId = paymentStateIds.get(idOrderState);
                }

                SharedPreferences.Editor editor = preferences.edit();
                // Both the spinner position (to restore the dialog) and the resolved state id are
                // stored.
                editor.putInt("idOrderStateOption", idOrderState);
                editor.putInt("idOrderState", stateId);
                editor.putInt("idPaymentMethodOption", idPaymentMethod);
                editor.commit();

                // Refreshes the payment tick and submit button at once, because onResume does not
                // run when a dialog closes.
                check_fields();

                dialog.dismiss();
                G.showToast("روش پرداخت انتخاب شد!", 2);

            }
        });

    }

    /**
     * Closes the screen with a toast if any of the five data keys loaded elsewhere is absent;
     * called from both onCreate and onResume.
     */
    private void checkPreferences() {

        if (!preferences.contains("email_name") ||
                !preferences.contains("customers_data") ||
                !preferences.contains("categories_data") ||
                !preferences.contains("products_data") ||
                !preferences.contains("main_params_data")) {

            G.showToast("در اطلاعات دریافتی خطا وجود دارد. مجدد اطلاعات را بروزرسانی کنید.", 0);
            finish();
        }

    }
}
