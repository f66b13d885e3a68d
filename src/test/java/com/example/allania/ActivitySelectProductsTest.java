/*
 * Robolectric tests for the product picker, its cart drawer and its product page. setUp signs in,
 * loads order data and stores a chosen customer. open sets the list layout through
 * select_product_type, builds the activity and lets posted work run. Robolectric draws no frames
 * and runs no layout pass, so the helpers advance the main looper by set times and force measure
 * and layout on lists before reading rows. The cart is read straight from the cartData preference
 * as a JSON array of lines.
 */
package com.example.allania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectProductsTest {
    @Rule
    public ShopServer server = new ShopServer();
    /**
     * The default shared preferences, which hold the cart, the chosen customer and the list type.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Robolectric does not start content providers by itself; creating Picasso's provider
        // gives Picasso the context it needs before the product page loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.allania.com.squareup.picasso");
        // These static flags keep their values between tests, so they are reset before each
        // activity is built.
        ActivitySelectProducts.isFull = false;
        ActivitySelectProducts.isFullImage = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(G.context);
        ShopServer.signIn(0, 1, 0, "maryam@shop.example", "مریم", "احمدی");
        ShopServer.loadOrderData(0);
        // Customer 11 in group 3 is the selected customer, and the cart drawer shows this name.
        prefs.edit().putInt("idCustomer", 11).putInt("idCustomerGroup", 3).putString("fnameCustomer", "علی")
                .putString("lnameCustomer", "رضایی").commit();
    }

    /**
     * Type 0 gives the horizontal list and type 1 the vertical one with the filter button, as the
     * tests show; the half-second idle lets work posted during startup finish.
     */
    private ActivitySelectProducts open(int productType) {
        prefs.edit().putInt("select_product_type", productType).commit();
        ActivitySelectProducts activity = Robolectric.buildActivity(ActivitySelectProducts.class).setup().get();
        idle(500);
        return activity;
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Scrolls first so the position is laid out, then measures with an exact width and a height
     * capped at 4000, lays out at the measured height and returns that row's view.
     */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 4000, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Reads the text view inside the latest toast's own view, so it needs the toast to carry a
     * view with that id.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private String cart() {
        return prefs.getString("cartData", "");
    }

    /** A cart line as "idp/idpa/qty/message". */
    private String line(int i) throws Exception {
        // Products without combinations are stored with idpa 0, as the notebook's "1/0/5/" shows,
        // and an empty note leaves the string ending in a slash.
        org.json.JSONObject o = new JSONArray(cart()).getJSONObject(i);
        return o.getInt("idp") + "/" + o.getInt("idpa") + "/" + o.getInt("qty") + "/" + o.getString("message");
    }

    /** Lets the drawer's slide finish: Robolectric draws no frames, so the scroll step a frame would run is run here. */
    private static void settle(DrawerLayout drawer) {
        idle(1000);
        drawer.computeScroll();
        idle(100);
    }

    private static void select(Spinner spinner, int position) {
        // The selection listener runs from the main looper, so the looper is idled before the
        // result is read.
        spinner.setSelection(position);
        idle(100);
    }

    @Test
    public void horizontalListFiltersByCategoryLevelsAndSearchWords() {
        ActivitySelectProducts a = open(0);
        RecyclerView cats1 = a.findViewById(R.id.categoryRecyclerView1), products = a.findViewById(R.id.horizontalProductsListRV);
        // Six products in all before any category is chosen.
        assertEquals("(6 مورد)", text(a, R.id.txtNumResult));
        assertEquals(3, cats1.getAdapter().getItemCount());
        assertEquals("پوشاک", text(row(cats1, 1), R.id.txtCatName));

        // Choosing a top-level category opens the second level and narrows the products; choosing
        // a category under it opens the third level.
        row(cats1, 1).findViewById(R.id.btnSelectCat).performClick();
        RecyclerView cats2 = a.findViewById(R.id.categoryRecyclerView2), cats3 = a.findViewById(R.id.categoryRecyclerView3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearCatsParent2).getVisibility());
        assertEquals("شلوار", text(row(cats2, 1), R.id.txtCatName));
        assertEquals("(2 مورد)", text(a, R.id.txtNumResult));
        assertEquals("شلوار جین", text(row(products, 1), R.id.txtProductTitle));

        row(cats2, 0).findViewById(R.id.btnSelectCat).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearCatsParent3).getVisibility());
        assertEquals("آستین بلند", text(row(cats3, 1), R.id.txtCatName));
        assertEquals("(1 مورد)", text(a, R.id.txtNumResult));
        assertEquals("تیشرت نخی", text(row(products, 0), R.id.txtProductTitle));

        // Switching to another top-level category hides the third level and rebuilds the second
        // with that category's one child.
        row(cats1, 2).findViewById(R.id.btnSelectCat).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.linearCatsParent3).getVisibility());
        assertEquals(1, cats2.getAdapter().getItemCount());
        assertEquals("(4 مورد)", text(a, R.id.txtNumResult));

        ((EditText) a.findViewById(R.id.edtSearchProduct)).setText("آبی خودکار");
        // The two search words were given in the opposite order to the title and still match, and
        // the search stays within the chosen category.
        assertEquals("(1 مورد)", text(a, R.id.txtNumResult));
        assertEquals("خودکار آبی", text(row(products, 0), R.id.txtProductTitle));
        assertEquals("جستجو در گروه : لوازم التحریر", text(a, R.id.txtMessageCat));
        ((EditText) a.findViewById(R.id.edtSearchProduct)).setText("جین");
        // That word belongs to a product outside the chosen category, so nothing is found.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoProductResult).getVisibility());
        ((EditText) a.findViewById(R.id.edtSearchProduct)).setText("");
        assertEquals("(4 مورد)", text(a, R.id.txtNumResult));
        assertEquals(View.GONE, a.findViewById(R.id.linearHeaderBarHorizontal).getVisibility());
    }

    @Test
    public void verticalListFiltersThroughTheCategoryDialog() {
        ActivitySelectProducts a = open(1);
        // The vertical layout shows a filter button that opens a dialog with category spinners in
        // place of category lists.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnProductFilter).getVisibility());
        assertEquals("نتایج : 6 مورد", text(a, R.id.txtNumResultVertical));

        a.findViewById(R.id.btnProductFilter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner cat1 = dialog.findViewById(R.id.dropDownFilterCat1), cat2 = dialog.findViewById(R.id.dropDownFilterCat2);
        assertEquals(3, cat1.getCount());
        // The clear button is hidden while no category filter is applied.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnClearCatFilter).getVisibility());
        select(cat1, 1);
        assertEquals("شلوار", cat2.getItemAtPosition(2));
        select(cat2, 2);
        dialog.findViewById(R.id.btnFilterCat).performClick();
        // The idle lets the dialog's dismissal finish before isShowing is checked.
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals("گروه : شلوار", text(a, R.id.txtMessageCatVertical));
        assertEquals("نتایج : 1 مورد", text(a, R.id.txtNumResultVertical));
        assertEquals("شلوار جین", text(row(a.findViewById(R.id.verticalProductsListRV), 0), R.id.txtProductTitle));

        // Clicking the category message reopens the dialog, now with the clear button; clearing
        // and then applying brings back all six products.
        a.findViewById(R.id.txtMessageCatVertical).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnClearCatFilter).getVisibility());
        dialog.findViewById(R.id.btnClearCatFilter).performClick();
        idle(100);
        dialog.findViewById(R.id.btnFilterCat).performClick();
        assertEquals("گروه : همه", text(a, R.id.txtMessageCatVertical));
        assertEquals("نتایج : 6 مورد", text(a, R.id.txtNumResultVertical));
    }

    @Test
    public void addToCartMergesLinesKeepsStockRulesAndSavesNotes() throws Exception {
        ActivitySelectProducts a = open(0);
        RecyclerView products = a.findViewById(R.id.horizontalProductsListRV);
        View notebook = row(products, 0);
        // Two plus presses and one minus press net one press, leaving 1 in the field.
        notebook.findViewById(R.id.btnPlus).performClick();
        notebook.findViewById(R.id.btnPlus).performClick();
        notebook.findViewById(R.id.btnMinus).performClick();
        assertEquals("1", text(notebook, R.id.edtNum));
        ((EditText) notebook.findViewById(R.id.edtNum)).setText("21");
        // 21 is over this product's stock and 0 is refused, and neither changes the cart.
        notebook.findViewById(R.id.btnAddToCart).performClick();
        assertEquals("موجودی انتخابی بیش از موجودی محصول است!", toast());
        ((EditText) notebook.findViewById(R.id.edtNum)).setText("0");
        notebook.findViewById(R.id.btnAddToCart).performClick();
        assertEquals("مقدار برابر صفر است!", toast());
        assertEquals("", cart());

        ((EditText) notebook.findViewById(R.id.edtNum)).setText("3");
        notebook.findViewById(R.id.btnAddToCart).performClick();
        assertEquals("به سبد اضافه شد!", toast());
        assertEquals("1", text(a, R.id.txtCartCount));
        // Fetched again because adding to the cart rebinds the row, after which it shows the
        // in-cart tag.
        notebook = row(products, 0);
        assertEquals(View.VISIBLE, notebook.findViewById(R.id.inCartTag).getVisibility());
        ((EditText) notebook.findViewById(R.id.edtNum)).setText("2");
        // A second add of the same product merges into the existing line, 3 + 2 = 5, so the cart
        // still counts one line.
        notebook.findViewById(R.id.btnAddToCart).performClick();
        assertEquals("1/0/5/", line(0));
        assertEquals("1", text(a, R.id.txtCartCount));
        notebook = row(products, 0);
        ((EditText) notebook.findViewById(R.id.edtNum)).setText("16");
        // 5 already in the cart plus 16 makes 21, the same amount refused on its own above, so
        // this is refused too and the line stays at 5.
        notebook.findViewById(R.id.btnAddToCart).performClick();
        assertEquals("موجودی انتخابی + موجودی سبد خرید بیش از موجودی محصول است!", toast());
        assertEquals("1/0/5/", line(0));

        View marker = row(products, 4), eraser = row(products, 5);
        // The product at position 4 is sold out, so its buy buttons are replaced by the
        // out-of-stock marker.
        assertEquals(View.VISIBLE, marker.findViewById(R.id.linearOutOfStock).getVisibility());
        assertEquals(View.GONE, marker.findViewById(R.id.linearBuyButtons).getVisibility());
        ((EditText) eraser.findViewById(R.id.edtNum)).setText("5");
        // A different product adds a second line rather than merging.
        eraser.findViewById(R.id.btnAddToCart).performClick();
        assertEquals("2", text(a, R.id.txtCartCount));
        assertEquals("6/0/5/", line(1));

        // The description dialog edits the note on the product's cart line without changing its
        // quantity.
        row(products, 0).findViewById(R.id.linearDescButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("دفتر ۱۰۰ برگ", text(dialog.getWindow().getDecorView(), R.id.txtDescDialogTitle));
        ((EditText) dialog.findViewById(R.id.edtDescCartDialog)).setText("جلد آبی");
        dialog.findViewById(R.id.btnSubmitDescDialog).performClick();
        assertEquals("کالا اصلاح شد!", toast());
        assertEquals("1/0/5/جلد آبی", line(0));
    }

    @Test
    public void productWithCombinationsOpensItsPageAndAddsTheChosenCombination() throws Exception {
        ActivitySelectProducts a = open(0);
        // The shirt has combinations, so it has no buy buttons of its own and is bought from its
        // product page instead.
        View shirt = row(a.findViewById(R.id.horizontalProductsListRV), 2);
        assertEquals(View.GONE, shirt.findViewById(R.id.linearBuyButtons).getVisibility());
        shirt.findViewById(R.id.linearAttrButton).performClick();
        idle(300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.productFullPage).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mainScrollView).getVisibility());
        assertEquals("تیشرت نخی", text(a, R.id.txtProductTitleFull));
        ImageView image = a.findViewById(R.id.imgProductFull);
        // Picasso loads the image asynchronously, so the test waits until the image view has a
        // drawable before checking the progress bar.
        ShopServer.waitFor(() -> image.getDrawable() != null);
        assertEquals(View.GONE, a.findViewById(R.id.productProgressBarFull).getVisibility());
        a.findViewById(R.id.constrainImgProductFull).performClick();
        idle(300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearFullImage).getVisibility());
        assertEquals("تصویر کالا", text(a, R.id.txtTitleFull));
        // Back first closes the full image and leaves the product page open.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.linearFullImage).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.productFullPage).getVisibility());

        Spinner combinations = row(a.findViewById(R.id.recyclerFullAttributes), 0).findViewById(R.id.spinnerAttribute);
        assertEquals(4, combinations.getCount());
        assertEquals("رنگ: آبی - سایز: L", combinations.getItemAtPosition(3));
        // The combination at position 2 is out of stock; the one at position 3 shows its own price
        // and a stock of 4.
        select(combinations, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearOutOfStockFull).getVisibility());
        select(combinations, 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearBuyButtonsFull).getVisibility());
        assertEquals("فی: 215,000 تومان", text(a, R.id.txtProductPriceFull));
        assertEquals("موجودی: 4 عدد", text(a, R.id.txtProductQuantityFull));

        ((EditText) a.findViewById(R.id.edtNumFull)).setText("2");
        a.findViewById(R.id.btnAddToCartFull).performClick();
        assertEquals("3/34/2/", line(0));
        assertEquals("2 عدد از این ترکیب در سبد خرید موجود است.", text(a, R.id.txtAlreadyInCart));
        ((EditText) a.findViewById(R.id.edtNumFull)).setText("3");
        // 2 in the cart plus 3 is 5, over the stock of 4, so this is refused.
        a.findViewById(R.id.btnAddToCartFull).performClick();
        assertEquals("موجودی انتخابی + موجودی سبد خرید بیش از موجودی محصول است!", toast());

        // Back closes the product page and returns to the list without finishing the activity.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.productFullPage).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainScrollView).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void rowsBoundAgainShowOnlyTheirNewProduct() {
        ActivitySelectProducts a = open(0);
        RecyclerView products = a.findViewById(R.id.horizontalProductsListRV);
        // A row that showed the sold-out marker is bound again to the shirt, which has combinations.
        RecyclerProductAdapter adapter = (RecyclerProductAdapter) products.getAdapter();
        // A holder created by hand and bound twice, first to the sold-out product and then to the
        // shirt, checks that binding resets the views the first product changed.
        viewHolder holder = adapter.createViewHolder(products, 0);
        adapter.bindViewHolder(holder, 4);
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.linearOutOfStock).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.linearDescButton).getVisibility());

        row(products, 2).findViewById(R.id.linearAttrButton).performClick();
        idle(300);
        RecyclerView groups = a.findViewById(R.id.recyclerFullAttributes);
        // After the attribute rows are bound again, the spinner still holds four entries, so
        // binding does not append to its list.
        groups.getAdapter().notifyDataSetChanged();
        assertEquals(4, ((Spinner) row(groups, 0).findViewById(R.id.spinnerAttribute)).getCount());
    }

    @Test
    public void cartDrawerShowsLinesAndTotalEditsAndDeletes() throws Exception {
        // Two lines are stored before the activity opens: product 2 without a combination at
        // quantity 2, and combination 32 of product 3 at quantity 1.
        prefs.edit().putString("cartData", "[{\"idp\":2,\"idpa\":0,\"qty\":2,\"message\":\"\"},{\"idp\":3,\"idpa\":32,\"qty\":1,\"message\":\"\"}]").commit();
        ActivitySelectProducts a = open(0);
        assertEquals("2", text(a, R.id.txtCartCount));
        a.findViewById(R.id.imgNavCart).performClick();
        DrawerLayout drawer = a.findViewById(R.id.cartDrawer);
        // Opening the drawer animates, so settle runs the slide to its end before isDrawerOpen is
        // checked.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("مشتری: علی رضایی", text(a, R.id.txtNavCustomer));
        assertEquals("(2 مورد)", text(a, R.id.txtCartNavCount));
        // 2 x 11,000 = 22,000 plus 1 x 210,000 gives the 232,000 total.
        assertEquals("232,000 تومان", text(a, R.id.txtCartNavOverall));
        RecyclerView lines = a.findViewById(R.id.cartNavRecycler);
        assertEquals("فی: 11,000 تومان", text(row(lines, 0), R.id.txtNavCartPrice));
        assertEquals("جمع: 22,000 تومان", text(row(lines, 0), R.id.txtNavCartTotal));
        assertEquals("رنگ: قرمز - سایز: L", text(row(lines, 1), R.id.txtNavCartAttTitle));
        assertEquals("فی: 210,000 تومان", text(row(lines, 1), R.id.txtNavCartPrice));

        row(lines, 0).findViewById(R.id.txtNavCartEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText quantity = dialog.findViewById(R.id.edtNumCartDialog);
        quantity.setText("51");
        // A quantity over the stock is refused and the dialog stays open for another try.
        dialog.findViewById(R.id.btnSubmitCartDialog).performClick();
        assertEquals("موجودی انتخابی بیش از موجودی محصول است!", toast());
        assertTrue(dialog.isShowing());
        quantity.setText("2");
        dialog.findViewById(R.id.btnPlusCartDialog).performClick();
        // Plus raises 2 to 3, so the dialog's total is 3 x 11,000 = 33,000 before anything is
        // saved.
        assertEquals("جمع: 33,000 تومان", text(dialog.getWindow().getDecorView(), R.id.txtCartDialogTotal));
        dialog.findViewById(R.id.btnSubmitCartDialog).performClick();
        assertEquals("کالا اصلاح شد!", toast());
        assertEquals("2/0/3/", line(0));
        // After saving, the overall total is 33,000 + 210,000 = 243,000.
        assertEquals("243,000 تومان", text(a, R.id.txtCartNavOverall));

        row(lines, 1).findViewById(R.id.txtNavCartDelete).performClick();
        // Deleting asks for confirmation first; yes removes the line, leaving one line and an
        // overall total of 33,000.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirmDialogYes).performClick();
        assertEquals("از سبد خرید حذف شد!", toast());
        assertEquals(1, new JSONArray(cart()).length());
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("1", text(a, R.id.txtCartCount));
        assertEquals("33,000 تومان", text(a, R.id.txtCartNavOverall));

        // With the drawer open, back closes the drawer rather than the activity.
        a.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(a.isFinishing());
    }
}
