/*
 * Follows a placed courier order on the tracking screen. setUp turns on the server's
 * confirmation-code setting, places a cash courier order through the invoice screen, and opens the
 * tracking screen with an Order holding only the id, so the screen fetches the rest itself.
 * advanceTo steps the order at the server and broadcasts the status action so the screen reloads.
 * assertSteps then reads the four step icons by the drawable resource each was created from. Other
 * tests cover cancelling with a reason, sharing the pickup code, and opening the screen with no
 * order.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daba.users.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonPrimitive;
import com.veldedor.models.datamodels.Order;
import com.veldedor.models.responsemodels.ActiveOrderResponse;
import com.veldedor.parser.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CourierTrackActivityTest {
    /**
     * Drawable resource ids for the three step states, compared with the id each step icon's
     * drawable was created from.
     */
    private static final int NOT_YET = 2131230817, DONE = 2131230829, CURRENT = 2131231085;

    /**
     * Set in setUp from the id of the order the server created, and used by advanceTo and
     * serverStatus.
     */
    private String orderId;
    private CourierTrackActivity screen;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        BackendServer.reset();
        // With this setting on, the screen offers the pickup confirmation code that later tests
        // open and share.
        BackendServer.setSetting("is_confirmation_code_required_at_pickup_delivery", new JsonPrimitive(true));
        CourierOrderActivityTest.logInAt(40.7128, -74.0060, "Main Street, Springfield");
        Intent invoice = CourierOrderActivityTest.orderCourier(new LatLng(40.72, -74.0), 0);
        CourierOrderInvoiceActivity invoiceScreen = AppTestSupport.<CourierOrderInvoiceActivity>launch(invoice).get();
        TextView total = invoiceScreen.findViewById(R.id.tvInvoiceOderTotal);
        // Pay is pressed only once the invoice total has appeared.
        assertTrue(AppTestSupport.idleUntil(() -> total.getText().length() > 0));
        invoiceScreen.findViewById(R.id.btnPlaceOrder).performClick();
        orderId = CourierOrderActivityTest.payCash(AppTestSupport.nextStarted(invoiceScreen)).get("_id").getAsString();
        // Only the id is set; the screen loads the rest, and the wait on the order number below
        // marks that load as finished.
        Order order = new Order();
        order.setId(orderId);
        screen = AppTestSupport.<CourierTrackActivity>launch(new Intent(invoiceScreen, CourierTrackActivity.class)
                .putExtra("order", order)).get();
        assertTrue(AppTestSupport.idleUntil(() -> ((TextView) screen.findViewById(R.id.tvOrderNumber)).length() > 0));
    }

    @Test
    public void stepsFollowTheCourierAndOnTheWayOpensProviderTracking() throws Exception {
        // The first order after a reset shows as #1001.
        assertEquals(screen.getString(R.string.text_order_number) + " #1001", text(R.id.tvOrderNumber));
        // At the starting status only the accepted step is current, and the accepted row still
        // opens the cancel dialog.
        assertSteps(CURRENT, NOT_YET, NOT_YET, NOT_YET);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvOrderCancel).getVisibility());
        assertTrue(AppTestSupport.visibleTexts(screen.findViewById(R.id.llOrderPrepared))
                .contains(screen.getString(R.string.msg_delivery_man_picked_courier)));

        // At status 11 the accepted step is done and the prepared step becomes current.
        advanceTo(11);
        assertSteps(DONE, CURRENT, NOT_YET, NOT_YET);
        assertFalse(text(R.id.tvOrderAcceptedDate).isEmpty());
        // From status 15 the order can no longer be cancelled: the cancel label is hidden and the
        // accepted row loses its click listener.
        advanceTo(15);
        assertEquals(View.GONE, screen.findViewById(R.id.tvOrderCancel).getVisibility());
        assertFalse(screen.findViewById(R.id.llOrderAccepted).hasOnClickListeners());

        advanceTo(17);
        assertSteps(DONE, DONE, CURRENT, NOT_YET);
        // At 17 the on-the-way row is current but shows a toast instead of opening tracking.
        screen.findViewById(R.id.llOrderOnWay).performClick();
        assertEquals(screen.getString(R.string.msg_order_not_transit_at), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.tvGetPickupCode).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        // The dialog shows the same code the server reports for this order.
        assertEquals(serverStatus().getConfirmationCodeForPickUpDelivery(),
                ((TextView) code.findViewById(R.id.tvDialogAlertMessage)).getText().toString());
        code.dismiss();

        advanceTo(19);
        assertSteps(DONE, DONE, DONE, CURRENT);
        // At 19 the same row opens provider tracking: the Order goes under the "order_id" key and
        // the status response under "order".
        screen.findViewById(R.id.llOrderOnWay).performClick();
        Intent tracking = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProviderTrackActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals(orderId, ((Order) tracking.getParcelableExtra("order_id")).getId());
        assertEquals(19, ((ActiveOrderResponse) tracking.getParcelableExtra("order")).getDeliveryStatus());

        advanceTo(25);
        // At status 25 the screen starts the completion screen by itself, asking it to go to the
        // invoice for this order.
        Intent complete = AppTestSupport.nextStarted(screen);
        assertEquals(OrderCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertTrue(complete.getBooleanExtra("GO_TO_INVOICE", false));
        assertEquals(orderId, complete.getStringExtra("order_id"));
    }

    @Test
    public void cancellingNeedsAReasonAndCancelsTheOrderOnTheServer() throws Exception {
        screen.findViewById(R.id.llOrderAccepted).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with no reason chosen shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        assertEquals(screen.getString(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((RadioButton) dialog.findViewById(R.id.rbReasonOthers)).setChecked(true);
        // Choosing Others reveals the free-text field, whose text becomes the reason.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.etOthersReason).getVisibility());
        ((TextView) dialog.findViewById(R.id.etOthersReason)).setText("Sent it myself");
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        // The screen finishes once the server has cancelled the order, and the server then reports
        // status 101.
        assertTrue(AppTestSupport.idleUntil(screen::isFinishing));
        assertEquals(101, serverStatus().getOrderStatus());
    }

    @Test
    public void sharingThePickupCodeSendsThatCode() throws Exception {
        screen.findViewById(R.id.tvGetPickupCode).performClick();
        // The right button of the code dialog shares the code.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertRight).performClick();
        // The started intent is a chooser; the text to send is in the intent wrapped under
        // EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.msg_delivery_confirm_code_is) + " "
                + serverStatus().getConfirmationCodeForPickUpDelivery(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutAnOrderTheScreenStaysUpAndTheWayRowWaits() {
        // Built with no extras, so there is no order and the on-the-way row must start nothing.
        CourierTrackActivity bare = Robolectric.buildActivity(CourierTrackActivity.class).setup().get();
        bare.findViewById(R.id.llOrderOnWay).performClick();
        assertNull(shadowOf(bare).getNextStartedActivity());
    }

    /** Moves the order on at the server up to the status; the push makes the screen fetch it. */
    private void advanceTo(int status) {
        // Each advanceOrder call moves the order one status and returns the new one; the loop
        // stops at the first status at or past the target.
        while (BackendServer.advanceOrder(orderId) < status) {
            // one step at a time, as the courier goes
        }
        // setPackage keeps the broadcast inside the app, where the screen's receiver picks it up
        // as it would a push.
        screen.sendBroadcast(new Intent("veldedor.ACTION_ORDER_STATUS").setPackage(screen.getPackageName()));
        // Delivers the broadcast, then waits until the progress dialog of the refetch has closed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    /**
     * Each icon is checked against the drawable resource it was created from; the message "step i"
     * names the failing row, 0 for accepted up to 3 for doorstep.
     */
    private void assertSteps(int accepted, int prepared, int onWay, int doorstep) {
        int[] ids = {R.id.ivOrderAccepted, R.id.ivOrderPrepared, R.id.ivOrderOnWay, R.id.ivOrderOnDoorstep};
        int[] expected = {accepted, prepared, onWay, doorstep};
        for (int i = 0; i < ids.length; i++) {
            ImageView step = screen.findViewById(ids[i]);
            assertEquals("step " + i, expected[i], shadowOf(step.getDrawable()).getCreatedFromResId());
        }
    }

    private ActiveOrderResponse serverStatus() throws Exception {
        // Asks the app's own API for the active order status, sending the user JSON plus order_id,
        // and calls it synchronously.
        return CourierOrderActivityTest.api().getActiveOrderStatus(ApiClient.jsonObjectToRequestBody(
                CourierOrderActivityTest.userJson().put("order_id", orderId))).execute().body();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
