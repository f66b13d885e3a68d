/*
 * Shows a product catalogue from JSON kept in shared preferences, lets the user narrow it by
 * category or search words, open one product on a full page, and keep a cart that is saved back to
 * preferences as a JSON string. onCreate binds the views into static fields and reads the theme
 * and stored cart. About 500 ms later it parses the category, product and parameter JSON and fills
 * the category list, the product list and the cart drawer. The cart and list methods are static
 * and share one cart array, one product model list and the current category, so adapters and
 * listeners all act on the same state. After each cart change the cart is written to the cartData
 * key and the product list is rebuilt for the current search or category, keeping its scroll
 * position.
 */
package com.example.allania;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.allania.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds almost all of its state in static fields, so the static methods below work without an
 * activity reference, and a second instance overwrites what the first one bound.
 */
public class ActivitySelectProducts extends AppCompatActivity {

    /**
     * Raw JSON text from the products_data and categories_data preference keys.
     * getDelayedPreferences parses these into jsonArrayProducts and jsonArrayCats, and skips all
     * parsing when productsData is empty.
     */
    public static String productsData = "";
    public static String categoriesData = "";
    /**
     * Default shared preferences. They hold the catalogue strings, the theme type, the customer
     * fields, idCustomerGroup, person_type and the persisted cart under cartData.
     */
    public static SharedPreferences preferences;

    LinearLayoutManager managerProduct;
    LinearLayoutManager managerCategory1;
    LinearLayoutManager managerCategory2;
    LinearLayoutManager managerCategory3;
    LinearLayoutManager managerCartNav;
    LinearLayoutManager managerAttributeSpinner;

    /**
     * Backing lists handed to the adapters. The show methods clear and refill these same list
     * objects and then set a new adapter around them, so nothing else should keep a copy.
     */
    static ArrayList<RecyclerProductModel> recyclerProductModels;
    static ArrayList<RecyclerCategoryModel> recyclerCategories1;
    static ArrayList<RecyclerCategoryModel> recyclerCategories2;
    static ArrayList<RecyclerCategoryModel> recyclerCategories3;
    static ArrayList<RecyclerCartProductModel> recyclerCartNav;
    static ArrayList<RecyclerAttributeSpinnerModel> recyclerAttributeSpinnerModels;
    /**
     * Set in onCreate and returned by getInstance; the description dialog uses it as its context,
     * so it refers to the most recently created instance.
     */
    private static ActivitySelectProducts instance;

    static RecyclerView horizontalProductsListRV;
    static RecyclerView verticalProductsListRV;
    static RecyclerView categoryRecyclerView1;
    static RecyclerView categoryRecyclerView2;
    static RecyclerView categoryRecyclerView3;
    static RecyclerView cartNavRecycler;
    static RecyclerView recyclerFullAttributes;
    static EditText edtSearchProduct;

    static TextView txtNumResultHorizontal;
    static TextView txtNumResultVertical;
    static TextView txtNoProductResult;
    static TextView txtNoProductResultVertical;
    static TextView txtMessageCatHorizontal;
    static TextView txtMessageCatVertical;
    static TextView txtCartNavCount;
    static TextView txtCartNavOverall;
    static TextView txtCartCount;
    static TextView txtNavCustomer;
    static TextView txtNavNoResult;
    static TextView txtCloseCartNav;
    static ProgressBar productProgressBarFull;
    static ProgressBar progressbarFullImage;
    static LinearLayout btnSubmitCart;
    static LinearLayout btnBack;
    static LinearLayout btnProductFilter;
    static LinearLayout imgNavCart;
    static LinearLayout linearCartNavOverall;
    static LinearLayout linearCatsParent2;
    static LinearLayout linearCatsParent3;
    static LinearLayout linearHorizontalTheme;
    static LinearLayout linearVerticalTheme;
    static LinearLayout linearHeaderBarHorizontal;
    static LinearLayout linearHeaderBarVertical;
    static LinearLayout productFullPage;
    static LinearLayout imgMessageClose;
    static LinearLayout btnAddToCartFull;
    static LinearLayout btnMinusFull;
    static LinearLayout btnPlusFull;
    static LinearLayout linearFullAttributes;
    static LinearLayout linearBuyButtonsFull;
    static LinearLayout linearOutOfStockFull;
    static LinearLayout linearFullImage;
    static LinearLayout linearDescButtonFull;
    static LinearLayout myProductProgressBar;
    static ScrollView mainScrollView;
    static ScrollView fullScrollView;
    static DrawerLayout cartDrawer;
    static EditText edtNumFull;
    static TextView txtTitleFull;
    static TextView txtProductTitleFull;
    static TextView txtProductPriceFull;
    static TextView txtProductQuantityFull;
    static ImageView linearProductQuantityFull;
    ConstraintLayout constrainImgProductFull;
    static ImageView imgProductFull;
    static ImageView imgFullImage;
    static TextView txtAlreadyInCart;

    /**
     * Cart lines, one object each with keys idp, idpa, qty and message. A line is identified by
     * the pair idp plus idpa, and idpa 0 selects the message wording for a product without a
     * chosen combination.
     */
    public static JSONArray jsonArrayCartRows;
    public static JSONArray jsonArrayProducts;
    public static JSONArray jsonArrayCats;
    public static JSONArray jsonArrayAttributeGroups;
    public static JSONArray jsonArrayAttributes;

    /**
     * Text appended after every formatted price and total. It is read from the sign key of the
     * main parameters in getDelayedPreferences and again in editCart.
     */
    public static String sign;

    /**
     * isFull is true while the full product page is shown and isFullImage while its enlarged image
     * is shown; onBackPressed checks them to decide what a back press closes.
     */
    static Boolean isFull = false;
    static Boolean isFullImage = false;
    /**
     * Values for the product on the full page. makeFullPage sets them, and the plus, minus,
     * add-to-cart and description handlers read them, so those handlers act on the product opened
     * last.
     */
    static int idProductFull;
    static int idProductAttributeFull;
    static int stockFull;
    static int quantityFull;
    static int rawPriceFull;
    static String unityFull;
    static String attributeNameFull;
    static String imgFullName;
    /**
     * Set to 1 before the category dialog opens and back to 0 by its dismiss listener, so a second
     * tap cannot stack another dialog.
     */
    private  int dialogIsShowing = 0;
    /**
     * Index of the last cart line, -1 for an empty cart. getPreferences, addToCart and editCart
     * keep it equal to jsonArrayCartRows.length() - 1, and addToCart writes new lines at
     * numCartRows + 1.
     */
    static int numCartRows = -1;
    /**
     * Category id used to filter products; 0 means no category filter. Searches with text are
     * limited to this category when it is not 0.
     */
    static int currentCat = 0;

    /**
     * Parallel id and name lists for the three spinners of the category dialog. Index 0 always
     * holds id 0 with a placeholder name, so spinner position 0 means nothing is chosen at that
     * level.
     */
    ArrayList<Integer> catIdList1 = new ArrayList<>();
    ArrayList<Integer> catIdList2 = new ArrayList<>();
    ArrayList<Integer> catIdList3 = new ArrayList<>();
    ArrayList<String> catNameList1 = new ArrayList<>();
    ArrayList<String> catNameList2 = new ArrayList<>();
    ArrayList<String> catNameList3 = new ArrayList<>();

    /**
     * Spinner positions saved when the filter is applied, so the next dialog reopens with the same
     * choices. onResume and the clear button reset them to 0.
     */
    static int filterCatPosition1 = 0;
    static int filterCatPosition2 = 0;
    static int filterCatPosition3 = 0;
    /**
     * 0 selects the horizontal theme with category rows, and any other value the vertical theme
     * with the filter dialog; getPreferences sets it from select_product_type.
     */
    static int themeType = 0;
    /**
     * Set to 1 by the submit button so that onBackPressed takes its first branch and leaves the
     * screen.
     */
    private int submitCart = 0;

    /**
     * Category label used in the horizontal search message.
     */
    static String currentCatName = "همه";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: preferences are read first, getPreferences then fixes themeType
        // before the layout managers are chosen, and the data that the lists need is only parsed
        // in the delayed task at the end.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_products);
        instance = this;

        //-------------- define products data from preferences (if exists) ----------------

        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);

        // All three keys must exist. Otherwise a message is shown and finish() is called, which
        // only schedules the close, so the view lookups and setup below still run.
        if (preferences.contains("products_data") && preferences.contains("categories_data") && preferences.contains("main_params_data")) {
            productsData = preferences.getString("products_data", "");
            categoriesData = preferences.getString("categories_data", "");
            ActivityMain.mainParamData = preferences.getString("main_params_data", "");
        } else {
            G.showToast("در اطلاعات دریافتی خطا وجود دارد. مجدد اطلاعات را بروزرسانی کنید.", 0);
            finish();
        }

        //---------------------------------------------------------------------------------

        //--------------------------- define main variables -------------------------------

        cartDrawer = findViewById(R.id.cartDrawer);

        txtCloseCartNav = findViewById(R.id.txtCloseCartNav);
        txtNavCustomer = findViewById(R.id.txtNavCustomer);
        txtNavNoResult = findViewById(R.id.txtNavNoResult);
        edtSearchProduct = findViewById(R.id.edtSearchProduct);

        txtNumResultHorizontal = findViewById(R.id.txtNumResult);
        txtNumResultVertical = findViewById(R.id.txtNumResultVertical);
        txtNoProductResult = findViewById(R.id.txtNoProductResult);
        txtNoProductResultVertical = findViewById(R.id.txtNoProductResultVertical);
        txtMessageCatHorizontal = findViewById(R.id.txtMessageCat);
        txtMessageCatVertical = findViewById(R.id.txtMessageCatVertical);

        btnBack = findViewById(R.id.btnBack);
        btnProductFilter = findViewById(R.id.btnProductFilter);
        imgNavCart = findViewById(R.id.imgNavCart);
        // The cart icon stays unclickable until getDelayedPreferences has parsed the data and
        // built the cart list.
        imgNavCart.setClickable(false);
        txtCartCount = findViewById(R.id.txtCartCount);
        txtCartNavCount = findViewById(R.id.txtCartNavCount);
        txtCartNavOverall = findViewById(R.id.txtCartNavOverall);
        linearCartNavOverall = findViewById(R.id.linearCartNavOverall);
        linearHeaderBarHorizontal = findViewById(R.id.linearHeaderBarHorizontal);
        linearHeaderBarVertical = findViewById(R.id.linearHeaderBarVertical);
        linearHorizontalTheme = findViewById(R.id.linearHorizontalTheme);
        linearVerticalTheme = findViewById(R.id.linearVerticalTheme);
        linearCatsParent2 = findViewById(R.id.linearCatsParent2);
        linearCatsParent3 = findViewById(R.id.linearCatsParent3);

        mainScrollView = findViewById(R.id.mainScrollView);
        fullScrollView = findViewById(R.id.fullScrollView);
        productFullPage = findViewById(R.id.productFullPage);
        txtTitleFull = findViewById(R.id.txtTitleFull);
        imgProductFull = findViewById(R.id.imgProductFull);
        constrainImgProductFull = findViewById(R.id.constrainImgProductFull);
        imgFullImage = findViewById(R.id.imgFullImage);
        imgMessageClose = findViewById(R.id.imgMessageClose);
        productProgressBarFull = findViewById(R.id.productProgressBarFull);
        txtProductTitleFull = findViewById(R.id.txtProductTitleFull);
        txtProductPriceFull = findViewById(R.id.txtProductPriceFull);
        txtProductQuantityFull = findViewById(R.id.txtProductQuantityFull);
        linearProductQuantityFull = findViewById(R.id.linearProductQuantityFull);
        txtAlreadyInCart = findViewById(R.id.txtAlreadyInCart);
        btnMinusFull = findViewById(R.id.btnMinusFull);
        btnPlusFull = findViewById(R.id.btnPlusFull);
        edtNumFull = findViewById(R.id.edtNumFull);
        btnAddToCartFull = findViewById(R.id.btnAddToCartFull);
        linearBuyButtonsFull = findViewById(R.id.linearBuyButtonsFull);
        linearFullAttributes = findViewById(R.id.linearFullAttributes);
        linearOutOfStockFull = findViewById(R.id.linearOutOfStockFull);
        linearFullImage = findViewById(R.id.linearFullImage);
        linearDescButtonFull = findViewById(R.id.linearDescButtonFull);

        myProductProgressBar = findViewById(R.id.myProductProgressBar);
        progressbarFullImage = findViewById(R.id.progressbarFullImage);

        horizontalProductsListRV = findViewById(R.id.horizontalProductsListRV);
        verticalProductsListRV = findViewById(R.id.verticalProductsListRV);
        categoryRecyclerView1 = findViewById(R.id.categoryRecyclerView1);
        categoryRecyclerView2 = findViewById(R.id.categoryRecyclerView2);
        categoryRecyclerView3 = findViewById(R.id.categoryRecyclerView3);
        cartNavRecycler = findViewById(R.id.cartNavRecycler);
        recyclerFullAttributes = findViewById(R.id.recyclerFullAttributes);

        btnSubmitCart = findViewById(R.id.btnSubmitCart);


        //---------------------------------------------------------------------------------

        //theme types :
        //0 : Horizontal theme
        //1 : Vertical theme

        getPreferences();

        // getPreferences has just set themeType and loaded the cart array, so it has to run before
        // this branch and before any show method that reads the cart.
        if (themeType == 0) { //horizontal theme

            btnProductFilter.setVisibility(View.GONE);

            linearHorizontalTheme.setVisibility(View.VISIBLE);
            linearVerticalTheme.setVisibility(View.GONE);

            // Reverse layout lays the horizontal list out from the right. Returning false from
            // requestChildRectangleOnScreen stops the list from scrolling on its own when a child
            // view asks to be brought on screen, for example when one gains focus.
            managerProduct = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, true) {
                @Override
                public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate, boolean focusedChildVisible) {
                    return false;
                }
            };
            // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own
            // size, so it can skip a full relayout of itself.
            horizontalProductsListRV.setHasFixedSize(true);
            horizontalProductsListRV.setLayoutManager(managerProduct);

            recyclerProductModels = new ArrayList<>();

            // Three reversed rows show the category levels; level 2 and 3 rows are filled by
            // showCatList2 and showCatList3 from the parent chosen on the level above.
            managerCategory1 = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, true);
            categoryRecyclerView1.setHasFixedSize(true);
            categoryRecyclerView1.setLayoutManager(managerCategory1);

            recyclerCategories1 = new ArrayList<>();

            managerCategory2 = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, true);
            categoryRecyclerView2.setHasFixedSize(true);
            categoryRecyclerView2.setLayoutManager(managerCategory2);

            recyclerCategories2 = new ArrayList<>();

            managerCategory3 = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, true);
            categoryRecyclerView3.setHasFixedSize(true);
            categoryRecyclerView3.setLayoutManager(managerCategory3);

            recyclerCategories3 = new ArrayList<>();

        } else {

            // The vertical theme picks categories through the filter dialog instead of category
            // rows, so only the product list needs a layout manager here.
            btnProductFilter.setVisibility(View.VISIBLE);

            linearHorizontalTheme.setVisibility(View.GONE);
            linearVerticalTheme.setVisibility(View.VISIBLE);

            managerProduct = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate, boolean focusedChildVisible) {
                    return false;
                }
            };
            verticalProductsListRV.setHasFixedSize(true);
            verticalProductsListRV.setLayoutManager(managerProduct);
            recyclerProductModels = new ArrayList<>();
        }

        // The cart drawer list and the attribute list of the full page are used by both themes, so
        // they are set up after the theme branch.
        managerCartNav = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        cartNavRecycler.setHasFixedSize(true);
        cartNavRecycler.setLayoutManager(managerCartNav);

        recyclerCartNav = new ArrayList<>();

        managerAttributeSpinner = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerFullAttributes.setHasFixedSize(true);
        recyclerFullAttributes.setLayoutManager(managerAttributeSpinner);

        recyclerAttributeSpinnerModels = new ArrayList<>();

        //----------------------- Events -----------------------------------------------

        //$$$$$$$$$$$$$$$$$ search $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
        edtSearchProduct.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The text is trimmed, so spaces alone count as an empty search.
                String data = edtSearchProduct.getText().toString().trim();

                // Two or more characters run a search, zero characters restore the unfiltered or
                // category list, and exactly one character leaves the current list as it is.
                if (data.length() > 1) { //search

                    // The filter id passed here is not used when the search text is not empty;
                    // showProductsFilter then limits the search to currentCat instead.
                    showProductsFilter(0, data);

                    if (themeType == 0) {
                        linearHeaderBarHorizontal.setVisibility(View.VISIBLE);
                        txtMessageCatHorizontal.setText("جستجو در گروه : " + currentCatName);
                    }

                } else if (data.length() == 0) { //show cat or all

                    // With an empty search the list goes back to the current category, or to every
                    // product when currentCat is 0.
                    recyclerProductModels.clear();
                    if (currentCat == 0) {
                        showProducts();
                    } else {
                        showProductsFilter(currentCat, "");
                    }

                    if (themeType == 0) {
                        linearHeaderBarHorizontal.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$

        //$$$$$$$$$$$$$$$$ full product $$$$$$$$$$$$$$$$$$$$$$
        constrainImgProductFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                makeFullImage(imgFullName);
            }
        });
        btnPlusFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int quan;

                // An empty field counts as 0, so the first tap on plus shows 1; a field holding 4
                // becomes 5.
                if (edtNumFull.getText().length() == 0) {
                    quan = 0;
                } else {
                    quan = Integer.parseInt(edtNumFull.getText().toString());
                }

                quan++;

                edtNumFull.setText(String.valueOf(quan));
            }
        });

        btnMinusFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int quan;

                if (edtNumFull.getText().length() == 0) {
                    quan = 0;
                } else {
                    quan = Integer.parseInt(edtNumFull.getText().toString());
                }

                // The quantity never goes below 0; at 0 the tap changes nothing.
                if (quan != 0) {

                    quan--;

                    edtNumFull.setText(String.valueOf(quan));
                }
            }
        });

        btnAddToCartFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field is sent as 0, which addToCart refuses. quantityFull is the stock
                // it checks against, set by makeFullPage or the attribute selection.
                int numCart;

                if (edtNumFull.getText().length() == 0) {
                    numCart = 0;
                } else {
                    numCart = Integer.parseInt(edtNumFull.getText().toString());
                }

                addToCart(idProductFull, idProductAttributeFull, numCart, quantityFull, stockFull, unityFull);
            }
        });

        linearDescButtonFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog texts get the typeface loaded from the iransansweb.ttf asset, which
                // is read again on every tap.
                Typeface typeface = Typeface.createFromAsset(G.context.getAssets(), "iransansweb.ttf");

                final AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySelectProducts.getInstance());
                final LayoutInflater inflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final View dialogView = inflater.inflate(R.layout.custom_dialog_desc, null);

                TextView txtDescDialogTitle = dialogView.findViewById(R.id.txtDescDialogTitle);
                EditText edtDescCartDialog = dialogView.findViewById(R.id.edtDescCartDialog);
                TextView txtSubmitDescDialog = dialogView.findViewById(R.id.txtSubmitDescDialog);
                TextView txtDescDialogCancel = dialogView.findViewById(R.id.txtDescDialogCancel);
                LinearLayout btnSubmitDescDialog = dialogView.findViewById(R.id.btnSubmitDescDialog);

                // The title joins the product title with attributeNameFull, which is empty for
                // products without attributes.
                txtDescDialogTitle.setText(txtProductTitleFull.getText().toString() + " " + attributeNameFull);

                String description = "";

                try {

                    // Pre-fills the editor with the message of the cart line that matches the
                    // shown product and combination; with several matches the last one wins, and a
                    // malformed line throws a RuntimeException.
                    for (int i = 0; i < jsonArrayCartRows.length(); i++) {

                        JSONObject jsonObjectTemp = jsonArrayCartRows.getJSONObject(i);

                        boolean eq1 = jsonObjectTemp.getInt("idp") == idProductFull;
                        boolean eq2 = jsonObjectTemp.getInt("idpa") == idProductAttributeFull;

                        if (eq1 & eq2) {

                            description = jsonObjectTemp.getString("message");

                            edtDescCartDialog.setText(description);
                        }
                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                txtDescDialogTitle.setTypeface(typeface);
                txtSubmitDescDialog.setTypeface(typeface);
                txtDescDialogCancel.setTypeface(typeface);

                // Resolves the theme's selectableItemBackground and uses it as background for the
                // two buttons, which gives them the standard touch feedback.
                TypedValue outValue = new TypedValue();
                G.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                txtDescDialogCancel.setBackgroundResource(outValue.resourceId);
                btnSubmitDescDialog.setBackgroundResource(outValue.resourceId);

                builder.setView(dialogView);

                final AlertDialog dialog = builder.create();
                dialog.show();

                txtDescDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

                // An effectively final copy is needed because the listener below captures it.
                String finalDescription = description;

                btnSubmitDescDialog.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // If the text equals the pre-filled message nothing is saved and the
                        // dialog stays open; otherwise addDesc writes it and refreshes the list
                        // and cart.
                        if (edtDescCartDialog.getText().toString().equals(finalDescription)) {
                            G.showToast("توضیحات تغییری نداشته است!", 1);
                        } else {
                            addDesc(idProductFull, idProductAttributeFull, edtDescCartDialog.getText().toString());
                            dialog.cancel();
                        }
                    }
                });
            }
        });

        imgMessageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearHeaderBarHorizontal.setVisibility(View.GONE);
            }
        });

        txtCloseCartNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart drawer is attached to the left edge, so it is opened and closed with
                // Gravity.LEFT.
                cartDrawer.closeDrawer(Gravity.LEFT);
            }
        });

        btnSubmitCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag makes onBackPressed take its submit branch, which closes the full page
                // if open and then leaves the screen.
                submitCart = 1;
                onBackPressed();
            }
        });

        imgNavCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cartDrawer.openDrawer(Gravity.LEFT);
            }
        });

        btnProductFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The guard is cleared by the dialog's dismiss listener, so only one filter dialog
                // can be open at a time.
                if (dialogIsShowing == 0) {
                    dialogIsShowing = 1;
                    showCatFilterDialog();
                }
            }
        });

        txtMessageCatVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dialogIsShowing == 0) {
                    dialogIsShowing = 1;
                    showCatFilterDialog();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        //$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$

        //-----------------------------------------------------------------------------

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Runs 500 ms after onCreate on the handler of the main thread;
                // getDelayedPreferences hides myProductProgressBar and only then makes the cart
                // icon clickable.
                getDelayedPreferences(); //preferences that showing in views
            }
        }, 500); //time to hide the progress bar

    }

    @Override
    protected void onResume() {
        // Refreshes the raw catalogue strings and resets the category filter each time the screen
        // returns; the parsed arrays are not rebuilt here, because getDelayedPreferences runs only
        // from onCreate.
        super.onResume();

        if (preferences.contains("products_data") && preferences.contains("categories_data")) {

            productsData = preferences.getString("products_data", "");
            categoriesData = preferences.getString("categories_data", "");
            ActivityMain.mainParamData = preferences.getString("main_params_data", "");

            // Filter positions go back to 0 so the next dialog opens with no category chosen.
            currentCat = 0;

            currentCatName = "همه";
            filterCatPosition1 = 0;
            filterCatPosition2 = 0;
            filterCatPosition3 = 0;

        } else { //if the data does not exist anymore
            // Unlike onCreate, this check does not require main_params_data to be present.
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // The branches are tried in order: submitted cart, open drawer, enlarged image, full
        // product page, and only then the normal back behaviour with a slide-out animation.
        if (submitCart == 1) {

            // The full page is reset before leaving, so its fields do not stay shown.
            if (isFull) {
                hideFullPage();
            }

            super.onBackPressed();
            overridePendingTransition(R.anim.no_effect, R.anim.slide_out_left);

            G.showToast("سبد خرید با موفقیت ثبت شد.",2);

        } else if (cartDrawer.isDrawerOpen(Gravity.START)) {

            cartDrawer.closeDrawer(Gravity.LEFT);

        } else if (isFullImage) {

            // Closing the enlarged image returns to the full product page and unlocks the drawer
            // that makeFullImage locked closed.
            isFullImage = false;
            cartDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            productFullPage.setVisibility(View.VISIBLE);
            imgNavCart.setVisibility(View.VISIBLE);
            txtTitleFull.setText("مشخصات کالا");
            linearFullImage.setVisibility(View.GONE);

        } else if (isFull) {

            // hideFullPage shows the main list again and clears isFull.
            hideFullPage();

        } else {

            super.onBackPressed();
            overridePendingTransition(R.anim.no_effect, R.anim.slide_out_left);
        }
    }

    //---------------------------------------- methods ------------------------------------------------------

    public void showCatList1() {

        // In the horizontal theme the top row shows categories with level 2 in the data, stored as
        // level 1 for the adapter; in the vertical theme the same categories fill the first
        // spinner of the dialog.
        if (themeType==0) {
            RecyclerCategoryModel recyclerCategoryModel = new RecyclerCategoryModel();

            // The first entry of the top row is a fixed one with id 2, childCount 1 and level 1,
            // added before the categories from the data.
            recyclerCategoryModel.id = 2;
            recyclerCategoryModel.name = "همه";
            recyclerCategoryModel.childCount = 1;
            recyclerCategoryModel.level = 1;

            recyclerCategories1.add(recyclerCategoryModel);

            try {
                for (int j = 0; j < jsonArrayCats.length(); j++) {

                    JSONObject jsonObject = jsonArrayCats.getJSONObject(j);
                    if (jsonObject.getInt("level") == 2) {

                        RecyclerCategoryModel recyclerCategoryModel1 = new RecyclerCategoryModel();

                        recyclerCategoryModel1.id = jsonObject.getInt("id");
                        recyclerCategoryModel1.name = jsonObject.getString("name");

                        // Counts the categories whose parent_id equals this id by scanning the
                        // whole array again, so n categories cost n×n reads; a category named as
                        // parent by three others gets childCount 3.
                        int temp = 0;

                        for (int h = 0; h < jsonArrayCats.length(); h++) {

                            int parentID = jsonArrayCats.getJSONObject(h).getInt("parent_id");

                            if (jsonObject.getInt("id") == parentID) {
                                temp++;
                            }
                        }
                        recyclerCategoryModel1.childCount = temp;
                        recyclerCategoryModel1.level = 1;

                        recyclerCategories1.add(recyclerCategoryModel1);
                    }
                }
                categoryRecyclerView1.setAdapter(new RecyclerCategoryAdapter(recyclerCategories1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            // Seeds the three spinner lists with their position 0 placeholders, all with id 0;
            // levels 2 and 3 only get real entries from showDialogCats.
            catIdList1.add(0);
            catNameList1.add("همه");

            catIdList2.add(0);
            catNameList2.add("-");

            catIdList3.add(0);
            catNameList3.add("-");

            try {

                for (int j = 0; j < jsonArrayCats.length(); j++) {

                    JSONObject jsonObject = jsonArrayCats.getJSONObject(j);

                    if (jsonObject.getInt("level") == 2) {
                        catIdList1.add(jsonObject.getInt("id"));
                        catNameList1.add(jsonObject.getString("name"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the children of parentID as level 2 entries, each with its own child count found by
     * a full scan, and sets a new adapter. The list is not cleared here.
     */
    public static void showCatList2(int parentID) {

        try {

            for (int i = 0; i < jsonArrayCats.length(); i++) {

                JSONObject jsonObject = jsonArrayCats.getJSONObject(i);
                if (jsonObject.getInt("parent_id") == parentID) {

                    RecyclerCategoryModel recyclerCategoryModel = new RecyclerCategoryModel();

                    recyclerCategoryModel.id = jsonObject.getInt("id");
                    recyclerCategoryModel.name = jsonObject.getString("name");

                    int temp = 0;

                    for (int k = 0; k < jsonArrayCats.length(); k++) {

                        int parentID1 = jsonArrayCats.getJSONObject(k).getInt("parent_id");

                        if (jsonObject.getInt("id") == parentID1) {
                            temp++;
                        }
                    }

                    recyclerCategoryModel.childCount = temp;
                    recyclerCategoryModel.level = 2;

                    recyclerCategories2.add(recyclerCategoryModel);
                }
            }

            categoryRecyclerView2.setAdapter(new RecyclerCategoryAdapter(recyclerCategories2));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the children of parentID as level 3 entries without child counts and sets a new
     * adapter; the list is not cleared here.
     */
    public static void showCatList3(int parentID) {

        try {

            for (int i = 0; i < jsonArrayCats.length(); i++) {

                JSONObject jsonObject = jsonArrayCats.getJSONObject(i);
                if (jsonObject.getInt("parent_id") == parentID) {


                    RecyclerCategoryModel recyclerCategoryModel = new RecyclerCategoryModel();

                    recyclerCategoryModel.id = jsonObject.getInt("id");
                    recyclerCategoryModel.name = jsonObject.getString("name");
                    recyclerCategoryModel.level = 3;

                    recyclerCategories3.add(recyclerCategoryModel);
                }
            }

            categoryRecyclerView3.setAdapter(new RecyclerCategoryAdapter(recyclerCategories3));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills the spinner lists below a chosen level. Type 1 follows a change in the first spinner
     * and rebuilds lists 2 and 3; any other type follows the second spinner and rebuilds list 3
     * only.
     */
    private void showDialogCats(int parentID, int type) {

        if (type == 1) {
            catIdList2.clear();
            catNameList2.clear();
        }

        catIdList3.clear();
        catNameList3.clear();

        // Parent 0 means the level above has nothing chosen, so the lists below get only the
        // placeholder.
        if(parentID==0) {
            if(type==1) {
                catIdList2.add(0);
                catNameList2.add("-");
            }
            catIdList3.add(0);
            catNameList3.add("-");
        } else {
            try {

                int counter = 0;

                for (int j = 0; j < jsonArrayCats.length(); j++) {

                    JSONObject jsonObject = jsonArrayCats.getJSONObject(j);

                    // Children are found by parent_id, so each spinner only offers the direct
                    // children of the chosen category.
                    if (jsonObject.getInt("parent_id") == parentID) {

                        counter++;

                        if (type == 1) {

                            // Before the first child an id-0 entry is placed at index 0, so
                            // spinner position 0 keeps meaning no choice at this level. With type
                            // 1 and children found, list 3 stays empty until a later call with
                            // type 2 fills it.
                            if (counter == 1) {
                                catIdList2.add(0);
                                catNameList2.add("همه");
                            }

                            catIdList2.add(jsonObject.getInt("id"));
                            catNameList2.add(jsonObject.getString("name"));

                        } else  {

                            if (counter == 1) {
                                catIdList3.add(0);
                                catNameList3.add("همه");
                            }

                            catIdList3.add(jsonObject.getInt("id"));
                            catNameList3.add(jsonObject.getString("name"));
                        }
                    }
                }

                // A parent without children gives the lower lists only the placeholder; for
                // example choosing a leaf in the first spinner leaves spinners 2 and 3 with one
                // entry each.
                if (counter==0) {

                    if (type == 1) {
                        catIdList2.add(0);
                        catNameList2.add("-");
                    }

                    catIdList3.add(0);
                    catNameList3.add("-");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows every product. The count comes from the array length and matches the number of models,
     * because each product adds exactly one model.
     */
    public static void showProducts() {

        try {

            recyclerProductModels.clear();

            int numProduct = jsonArrayProducts.length();

            for(int i=0; i < jsonArrayProducts.length(); i++){

                JSONObject jsonObject = jsonArrayProducts.getJSONObject(i);

                makeProductsModel(jsonObject);
            }

            // The theme decides which of the two product lists gets the adapter and which count
            // label is updated.
            if(themeType==0) {

                horizontalProductsListRV.setAdapter(new RecyclerProductAdapter(recyclerProductModels));
                txtNumResultHorizontal.setText("(" + numProduct + " مورد)");

            } else {

                verticalProductsListRV.setAdapter(new RecyclerProductAdapter(recyclerProductModels));
                txtNumResultVertical.setText("نتایج : " + numProduct + " مورد");
            }

            // Both empty-result labels are set together; only the one inside the visible theme can
            // be seen.
            if (numProduct==0) {
                txtNoProductResult.setVisibility(View.VISIBLE);
                txtNoProductResultVertical.setVisibility(View.VISIBLE);
            } else {
                txtNoProductResult.setVisibility(View.GONE);
                txtNoProductResultVertical.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With an empty searchCode, lists products whose categories array contains filterID. With
     * search text, filterID is ignored: products must contain every search word in their name,
     * and, when currentCat is not 0, belong to currentCat.
     */
    public static void showProductsFilter(int filterID, String searchCode) {

        try {

            recyclerProductModels.clear();

            // Splitting on runs of whitespace turns "red  cotton shirt" into three words; an empty
            // searchCode gives one empty word.
            String[] myList = searchCode.split("\\s+"); //split the words

            int wordSize = myList.length;

            String word1 = myList[0];
            // Unused word slots stay empty strings, and contains("") is always true, so fewer than
            // six words add no condition. Words beyond the sixth are ignored.
            String word2 = "";
            String word3 = "";
            String word4 = "";
            String word5 = "";
            String word6 = "";

            if (wordSize==2) {
                word2 = myList[1];
            }else if (wordSize==3) {
                word2 = myList[1];
                word3 = myList[2];
            }else if (wordSize==4) {
                word2 = myList[1];
                word3 = myList[2];
                word4 = myList[3];
            }else if (wordSize==5) {
                word2 = myList[1];
                word3 = myList[2];
                word4 = myList[3];
                word5 = myList[4];
            }else if (wordSize>=6) {
                word2 = myList[1];
                word3 = myList[2];
                word4 = myList[3];
                word5 = myList[4];
                word6 = myList[5];
            }

            int counter = 0;

            for(int i=0; i < jsonArrayProducts.length(); i++){

                JSONObject jsonObject = jsonArrayProducts.getJSONObject(i);

                JSONArray jsonArrayGrp = jsonObject.getJSONArray("categories");

                // A product whose categories array lists the same id twice is added and counted
                // twice.
                if (searchCode.equals("")) { //category filter when search is off

                    for (int j = 0; j < jsonArrayGrp.length(); j++) {

                        if (jsonArrayGrp.getInt(j)==filterID) {
                            makeProductsModel(jsonObject);
                            counter++;
                        }
                    }

                } else { //search filter

                    if (currentCat==0) {
                        // The single & evaluates all six contains tests; matching is
                        // case-sensitive and by substring, so a word inside a longer word also
                        // matches.
                        if (jsonObject.getString("name").contains(word1) &
                                jsonObject.getString("name").contains(word2) &
                                jsonObject.getString("name").contains(word3) &
                                jsonObject.getString("name").contains(word4) &
                                jsonObject.getString("name").contains(word5) &
                                jsonObject.getString("name").contains(word6)) {

                            makeProductsModel(jsonObject);
                            counter++;
                        }

                    } else {

                        for (int j = 0; j < jsonArrayGrp.length(); j++) {

                            if (jsonArrayGrp.getInt(j)==currentCat) {
                                if (jsonObject.getString("name").contains(word1) &
                                        jsonObject.getString("name").contains(word2) &
                                        jsonObject.getString("name").contains(word3) &
                                        jsonObject.getString("name").contains(word4) &
                                        jsonObject.getString("name").contains(word5) &
                                        jsonObject.getString("name").contains(word6)) {

                                    makeProductsModel(jsonObject);
                                    counter++;
                                }
                            }
                        }
                    }
                }

            }

            // counter, not the array length, is shown as the number of results.
            if(themeType==0) {
                horizontalProductsListRV.setAdapter(new RecyclerProductAdapter(recyclerProductModels));
                txtNumResultHorizontal.setText("(" + counter + " مورد)");
            } else {
                verticalProductsListRV.setAdapter(new RecyclerProductAdapter(recyclerProductModels));
                txtNumResultVertical.setText("نتایج : " + counter + " مورد");
            }

            if (counter==0) {
                txtNoProductResult.setVisibility(View.VISIBLE);
                txtNoProductResultVertical.setVisibility(View.VISIBLE);
            } else {
                txtNoProductResult.setVisibility(View.GONE);
                txtNoProductResultVertical.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the cart drawer from jsonArrayCartRows. Each line is joined with its product by id
     * to get name, unit, stock and image. Its unit price is the product price plus the
     * price_impact of the combination whose id equals idpa, and qty times that price is added to
     * the total.
     */
    public static void showCart() {

        try {

            recyclerCartNav.clear();

            int overall = 0;

            for(int i = 0; i < jsonArrayCartRows.length(); i++) {

                JSONObject jsonObjectCart = jsonArrayCartRows.getJSONObject(i);

                RecyclerCartProductModel recyclerCartProductModel = new RecyclerCartProductModel();

                recyclerCartProductModel.id = jsonObjectCart.getInt("idp");
                recyclerCartProductModel.idProductAttribute = jsonObjectCart.getInt("idpa");
                recyclerCartProductModel.quantity = jsonObjectCart.getInt("qty");
                recyclerCartProductModel.message = jsonObjectCart.getString("message");

                // A cart line whose product id is missing from the catalogue still becomes a
                // model, with only the cart fields filled, and adds nothing to the total.
                for(int j = 0; j < jsonArrayProducts.length(); j++) {

                    JSONObject jsonObjectProduct = jsonArrayProducts.getJSONObject(j);

                    if (jsonObjectProduct.getInt("id")==jsonObjectCart.getInt("idp")) {

                        recyclerCartProductModel.name = jsonObjectProduct.getString("name");
                        recyclerCartProductModel.unity = jsonObjectProduct.getString("unity");
                        recyclerCartProductModel.stock = jsonObjectProduct.getInt("stock");
                        recyclerCartProductModel.image = jsonObjectProduct.getString("image");
                        recyclerCartProductModel.hasAttr = jsonObjectProduct.getInt("has_attr");

                        recyclerCartProductModel.type = 0;

                        // Starts from the customer-group price from selectPrice; the combination's
                        // price_impact is added below.
                        int thisPrice = selectPrice(jsonObjectProduct);

                        if (jsonObjectProduct.getInt("has_attr") == 1) {

                            recyclerCartProductModel.combinations = jsonObjectProduct.getString("combinations");
                            recyclerCartProductModel.attributeGroups = jsonObjectProduct.getString("attr_groups");

                            // combinations is stored as a JSON string inside the product, so it is
                            // parsed again for every cart line.
                            JSONArray jsonArrayAttrID = new JSONArray(jsonObjectProduct.getString("combinations"));

                            String attributeFeatures = "";

                            for(int k = 0; k < jsonArrayAttrID.length(); k++) {

                                JSONObject jsonObjectAttrID = jsonArrayAttrID.getJSONObject(k);

                                if (jsonObjectAttrID.getInt("id_product_attribute") == jsonObjectCart.getInt("idpa")) {

                                    attributeFeatures = getAttributeFeatures(jsonObjectAttrID.getJSONArray("id_attributes"));
                                    recyclerCartProductModel.quantityInStock = jsonObjectAttrID.getInt("quantity");
                                    // With a base price of 1000 and a price_impact of 200, a line
                                    // with qty 3 shows 1200 each, 3600 in total, and adds 3600 to
                                    // overall.
                                    thisPrice += jsonObjectAttrID.getInt("price_impact");

                                }
                            }
                            recyclerCartProductModel.AttributeName = attributeFeatures;

                        } else {
                            // Products without attributes take their stock quantity straight from
                            // the product.
                            recyclerCartProductModel.quantityInStock = jsonObjectProduct.getInt("quantity");
                        }

                        recyclerCartProductModel.price = "فی: " + G.df.format(thisPrice) + " " + sign;
                        recyclerCartProductModel.rawPrice = thisPrice;
                        recyclerCartProductModel.total = "جمع: " + G.df.format(thisPrice * jsonObjectCart.getInt("qty")) + " " + sign;

                        overall += (thisPrice * jsonObjectCart.getInt("qty"));
                    }
                }

                recyclerCartNav.add(recyclerCartProductModel);
            }

            cartNavRecycler.setAdapter(new RecyclerCartProductAdapter(recyclerCartNav));

            txtCartCount.setText(String.valueOf(jsonArrayCartRows.length())); //cart products icon

            if (jsonArrayCartRows.length()>0) {
                txtNavNoResult.setVisibility(View.GONE);
                btnSubmitCart.setVisibility(View.VISIBLE);
                // The count label uses numCartRows + 1 while the icon uses the array length; both
                // agree as long as numCartRows tracks the array.
                txtCartNavCount.setText("(" + (numCartRows + 1) + " مورد)");
                linearCartNavOverall.setVisibility(View.VISIBLE);
                txtCartNavOverall.setText(G.df.format(overall) + " " + sign);
            } else {
                txtNavNoResult.setVisibility(View.VISIBLE);
                btnSubmitCart.setVisibility(View.GONE);
                txtCartNavCount.setText("(خالی)");
                linearCartNavOverall.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds quan units of a product or combination to the cart and returns true only when a new
     * line was created. Zero, a quantity over the limit, an increase to an existing line and a
     * JSON error all return false. The limit is only enforced when stock equals 2.
     */
    public static boolean addToCart(int idProduct, int idProductAttr, int quan, int totalQuan, int stock, String unity) {

            // The second condition lets any quantity through when stock is not 2, and otherwise
            // requires quan to fit totalQuan, the available stock.
            if (quan == 0) {
                G.showToast("مقدار برابر صفر است!", 1);
            } else if (quan <= totalQuan || stock != 2) { //quan means new quan, totalQuan means quan in stock

                try {

                    // Looks for a line with the same idp and idpa; if one is found the quantity is
                    // added to it instead of creating a second line.
                    for (int i = 0; i < jsonArrayCartRows.length(); i++){

                        JSONObject jsonObject = jsonArrayCartRows.getJSONObject(i);
                        int idp = jsonObject.getInt("idp");
                        int idpa = jsonObject.getInt("idpa");
                        if (idp==idProduct && idpa==idProductAttr) {

                            int cartQuantityTemp = jsonObject.getInt("qty");

                            int tempQuan = cartQuantityTemp + quan; //a temp var for cart quantity

                            // The sum is checked against stock: with stock 2, totalQuan 5 and 3
                            // already in the cart, adding 3 gives 6 and is refused while adding 2
                            // gives 5 and is stored.
                            if (tempQuan > totalQuan && stock == 2) {

                                G.showToast("موجودی انتخابی + موجودی سبد خرید بیش از موجودی محصول است!", 1);
                                return false;

                            } else { // edit cart if the product exists

                                // The old qty is removed and the sum is stored in the same object,
                                // which is still inside jsonArrayCartRows, so the array is updated
                                // without rebuilding it.
                                jsonObject.remove("qty");
                                jsonObject.put("qty",tempQuan); //tempQuan means updated quan

                                // commit writes synchronously, so the stored cartData matches the
                                // array before the list is rebuilt.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("cartData", String.valueOf(jsonArrayCartRows));
                                editor.commit();

                                showCart();

                                txtAlreadyInCart.setVisibility(View.VISIBLE);
                                linearDescButtonFull.setVisibility(View.VISIBLE);

                                if (idProductAttr == 0) {
                                    txtAlreadyInCart.setText(jsonObject.getInt("qty") + " " + unity + " در سبد خرید موجود است.");
                                } else {
                                    txtAlreadyInCart.setText(jsonObject.getInt("qty") + " " + unity + " از این ترکیب در سبد خرید موجود است.");
                                }

                                G.showToast("به سبد اضافه شد!",2);

                                // The product list is rebuilt so the in-cart markers and messages
                                // follow the cart, using the same search and category rules as the
                                // text watcher.
                                recyclerProductModels.clear();

                                // The layout manager's state is saved before the new adapter is
                                // set and restored afterwards, so the list keeps its scroll
                                // position.
                                Parcelable recyclerViewState;
                                if (themeType == 0) {
                                    recyclerViewState = horizontalProductsListRV.getLayoutManager().onSaveInstanceState(); //save the scroll location
                                } else {
                                    recyclerViewState = verticalProductsListRV.getLayoutManager().onSaveInstanceState(); //save the scroll location
                                }

                                String data = edtSearchProduct.getText().toString().trim(); //searching
                                if (data.length() > 1) { //active

                                    showProductsFilter(ActivitySelectProducts.currentCat, data);

                                } else if (data.length() == 0) {

                                    if (currentCat == 0) {
                                        showProducts(); //home
                                    } else {
                                        showProductsFilter(ActivitySelectProducts.currentCat, "");
                                    }
                                }

                                if (themeType == 0) {
                                    horizontalProductsListRV.getLayoutManager().onRestoreInstanceState(recyclerViewState); //restore the scroll location
                                } else {
                                    verticalProductsListRV.getLayoutManager().onRestoreInstanceState(recyclerViewState); //restore the scroll location
                                }

                                // An increase to an existing line also returns false; only a new
                                // line returns true.
                                return false;
                            }
                        }
                    }

                    // product is not in the cart yet: add a new row

                    G.showToast("به سبد اضافه شد!", 2);

                    // A new line starts with an empty message; addDesc or editCart can set one
                    // later.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("idp", idProduct);
                    jsonObject.put("idpa", idProductAttr);
                    jsonObject.put("qty", quan);
                    jsonObject.put("message", "");

                    // The line is written at index numCartRows + 1, which is the end of the array
                    // only while numCartRows equals length - 1.
                    numCartRows++;

                    jsonArrayCartRows.put(numCartRows, jsonObject);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("cartData", String.valueOf(jsonArrayCartRows));
                    editor.commit();

                    showCart();

                    // These labels are set again after showCart from numCartRows + 1, giving the
                    // same count as the new array length.
                    txtCartCount.setText(String.valueOf(numCartRows + 1));
                    txtCartNavCount.setText("("+(numCartRows+1)+" مورد)");

                    txtAlreadyInCart.setVisibility(View.VISIBLE);
                    linearDescButtonFull.setVisibility(View.VISIBLE);

                    if (idProductAttr == 0) {
                        txtAlreadyInCart.setText(quan + " " + unity + " در سبد خرید موجود است.");
                    } else {
                        txtAlreadyInCart.setText(quan + " " + unity + " از این ترکیب در سبد خرید موجود است.");
                    }

                    recyclerProductModels.clear();

                    Parcelable recyclerViewState;
                    if (themeType == 0) {
                        recyclerViewState = horizontalProductsListRV.getLayoutManager().onSaveInstanceState(); //save the scroll location
                    } else {
                        recyclerViewState = verticalProductsListRV.getLayoutManager().onSaveInstanceState(); //save the scroll location
                    }

                    String data = edtSearchProduct.getText().toString().trim(); //searching
                    if (data.length() > 1) { //active

                        showProductsFilter(ActivitySelectProducts.currentCat, data);

                    } else if (data.length() == 0) {

                        if (currentCat == 0) {
                            showProducts(); //home
                        } else {
                            showProductsFilter(ActivitySelectProducts.currentCat, "");
                        }
                    }

                    if (themeType == 0) {
                        horizontalProductsListRV.getLayoutManager().onRestoreInstanceState(recyclerViewState); //restore the scroll location
                    } else {
                        verticalProductsListRV.getLayoutManager().onRestoreInstanceState(recyclerViewState); //restore the scroll location
                    }

                    return true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else { //out of stock

                G.showToast("موجودی انتخابی بیش از موجودی محصول است!",1);
            }

        return false;
    }

    /**
     * With quantity 0, removes every line matching idProduct and idProductAttr; otherwise sets qty
     * to newQuan and replaces the message of the matching lines. Either way the product list is
     * rebuilt, the cart is read back from preferences, and the total and counts are computed
     * again.
     */
    public static void editCart(int idProduct, int idProductAttr, int quantity, int newQuan, String message) {

        try {

            if( quantity == 0) { //delete from cart list

                // Kept lines are copied into a new array in order, so indexes stay contiguous and
                // numCartRows can be reset from its length.
                JSONArray newArray = new JSONArray();
                int newIndex = -1;

                for(int i = 0; i < jsonArrayCartRows.length(); i++){

                    JSONObject jsonObject = jsonArrayCartRows.getJSONObject(i);

                    // A line is kept when either its product id or its combination id differs, so
                    // only the exact pair is removed.
                    boolean notEq = jsonObject.getInt("idp") != idProduct;
                    notEq |= jsonObject.getInt("idpa") != idProductAttr;

                    if (notEq) {
                        newIndex++;
                        newArray.put(newIndex, jsonObject);
                    }
                }

                jsonArrayCartRows = newArray;

                numCartRows = jsonArrayCartRows.length() - 1;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("cartData", String.valueOf(jsonArrayCartRows));
                editor.commit();

                txtAlreadyInCart.setVisibility(View.GONE);
                linearDescButtonFull.setVisibility(View.GONE);

                G.showToast("از سبد خرید حذف شد!", 2);

            } else {

                for(int i = 0; i < jsonArrayCartRows.length(); i++){

                    JSONObject jsonObject = jsonArrayCartRows.getJSONObject(i);

                    int idp = jsonObject.getInt("idp");
                    int idpa = jsonObject.getInt("idpa");
                    if (idp==idProduct && idpa==idProductAttr) {

                        jsonObject.remove("qty"); //new quantity
                        jsonObject.remove("message"); //new description

                        jsonObject.put("qty", newQuan); //new quantity
                        jsonObject.put("message", message); //new description

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("cartData", String.valueOf(jsonArrayCartRows));
                        editor.commit();

                        if (idProductAttr == 0) {
                            // The wording uses unityFull, the unit of the product shown on the
                            // full page.
                            txtAlreadyInCart.setText(newQuan + " " + unityFull + " در سبد خرید موجود است.");
                        } else {
                            txtAlreadyInCart.setText(newQuan + " " + unityFull + " از این ترکیب در سبد خرید موجود است.");
                        }

                        G.showToast("کالا اصلاح شد!", 2);
                    }
                }
            }

            // The same save, rebuild and restore of the product list as in addToCart keeps the
            // scroll position.
            recyclerProductModels.clear();

            Parcelable recyclerViewState;

            if (themeType == 0) {
                recyclerViewState = horizontalProductsListRV.getLayoutManager().onSaveInstanceState(); //save the scroll location
            } else {
                recyclerViewState = verticalProductsListRV.getLayoutManager().onSaveInstanceState(); //save the scroll location
            }

            String data = edtSearchProduct.getText().toString().trim(); //searching
            if (data.length() > 1) { //active

                showProductsFilter(ActivitySelectProducts.currentCat, data);

            } else if (data.length() == 0) {

                if (currentCat == 0) {
                    showProducts(); //home
                } else {
                    showProductsFilter(ActivitySelectProducts.currentCat, "");
                }
            }

            if (themeType == 0) {
                horizontalProductsListRV.getLayoutManager().onRestoreInstanceState(recyclerViewState); //restore the scroll location
            } else {
                verticalProductsListRV.getLayoutManager().onRestoreInstanceState(recyclerViewState); //restore the scroll location
            }

            //-------------------- overall --------------------

            String jsonCartData = preferences.getString("cartData", "0");
            // The cart is parsed again from the cartData just committed, and sign is read again
            // from the main parameters, before the total is summed.
            jsonArrayCartRows = new JSONArray(jsonCartData); //cart products array

            JSONObject jsonObjectParams = new JSONObject(ActivityMain.mainParamData);

            sign = jsonObjectParams.getString("sign");

            int overAll = 0;

            for(int i = 0; i < jsonArrayCartRows.length(); i++){

                JSONObject jsonObject = jsonArrayCartRows.getJSONObject(i);

                for(int j = 0; j < jsonArrayProducts.length(); j++){

                    JSONObject jsonObjectProduct = jsonArrayProducts.getJSONObject(j);

                    if(jsonObjectProduct.getInt("id") == jsonObject.getInt("idp")) {

                        int thisPrice;

                        // Same price choice as selectPrice, then the combination's price_impact,
                        // summed as price times qty over all lines.
                        if (jsonObjectProduct.getInt("has_specific_price") == 0) {
                            thisPrice = jsonObjectProduct.getInt("price");
                        } else { //if specific price

                            JSONArray specificPrices = jsonObjectProduct.getJSONArray("specific_prices");
                            int idCustomerGroup = 0;

                            if (preferences.contains("idCustomerGroup")) {
                                idCustomerGroup = preferences.getInt("idCustomerGroup", 0);
                            }

                            boolean exists = false; //default existence

                            thisPrice = 0;

                            for(int j2 = 0; j2 < specificPrices.length(); j2++) {

                                JSONObject jsonObjectSpecificPrice = specificPrices.getJSONObject(j2);

                                if (jsonObjectSpecificPrice.getInt("id_group") == 0) {
                                    thisPrice = jsonObjectSpecificPrice.getInt("price");
                                    exists = true;
                                } else if (jsonObjectSpecificPrice.getInt("id_group") == idCustomerGroup) {
                                    thisPrice = jsonObjectSpecificPrice.getInt("price");
                                    // Setting the index to the length ends the loop like a break,
                                    // so a group match is final.
                                    j2 = specificPrices.length(); //break
                                } else if (exists == false) {
                                    thisPrice = jsonObjectProduct.getInt("price");
                                }
                            }
                        }

                        if (jsonObjectProduct.getInt("has_attr") == 1) {

                            JSONArray jsonArrayAttrID = new JSONArray(jsonObjectProduct.getString("combinations"));
                            for(int jj = 0; jj < jsonArrayAttrID.length(); jj++) {

                                JSONObject jsonObjectAttrID = jsonArrayAttrID.getJSONObject(jj);

                                if (jsonObjectAttrID.getInt("id_product_attribute") == jsonObject.getInt("idpa")) {
                                    thisPrice += jsonObjectAttrID.getInt("price_impact");
                                }
                            }
                        }
                        overAll += (thisPrice * jsonObject.getInt("qty"));
                    }
                }
            }
            // Only the counts and the total are updated here; the drawer's list is not rebuilt by
            // this method.
            txtCartCount.setText(String.valueOf(jsonArrayCartRows.length()));

            if (jsonArrayCartRows.length()>0) {
                txtNavNoResult.setVisibility(View.GONE);
                btnSubmitCart.setVisibility(View.VISIBLE);
                txtCartNavCount.setText("("+(numCartRows+1)+" مورد)");
                linearCartNavOverall.setVisibility(View.VISIBLE);
                txtCartNavOverall.setText(G.df.format(overAll) + " " + sign);
            } else {
                txtNavNoResult.setVisibility(View.VISIBLE);
                btnSubmitCart.setVisibility(View.GONE);
                txtCartNavCount.setText("(خالی)");
                linearCartNavOverall.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the message of every line matching the pair, persists the cart, rebuilds the
     * product list with its scroll position kept, and then rebuilds the cart drawer.
     */
    public static void addDesc(int idProduct, int idProductAttr, String desc) {

        try {

            for(int i = 0; i < jsonArrayCartRows.length(); i++){

                JSONObject jsonObject = jsonArrayCartRows.getJSONObject(i);

                int idp = jsonObject.getInt("idp");
                int idpa = jsonObject.getInt("idpa");
                if (idp==idProduct && idpa==idProductAttr) {

                    jsonObject.remove("message"); //new description
                    jsonObject.put("message", desc); //new description

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("cartData", String.valueOf(jsonArrayCartRows));
                    editor.commit();

                    G.showToast("کالا اصلاح شد!", 2);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerProductModels.clear();

        Parcelable recyclerViewState;
        if (themeType == 0) {
            recyclerViewState = horizontalProductsListRV.getLayoutManager().onSaveInstanceState(); //save the scroll location
        } else {
            recyclerViewState = verticalProductsListRV.getLayoutManager().onSaveInstanceState(); //save the scroll location
        }

        String data = edtSearchProduct.getText().toString().trim(); //searching
        if (data.length()>1) { //active

            showProductsFilter(ActivitySelectProducts.currentCat, data);

        } else if (data.length()==0) {

            if(currentCat==0) {
                showProducts(); //home
            } else {
                showProductsFilter(ActivitySelectProducts.currentCat, "");
            }
        }

        if (themeType == 0) {
            horizontalProductsListRV.getLayoutManager().onRestoreInstanceState(recyclerViewState); //restore the scroll location
        } else {
            verticalProductsListRV.getLayoutManager().onRestoreInstanceState(recyclerViewState); //restore the scroll location
        }

        // showCart runs last so the drawer shows the new message as well.
        showCart(); //cart overall
    }
    /**
     * Opens the full product page for one product. The work is posted 300 ms later on the handler
     * of the calling thread. It stores the product's values in the static fields that the
     * full-page buttons read, shows the stock line unless it is hidden, marks whether the product
     * is already in the cart, and builds the attribute selector or the buy and out-of-stock areas.
     */
    public static void makeFullPage(int idProduct, int idProductAttribute, String txtTitle, String txtPrice, int rawPrice,
                                    int quantity, String unity, int stock, String image, int hasAttr, String attrGroups, String combinations) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                isFull = true;
                isFullImage = false;

                // fling(0) stops any scrolling still running before the list is hidden.
                mainScrollView.fling(0);
                mainScrollView.setVisibility(View.GONE);
                edtSearchProduct.setVisibility(View.GONE);

                linearHeaderBarHorizontal.setVisibility(View.GONE);
                btnProductFilter.setVisibility(View.GONE);

                productFullPage.setVisibility(View.VISIBLE);
                txtTitleFull.setVisibility(View.VISIBLE);

                idProductFull = idProduct;
                idProductAttributeFull = idProductAttribute;
                stockFull = stock;
                quantityFull = quantity;
                unityFull = unity;
                rawPriceFull = rawPrice;

                txtProductTitleFull.setText(txtTitle);
                txtProductPriceFull.setText(txtPrice);

                // The attribute list is cleared before makeAttributesSection adds its model, so it
                // holds only the current product's entry.
                recyclerAttributeSpinnerModels.clear();

                // With person_type 1 and the G flag at 0, the stock line is hidden instead of
                // filled.
                if (preferences.getInt("person_type", 0) == 1 && G.QuantityToCustomer == 0) { //stock quantity is hidden from this user

                    txtProductQuantityFull.setVisibility(View.GONE);
                    linearProductQuantityFull.setVisibility(View.GONE);

                } else {
                    txtProductQuantityFull.setText("موجودی: " + quantity + " " + unity);
                }

                // Shows the in-cart text and the description button when a cart line matches the
                // product and combination passed in.
                makeInCartFlagFull(idProduct, idProductAttribute, unity);

                // Products with attributes get the selector, and the buy and out-of-stock areas
                // are left as they were; without attributes those areas are set from the stock
                // check below.
                if (hasAttr==1) {

                    linearFullAttributes.setVisibility(View.VISIBLE);

                    makeAttributesSection(attrGroups, combinations);

                } else { //if product has no attribute

                    linearFullAttributes.setVisibility(View.GONE);

                    attributeNameFull = "";

                    // Out of stock only when quantity is 0 or less and stock equals 2; with any
                    // other stock value the buy buttons stay visible at quantity 0.
                    if (quantity <=  0 && stock == 2) { //out of stock
                        linearOutOfStockFull.setVisibility(View.VISIBLE);
                        linearBuyButtonsFull.setVisibility(View.GONE);
                    } else {
                        linearOutOfStockFull.setVisibility(View.GONE);
                        linearBuyButtonsFull.setVisibility(View.VISIBLE);
                    }
                }

                // An image value of "0" loads the default drawable; any other value is appended to
                // G.urlAddress. The progress bar is hidden whether the load succeeds or fails.
                if(!image.equals("0")) {
                    Picasso.get().load(G.urlAddress + image).into(imgProductFull, new Callback() {
                        @Override
                        public void onSuccess() {
                            productProgressBarFull.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            productProgressBarFull.setVisibility(View.GONE);
                        }
                    });
                } else {
                    Picasso.get().load(R.drawable.default_pic).into(imgProductFull, new Callback() {
                        @Override
                        public void onSuccess() {
                            productProgressBarFull.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            productProgressBarFull.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, 300);

    }
    /**
     * Shows the enlarged product image after 300 ms. It sets isFullImage, locks the cart drawer
     * closed and hides the full page, so onBackPressed returns to the full page and unlocks the
     * drawer.
     */
    public static void makeFullImage(String image) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                isFullImage = true;

                cartDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                productFullPage.setVisibility(View.GONE);
                imgNavCart.setVisibility(View.GONE);
                btnProductFilter.setVisibility(View.GONE);

                txtTitleFull.setText("تصویر کالا");
                linearFullImage.setVisibility(View.VISIBLE);

                // The same rule as on the full page: "0" loads the default drawable, and the
                // progress bar is hidden on success or error.
                if(!image.equals("0")) {
                    Picasso.get().load(G.urlAddress + image).into(imgFullImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressbarFullImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progressbarFullImage.setVisibility(View.GONE);
                        }
                    });
                } else {
                    Picasso.get().load(R.drawable.default_pic).into(imgFullImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressbarFullImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progressbarFullImage.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, 300);

    }

    //------------------------------------- private methods -------------------------------------------

    private void hideFullPage() {

        // Returns from the full page to the list. The full page's scroll view is flung to 0 and
        // moved to the top, and the quantity field is reset to "0", so the next product opens at
        // the top with quantity 0.
        mainScrollView.setVisibility(View.VISIBLE);
        fullScrollView.fling(0);
        fullScrollView.fullScroll(View.FOCUS_UP);

        edtNumFull.setText("0");

        edtSearchProduct.setVisibility(View.VISIBLE);

        productFullPage.setVisibility(View.GONE);
        txtTitleFull.setVisibility(View.GONE);

        // The filter button is only shown in the vertical theme; makeFullPage hid it for both
        // themes.
        if (themeType == 1) {
            btnProductFilter.setVisibility(View.VISIBLE);
        }

        isFull = false;
    }
    /**
     * Checks every cart line against the product and combination pair; with a match the in-cart
     * text shows that line's qty, otherwise the text and the description button are hidden. A
     * malformed line is skipped and the scan goes on.
     */
    public static void makeInCartFlagFull(int idProduct, int idProductAttribute, String unity) { //full page- flag that product or  attr has been added or not

        boolean yesTitle = false; //for 'already in cart' TextView

        int productQuantity = 0;

        for(int ii = 0; ii < jsonArrayCartRows.length(); ii++){

            try {

                JSONObject jsonObject = jsonArrayCartRows.getJSONObject(ii);

                if(jsonObject.getInt("idp") == idProduct && jsonObject.getInt("idpa") == idProductAttribute){ //flag

                    txtAlreadyInCart.setVisibility(View.VISIBLE);
                    linearDescButtonFull.setVisibility(View.VISIBLE);

                    productQuantity = jsonObject.getInt("qty");

                    if (idProductAttribute == 0) {
                        txtAlreadyInCart.setText(productQuantity + " " + unity + " در سبد خرید موجود است.");
                    } else {
                        txtAlreadyInCart.setText(productQuantity + " " + unity + " از این ترکیب در سبد خرید موجود است.");
                    }

                    yesTitle = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!yesTitle) { //not in cart
            txtAlreadyInCart.setVisibility(View.GONE);
            linearDescButtonFull.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the theme, shows the logged-in customer's name and loads the saved cart. It has to run
     * before the theme branch in onCreate and before any show method, because they read themeType
     * and jsonArrayCartRows.
     */
    private void getPreferences() {

        // Any stored value other than 0 selects the vertical theme; a missing key means 0.
        if (preferences.contains("select_product_type")) {
            if (preferences.getInt("select_product_type", 0) == 0) {
                themeType = 0; //default theme
            } else {
                themeType = 1;
            }
        } else {
            themeType = 0; //default theme
        }

        if(preferences.contains("idCustomer")) { //logged in customer
            String name = preferences.getString("fnameCustomer", "");
            String family = preferences.getString("lnameCustomer", "");
            String customer = name + " " + family;
            txtNavCustomer.setText("مشتری: " + customer);
        }

        // The array is reset first, so a missing or unreadable cartData leaves an empty cart
        // rather than a null array.
        jsonArrayCartRows = new JSONArray(); //clear the array list

        if (preferences.contains("cartData")){ //has the customer added something to the cart last time or not

            String jsonCartData = preferences.getString("cartData", "0");

            if (jsonCartData != null) {

                try {
                    jsonArrayCartRows = new JSONArray(jsonCartData); //cart products array
                    // numCartRows is set from the loaded array, so a stored cart of three lines
                    // gives 2 and the labels show 3.
                    numCartRows = jsonArrayCartRows.length() - 1;
                    txtCartCount.setText(String.valueOf(numCartRows + 1));
                    txtCartNavCount.setText("("+(numCartRows + 1)+" مورد)");
                } catch (JSONException e) {

                }
            }
        } else {
            // No stored cart means no lines, so the next addToCart writes at index 0.
            numCartRows = -1; //if no previous cart rows exists
        }
    }

    /**
     * Parses the catalogue and parameters and fills the screen. It runs only when productsData is
     * not empty, and on a JSON error the progress bar stays and the cart icon stays unclickable.
     */
    private void getDelayedPreferences() {

        if(!productsData.equals("")) {

            try {

                jsonArrayCats = new JSONArray(categoriesData);
                jsonArrayProducts = new JSONArray(productsData);

                // sign, attribute_groups and attributes come from the main parameters; sign is
                // used in every price string and the two arrays by getAttributeFeatures.
                JSONObject jsonObjectParams = new JSONObject(ActivityMain.mainParamData);

                sign = jsonObjectParams.getString("sign");

                jsonArrayAttributeGroups = jsonObjectParams.getJSONArray("attribute_groups");
                jsonArrayAttributes = jsonObjectParams.getJSONArray("attributes");

                // The parse above has to come first, because these calls read jsonArrayCats,
                // jsonArrayProducts, sign and the attribute arrays.
                showCatList1();
                showProducts();
                showCart();

                if (themeType == 0) {
                    linearHorizontalTheme.setVisibility(View.VISIBLE);
                } else {
                    linearHorizontalTheme.setVisibility(View.GONE);
                    linearHeaderBarVertical.setVisibility(View.VISIBLE);
                }

                mainScrollView.setVisibility(View.VISIBLE);
                myProductProgressBar.setVisibility(View.GONE);
                imgNavCart.setClickable(true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the three-level category dialog for the vertical theme. Choosing in spinner 1 refills
     * spinners 2 and 3, and choosing in spinner 2 refills spinner 3. The filter button applies the
     * deepest level chosen and stores the positions for the next opening.
     */
    private void showCatFilterDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View dialogView = inflater.inflate(R.layout.custom_dialog_category, null);

        LinearLayout btnFilterCat = dialogView.findViewById(R.id.btnFilterCat);
        LinearLayout btnClearCatFilter = dialogView.findViewById(R.id.btnClearCatFilter);

        Spinner dropDownFilterCat1 = dialogView.findViewById(R.id.dropDownFilterCat1);
        Spinner dropDownFilterCat2 = dialogView.findViewById(R.id.dropDownFilterCat2);
        Spinner dropDownFilterCat3 = dialogView.findViewById(R.id.dropDownFilterCat3);


        //--spinner cat1
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, catNameList1);
        // Each adapter wraps the catNameList object itself, so when showDialogCats clears and
        // refills that list, setting the same adapter again makes the spinner show the new
        // entries.
        adapter.setDropDownViewResource(R.layout.custom_spinner);
        dropDownFilterCat1.setAdapter(adapter);

        //--spinner cat2
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.custom_spinner, catNameList2);
        adapter2.setDropDownViewResource(R.layout.custom_spinner);
        dropDownFilterCat2.setAdapter(adapter2);

        //--spinner cat3
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, R.layout.custom_spinner, catNameList3);
        adapter3.setDropDownViewResource(R.layout.custom_spinner);
        dropDownFilterCat3.setAdapter(adapter3);

        // The saved positions are restored before the listeners are attached below.
        dropDownFilterCat1.setSelection(filterCatPosition1, false);
        dropDownFilterCat2.setSelection(filterCatPosition2, false);
        dropDownFilterCat3.setSelection(filterCatPosition3, false);

        // The clear button only appears when some level had a choice saved.
        if (filterCatPosition1 == 0 && filterCatPosition2 == 0 && filterCatPosition3 == 0) {
            btnClearCatFilter.setVisibility(View.GONE);
        } else {
            btnClearCatFilter.setVisibility(View.VISIBLE);
        }

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        // cancel is called before show, on a dialog that is not showing yet.
        dialog.cancel();

        dialog.show();

        // Clearing the guard on dismiss covers both cancel paths, the filter button and closing
        // the dialog from outside.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            public void onDismiss(DialogInterface arg0) {
                dialogIsShowing = 0;
            }
        });

        dropDownFilterCat1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A new first-level choice refills lists 2 and 3, and the second spinner is reset
                // to position 0, its placeholder.
                showDialogCats(catIdList1.get(dropDownFilterCat1.getSelectedItemPosition()), 1);
                dropDownFilterCat2.setAdapter(adapter2);
                dropDownFilterCat2.setSelection(0);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        dropDownFilterCat2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The id at the chosen position is the parent for level 3; position 0 has id 0,
                // which gives level 3 only its placeholder.
                showDialogCats(catIdList2.get(dropDownFilterCat2.getSelectedItemPosition()), 2);
                dropDownFilterCat3.setAdapter(adapter3);
                dropDownFilterCat3.setSelection(0);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnClearCatFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets the saved positions and rebinds all three spinners at position 0; the
                // product list is not changed until the filter button is pressed.
                filterCatPosition1 = 0;
                filterCatPosition2 = 0;
                filterCatPosition3 = 0;

                //-- reset the spinners
                dropDownFilterCat1.setAdapter(adapter);
                dropDownFilterCat1.setSelection(0);
                dropDownFilterCat2.setAdapter(adapter2);
                dropDownFilterCat2.setSelection(0);
                dropDownFilterCat3.setAdapter(adapter3);
                dropDownFilterCat3.setSelection(0);

                btnClearCatFilter.setVisibility(View.GONE);
            }
        });

        btnFilterCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Positions are saved before the choice below, so the next dialog reopens with the
                // same selections.
                filterCatPosition1 = dropDownFilterCat1.getSelectedItemPosition();
                filterCatPosition2 = dropDownFilterCat2.getSelectedItemPosition();
                filterCatPosition3 = dropDownFilterCat3.getSelectedItemPosition();

                String data = edtSearchProduct.getText().toString().trim(); //searching
                if (data.length() <= 1) { //search text is used only when it has more than one character

                    data="";
                }

                // The deepest chosen level wins: positions (2,0,0) filter by catIdList1[2],
                // (2,1,0) by catIdList2[1], and (2,1,3) by catIdList3[3]; a non-zero third
                // position with a zero second one also takes the last branch.
                if (filterCatPosition1 == 0) { //all

                    currentCat = 0;
                    txtMessageCatVertical.setText("گروه : همه");

                    if (data.length()>1) { //search is active
                        showProductsFilter(0, data);
                    } else {
                        showProducts();
                    }

                } else if (filterCatPosition2 == 0 && filterCatPosition3 == 0) { //cat1

                    // A chosen category with no search text lists its products; with search text
                    // the search is limited to this category through currentCat.
                    currentCat = catIdList1.get(filterCatPosition1);
                    String thisCatName = catNameList1.get(filterCatPosition1);
                    txtMessageCatVertical.setText("گروه : " + thisCatName);
                    showProductsFilter(currentCat, data);

                } else if (filterCatPosition2 != 0 && filterCatPosition3 == 0) { //cat2

                    currentCat = catIdList2.get(filterCatPosition2);
                    String thisCatName = catNameList2.get(filterCatPosition2);
                    txtMessageCatVertical.setText("گروه : " + thisCatName);
                    showProductsFilter(currentCat, data);

                } else { //cat3

                    currentCat = catIdList3.get(filterCatPosition3);
                    String thisCatName = catNameList3.get(filterCatPosition3);
                    txtMessageCatVertical.setText("گروه : " + thisCatName);
                    showProductsFilter(currentCat, data);
                }

                dialog.cancel();
            }
        });
    }

    /**
     * Returns the instance stored by the latest onCreate.
     */
    public static ActivitySelectProducts getInstance() {
        return instance;
    }
    /**
     * Turns one product object into a list model and appends it to recyclerProductModels. The
     * price comes from selectPrice and sign. The model is marked in the cart when any cart line
     * has the same product id, whatever its combination, and it takes that line's message, the
     * last match winning.
     */
    public static void makeProductsModel(JSONObject jsonObject) throws JSONException {

        RecyclerProductModel recyclerProductModel = new RecyclerProductModel();

        recyclerProductModel.id = jsonObject.getInt("id");
        recyclerProductModel.name = jsonObject.getString("name");
        recyclerProductModel.quantity = jsonObject.getInt("quantity");
        recyclerProductModel.unity = jsonObject.getString("unity");
        recyclerProductModel.stock = jsonObject.getInt("stock");
        recyclerProductModel.image = jsonObject.getString("image");
        recyclerProductModel.hasAttr = jsonObject.getInt("has_attr");

        int thisPrice = selectPrice(jsonObject);

        recyclerProductModel.price = "فی: " + G.df.format(thisPrice) + " " + sign;
        recyclerProductModel.rawPrice = thisPrice;

        // Combinations and attribute groups are kept as JSON strings on the model and only present
        // for products with has_attr 1.
        if (jsonObject.getInt("has_attr") == 1) {
            recyclerProductModel.combinations = jsonObject.getString("combinations");
            recyclerProductModel.attributeGroups = jsonObject.getString("attr_groups");
        }

        for(int i = 0; i < jsonArrayCartRows.length(); i++){

            JSONObject jsonObjectCart = jsonArrayCartRows.getJSONObject(i);
            if(jsonObjectCart.getInt("idp") == jsonObject.getInt("id")) {
                recyclerProductModel.inCart = 1;
                recyclerProductModel.desc = jsonObjectCart.getString("message");
            }
        }

        recyclerProductModels.add(recyclerProductModel);
    }
    /**
     * Returns the product price for the stored customer group. Without specific prices it is the
     * product price. Otherwise entries are scanned in order: an entry for group 0 sets its price,
     * an entry for the customer's group sets its price and ends the scan, and any other entry sets
     * the base price while no group-0 entry has been seen.
     */
    private static int selectPrice(JSONObject jsonObjectProduct) throws JSONException {

        int thisPrice;

        if (jsonObjectProduct.getInt("has_specific_price") == 0) {
            thisPrice = jsonObjectProduct.getInt("price");
        } else { //if specific price

            JSONArray specificPrices = jsonObjectProduct.getJSONArray("specific_prices");
            int idCustomerGroup = 0;

            // Without a stored idCustomerGroup the group is 0, and then only the group-0 branch
            // can match.
            if (preferences.contains("idCustomerGroup")) {
                idCustomerGroup = preferences.getInt("idCustomerGroup", 0);
            }

            boolean exists = false; //default existence

            thisPrice = 0;

            // With base price 100 and entries {group 3: 90}, {group 0: 80}, {group 5: 70},
            // customer group 5 gets 100, then 80, then 70 and stops; group 7 ends on 80. An empty
            // array returns 0.
            for(int j = 0; j < specificPrices.length(); j++){

                JSONObject jsonObjectSpecificPrice = specificPrices.getJSONObject(j);

                if (jsonObjectSpecificPrice.getInt("id_group") == 0) {
                    thisPrice = jsonObjectSpecificPrice.getInt("price");
                    exists = true;
                } else if (jsonObjectSpecificPrice.getInt("id_group") == idCustomerGroup) {
                    thisPrice = jsonObjectSpecificPrice.getInt("price");
                    break;
                } else if (exists == false) {
                    thisPrice = jsonObjectProduct.getInt("price");
                }
            }
        }

        return thisPrice;
    }
    /**
     * Builds the attribute selector for the full page as one model with group id 0. Its four lists
     * hold, at the same index, each combination's id, stock quantity, price_impact and readable
     * name, so index i in every list refers to the same combination. A malformed combinations
     * string throws a RuntimeException.
     */
    public static void makeAttributesSection(String attrGrps, String combinations){ //making product attributes (full page view)

        try {

            JSONArray jsonArrayAttrID = new JSONArray(combinations);

            RecyclerAttributeSpinnerModel recyclerAttributeSpinnerModel = new RecyclerAttributeSpinnerModel();
            recyclerAttributeSpinnerModel.idAttributeGroup = 0;
            recyclerAttributeSpinnerModel.attributeGroupName = "انتخاب";
            // The model is added to the list before its lists are filled, so the adapter sees
            // every combination.
            recyclerAttributeSpinnerModels.add(recyclerAttributeSpinnerModel);

            for (int i = 0; i < jsonArrayAttrID.length(); i++) {

                JSONObject jsonObjectAttrID = jsonArrayAttrID.getJSONObject(i);

                recyclerAttributeSpinnerModel.idProductAttributeArray.add(jsonObjectAttrID.getInt("id_product_attribute"));
                recyclerAttributeSpinnerModel.quantityProductAttributesArray.add(jsonObjectAttrID.getInt("quantity"));
                recyclerAttributeSpinnerModel.priceProductAttributesArray.add(jsonObjectAttrID.getInt("price_impact"));
                recyclerAttributeSpinnerModel.nameProductAttributesArray.add(getAttributeFeatures(jsonObjectAttrID.getJSONArray("id_attributes")));
            }
            recyclerFullAttributes.setAdapter(new RecyclerAttributeSpinnerAdapter(recyclerAttributeSpinnerModels));

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Builds a readable name for a combination from its attribute ids, joining "group: value"
     * parts with " - ". For example ids [4, 9], where 4 is Red in group Color and 9 is L in group
     * Size, give "Color: Red - Size: L".
     */
    private static String getAttributeFeatures(JSONArray arrayAttrID) throws JSONException {

        String attrFeatures = "";

        for (int i = 0; i < arrayAttrID.length(); i++) {

            int idAttr = arrayAttrID.getInt(i);

            // The separator is added before every part after the first, even when that part's
            // attribute id is not found and its text stays empty.
            if(i>0) {
                attrFeatures += " - ";
            }

            String currentAttrName = "";

            for(int j = 0; j < jsonArrayAttributes.length(); j++) {

                JSONObject jsonObjectAttr = jsonArrayAttributes.getJSONObject(j); //Feature Items

                if (jsonObjectAttr.getInt("id_attribute") == idAttr) {

                    String attributeName = jsonObjectAttr.getString("attribute_name");
                    int idAttributeGroup = jsonObjectAttr.getInt("id_attribute_group"); //Feature id

                    for(int j2 = 0; j2 < jsonArrayAttributeGroups.length(); j2++) { //find the Feature name

                        JSONObject jsonObjectAttrGrp = jsonArrayAttributeGroups.getJSONObject(j2); //Feature

                        // The group is found by itg_id; with several matches the last one sets the
                        // text.
                        if (jsonObjectAttrGrp.getInt("itg_id") == idAttributeGroup) { //Feature Name

                            currentAttrName = jsonObjectAttrGrp.getString("itg_name") + ": " + attributeName;

                        }
                    }
                }
            }

            attrFeatures += currentAttrName;
        }

        return attrFeatures;
    }

}
