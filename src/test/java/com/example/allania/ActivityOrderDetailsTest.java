/*
 * Checks the order details screen opened from the marketer's orders list. The test clicks the
 * details button on the list's second row, takes the intent recorded on the application, and
 * builds ActivityOrderDetails from it. The screen shows a progress bar until its data is ready,
 * then the order header, the state history and read-only cart lines. Statics on the dashboard and
 * the orders list are reset afterwards so their cached data does not reach other tests.
 */
package com.example.allania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allania.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** An order's details, opened from the orders list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOrderDetailsTest {
    @Rule public ShopServer server = new ShopServer();

    @After
    public void resetStatics() {
        ActivityMain.mainParamData = "";
        ActivityOrdersList.ordersData = "";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowCustomerStateHistoryAndLines() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.allania.com.squareup.picasso");
        ActivityOrdersList list = ActivityOrdersListTest.openMarketerOrders();
        ActivityOrdersListTest.row(list.findViewById(R.id.ordersListRecyclerView), 1).findViewById(R.id.btnShowOrderDetail).performClick();
        // The intent comes from the application's record of started activities and is handed to
        // buildActivity, so the details screen receives exactly what the list sent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityOrderDetails details = Robolectric.buildActivity(ActivityOrderDetails.class, intent).setup().get();
        // Before the looper runs, only the progress bar is visible. 100 ms of idle lets the load
        // finish and swaps it for the main layout.
        assertEquals(View.VISIBLE, details.findViewById(R.id.linearProgressBarOrderDetails).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, details.findViewById(R.id.linearProgressBarOrderDetails).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.linearMainOrderDetails).getVisibility());

        View root = details.getWindow().getDecorView();
        // The list's second row is order 101.
        assertEquals("101", text(root, R.id.txtOrderDetailId));
        assertEquals("KXMPQWTZA", text(root, R.id.txtOrderDetailRef));
        assertEquals("1403/02/10 10:00", text(root, R.id.txtOrderDetailDate));
        assertEquals("علی رضایی", text(root, R.id.txtOrderDetailCustomerName));
        assertEquals("09121234567", text(root, R.id.txtOrderDetailCustomerMobile));
        assertEquals("خانه", text(root, R.id.txtOrderDetailCustomerAddressAlias));
        assertEquals("232,000 تومان", text(root, R.id.txtOrderDetailTotal));
        assertEquals("232,000 تومان", text(root, R.id.txtCartDetailsTotal));
        assertEquals("2 قلم", text(root, R.id.txtCartDetailsNumber));

        // Every state of its history, newest first, in its colour.
        RecyclerView states = details.findViewById(R.id.statesRecyclerView);
        assertEquals(2, states.getAdapter().getItemCount());
        String[][] expected = {{"پرداخت پذیرفته شد", "1403/02/11 09:00", "#32CD32"}, {"در انتظار پرداخت بانکی", "1403/02/10 10:00", "#4169E1"}};
        for (int i = 0; i < 2; i++) {
            View state = ActivityOrdersListTest.row(states, i);
            assertEquals(expected[i][0], text(state, R.id.txtStateName));
            assertEquals(expected[i][1], text(state, R.id.txtStateDate));
            // Colours are compared as ints, parsing the expected hex and reading each row's
            // background ColorDrawable.
            assertEquals(Color.parseColor(expected[i][2]), ((ColorDrawable) state.findViewById(R.id.linearStateBackground).getBackground()).getColor());
        }

        // Each line, read only: no edit or delete.
        RecyclerView lines = details.findViewById(R.id.cartRecyclerView);
        assertEquals(2, lines.getAdapter().getItemCount());
        String[][] rows = {{"خودکار آبی", "فی: 11,000 تومان", "تعداد: 2 عدد", "جمع: 22,000 تومان"},
                {"تیشرت نخی", "فی: 210,000 تومان", "تعداد: 1 عدد", "جمع: 210,000 تومان"}};
        for (int i = 0; i < 2; i++) {
            View line = ActivityOrdersListTest.row(lines, i);
            assertTrue(text(line, R.id.txtNavCartTitle).startsWith(rows[i][0]));
            assertEquals(rows[i][1], text(line, R.id.txtNavCartPrice));
            assertEquals(rows[i][2], text(line, R.id.txtNavCartQuantity));
            assertEquals(rows[i][3], text(line, R.id.txtNavCartTotal));
            assertEquals(View.GONE, line.findViewById(R.id.txtNavCartEdit).getVisibility());
            assertEquals(View.GONE, line.findViewById(R.id.txtNavCartDelete).getVisibility());
        }
    }
}
