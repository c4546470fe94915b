/*
 * Tests the screen shown after delivery: the invoice, then rating the provider or the store, and
 * how a late reply and HTTP errors are handled. TrackingTestSupport places an order and moves it
 * on the backend, and detail() reads the order back from the server. Screen values are checked
 * against server data, and after each rating the server's flags show what was recorded.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daba.users.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.veldedor.models.datamodels.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OrderCompleteActivityTest {

    private static JsonObject detail(String orderId) {
        JsonObject body = new JsonObject();
        body.addProperty("order_id", orderId);
        return TrackingTestSupport.post("api/user/order_history_detail", body);
    }

    @Test
    public void deliveredOrderShowsTheInvoiceThenRatesTheProvider() {
        // The track screen, opened on the advanced order, starts the complete screen, which is
        // launched from that intent.
        String orderId = TrackingTestSupport.placeOrder();
        TrackingTestSupport.advanceTo(orderId, 25);
        OrderTrackActivity track = AppTestSupport.<OrderTrackActivity>launch(TrackingTestSupport.trackIntent(orderId)).get();
        OrderCompleteActivity complete = AppTestSupport.<OrderCompleteActivity>launch(AppTestSupport.nextStarted(track)).get();
        // The expected text is the server's total with two decimals in US format, so a total of
        // 28.5 shows as "$28.50".
        double expected = detail(orderId).getAsJsonObject("order_payment_detail").get("total").getAsDouble();
        assertTrue(AppTestSupport.idleUntil(() -> {
            TextView shown = complete.findViewById(R.id.tvOderTotal);
            return shown != null && shown.length() > 0;
        }));
        TextView total = complete.findViewById(R.id.tvOderTotal);
        assertEquals("$" + String.format(Locale.US, "%.2f", expected), total.getText().toString());
        assertEquals(complete.getString(R.string.text_invoice), complete.titleView.getText().toString());

        // Submitting the invoice swaps in the feedback layout, so its views exist only after the
        // swap.
        complete.findViewById(R.id.btnInvoiceSubmit).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> complete.findViewById(R.id.btnSubmitFeedback) != null));
        JsonObject provider = TrackingTestSupport.orderStatus(orderId).getAsJsonObject("provider");
        String name = provider.get("first_name").getAsString() + " " + provider.get("last_name").getAsString();
        assertEquals(name, ((TextView) complete.findViewById(R.id.tvProviderNameFeedback)).getText().toString());

        // No stars: nothing is sent.
        complete.findViewById(R.id.btnSubmitFeedback).performClick();
        assertEquals(complete.getString(R.string.msg_plz_give_rating), ShadowToast.getTextOfLatestToast());

        ((RatingBar) complete.findViewById(R.id.ratingBarFeedback)).setRating(4);
        ((TextView) complete.findViewById(R.id.etFeedbackReview)).setText("Quick and friendly");
        // Four stars and a review send the rating, open home and set the provider-rated flag on
        // the server.
        complete.findViewById(R.id.btnSubmitFeedback).performClick();
        Intent home = AppTestSupport.nextStarted(complete);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(complete.getString(R.string.message_code_110), ShadowToast.getTextOfLatestToast());
        assertTrue(detail(orderId).getAsJsonObject("order_detail").get("is_user_rated_to_provider").getAsBoolean());
        // The invoice was seen: the order leaves the current list.
        assertEquals(0, TrackingTestSupport.post("api/user/get_orders", new JsonObject())
                .getAsJsonArray("order_list").size());
    }

    @Test
    public void aLateInvoiceIsDroppedAndHttpErrorsAreShown() {
        String orderId = TrackingTestSupport.placeOrder();
        TrackingTestSupport.advanceTo(orderId, 25);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCompleteActivity.class)
                .putExtra("order_id", orderId)
                .putExtra("GO_TO_INVOICE", true);
        // the user leaves before the invoice comes
        Robolectric.buildActivity(OrderCompleteActivity.class, intent).create().start().stop().destroy();
        AppTestSupport.idleFor(1000);

        // Requests now go to a path under the API host that fails, so one error toast follows the
        // launch and a second follows the submit.
        AppTestSupport.serverAt(System.getProperty("api.host") + "/down");
        try {
            int toasts = ShadowToast.shownToastCount();
            OrderCompleteActivity complete = AppTestSupport.<OrderCompleteActivity>launch(intent).get();
            assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1));
            complete.findViewById(R.id.btnInvoiceSubmit).performClick();
            assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2));
            assertEquals(complete.getString(R.string.error_code_unknown), ShadowToast.getTextOfLatestToast());
        } finally {
            // The server address is restored in finally so later tests are not left pointing at
            // the failing path.
            AppTestSupport.serverAt(null);
        }
    }

    @Test
    public void aStoreRatingFromTheHistoryGoesToTheStoreAndReturnsOk() {
        String orderId = TrackingTestSupport.placeOrder();
        TrackingTestSupport.advanceTo(orderId, 25);
        // The store from the server's order detail is passed in, and with both flags false the
        // screen opens straight on the feedback layout and finishes with RESULT_OK instead of
        // opening home.
        Store store = new Gson().fromJson(detail(orderId).get("store"), Store.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCompleteActivity.class)
                .putExtra("order_id", orderId)
                .putExtra("STORE_DETAIL", store)
                .putExtra("GO_TO_INVOICE", false)
                .putExtra("GO_TO_HOME", false);
        OrderCompleteActivity complete = AppTestSupport.<OrderCompleteActivity>launch(intent).get();
        assertTrue(AppTestSupport.idleUntil(() -> complete.findViewById(R.id.ratingBarFeedback) != null));
        assertEquals(TrackingTestSupport.STORE_NAME,
                ((TextView) complete.findViewById(R.id.tvProviderNameFeedback)).getText().toString());
        ((RatingBar) complete.findViewById(R.id.ratingBarFeedback)).setRating(5);
        complete.findViewById(R.id.btnSubmitFeedback).performClick();
        assertTrue(AppTestSupport.idleUntil(complete::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(complete).getResultCode());
        JsonObject order = detail(orderId).getAsJsonObject("order_detail");
        assertTrue(order.get("is_user_rated_to_store").getAsBoolean());
        // Rating the store sets only the store flag; the provider flag stays false.
        assertTrue(!order.get("is_user_rated_to_provider").getAsBoolean());
    }
}
