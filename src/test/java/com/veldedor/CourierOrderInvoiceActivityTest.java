/*
 * Drives the courier invoice screen under Robolectric against the in-process test backend. Each
 * test builds an invoice intent with the courier-order helpers, launches the screen and waits for
 * the total to appear, since pricing arrives asynchronously. The first test follows Pay through to
 * the payment screen and then checks the order the server stored. The second covers the
 * minimum-fare case. The third points the app at a failing host and checks that the screen is left
 * usable.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldedor.models.singleton.CurrentBooking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CourierOrderInvoiceActivityTest {

    /**
     * Runs before each test: the backend is started, then reset so no order or session from an
     * earlier test remains, then the user logs in.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        BackendServer.reset();
        // Logs in only after the reset, so the session exists on the cleared server, with the
        // pickup at this fixed point and address.
        CourierOrderActivityTest.logInAt(40.7128, -74.0060, "Main Street, Springfield");
    }

    @Test
    public void invoiceIsPricedOnTheRouteAndPayPlacesTheCourierOrder() throws Exception {
        // Van, 4.17 km and 8 min: 12 + (4.17 - 3) x 2.5 + 8 x 0.3 = 17.32, plus 5 % tax.
        Intent invoice = CourierOrderActivityTest.orderCourier(new LatLng(40.75, -74.0), 2, "box1", "box2");
        // launch returns a controller; get() gives the activity so the test can read its views
        // directly.
        CourierOrderInvoiceActivity screen = AppTestSupport.<CourierOrderInvoiceActivity>launch(invoice).get();
        TextView total = screen.findViewById(R.id.tvInvoiceOderTotal);
        // idleUntil runs the looper until the condition holds or gives up, so assertTrue fails if
        // no total ever arrives.
        assertTrue(AppTestSupport.idleUntil(() -> total.getText().length() > 0));
        assertEquals("$18.18", total.getText().toString());
        // The fare is above the vehicle minimum, so the minimum-fare label stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tvMinFare).getVisibility());
        List<String> rows = AppTestSupport.visibleTexts(screen.findViewById(R.id.rcvInvoice));
        // The list of visible row texts is the failure message. $2.92 is the distance row: (4.17 -
        // 3) x 2.5 = 2.925, shown to two places.
        assertTrue(rows.toString(), rows.contains("4.17km") && rows.contains("$2.92"));

        screen.findViewById(R.id.btnPlaceOrder).performClick();
        // Reads the intent the invoice screen started when Pay was pressed.
        Intent payment = AppTestSupport.nextStarted(screen);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getBooleanExtra("PAYMENT_ACTIVITY", false));
        // The 2 passed to orderCourier comes back as delivery_type.
        assertEquals(2, payment.getIntExtra("delivery_type", 0));
        // The shared booking keeps the invoice total for the payment step; it must equal the total
        // shown.
        assertEquals(18.18, CurrentBooking.getInstance().getTotalInvoiceAmount(), 1e-9);

        // Read before paying, so the stored order can be tied back to this invoice through its
        // order_payment id.
        String invoiceId = CurrentBooking.getInstance().getOrderPaymentId();
        // payCash completes the payment with cash and returns the order the server created.
        JsonObject order = CourierOrderActivityTest.payCash(payment);
        assertEquals(invoiceId, order.getAsJsonObject("order_payment").get("_id").getAsString());
        assertEquals(2, order.get("delivery_type").getAsInt());
        assertEquals(18.18, order.get("total").getAsDouble(), 1e-9);
        JsonArray images = order.getAsJsonArray("courier_items_images");
        assertEquals(2, images.size());
        // Image names keep the order of the item names given to orderCourier: box1 first, box2
        // second.
        assertTrue(images.toString(), images.get(0).getAsString().endsWith("_box1.jpg")
                && images.get(1).getAsString().endsWith("_box2.jpg"));
    }

    @Test
    public void aShortRideIsChargedTheVehiclesMinimumFare() throws Exception {
        // A short hop with the 0 argument prices below that vehicle's minimum, so the total
        // becomes the $5.00 minimum.
        Intent invoice = CourierOrderActivityTest.orderCourier(new LatLng(40.717, -74.002), 0);
        CourierOrderInvoiceActivity screen = AppTestSupport.<CourierOrderInvoiceActivity>launch(invoice).get();
        TextView total = screen.findViewById(R.id.tvInvoiceOderTotal);
        assertTrue(AppTestSupport.idleUntil(() -> total.getText().length() > 0));
        assertEquals("$5.00", total.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvMinFare).getVisibility());
        // The breakdown rows are still listed when the minimum fare replaces the computed one.
        assertFalse(((RecyclerView) screen.findViewById(R.id.rcvInvoice)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void noRouteFromTheDistanceServiceLeavesTheScreenFree() throws Exception {
        // The intent is built while the normal server is still in use, so only the invoice
        // screen's own calls reach the failing host.
        Intent invoice = CourierOrderActivityTest.orderCourier(new LatLng(40.72, -74.0), 0);
        // The distance service answers with an error status: no route is found.
        AppTestSupport.serverAt(System.getProperty("api.host") + "/down");
        // The finally block restores the normal host even when an assertion fails, so later tests
        // reach the working backend.
        try {
            CourierOrderInvoiceActivity screen = AppTestSupport.<CourierOrderInvoiceActivity>launch(invoice).get();
            // There is nothing to wait for here, so the looper runs for a fixed time.
            AppTestSupport.idleFor(1000);
            // The progress dialog must be closed even though no route came back.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // With no route, no price is set and the total stays empty.
            assertEquals("", ((TextView) screen.findViewById(R.id.tvInvoiceOderTotal)).getText().toString());
        } finally {
            AppTestSupport.serverAt(null);
        }
    }
}
