/*
 * Robolectric tests of the order tracking screen, run against the test backend through
 * TrackingTestSupport and AppTestSupport. Each test tracks a fresh order placed in setUp. The
 * tests move that order on the server and send the order-status broadcast so the screen reloads.
 * They then read each step's state from the resource its icon drawable was created from, and check
 * row visibility, toasts, dialogs and the intents the screen starts. Between them they cover the
 * step progression and code sharing, a cancel that needs a reason, the provider map after pickup,
 * and a launch with no order extra.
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
import android.widget.TextView;

import com.daba.users.R;
import com.veldedor.models.datamodels.Order;
import com.veldedor.models.responsemodels.ActiveOrderResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTrackActivityTest {
    /**
     * Compared with the resource id that a step icon's drawable was created from. As the
     * assertions after each advance show, a step that has this value is the one in progress.
     */
    private static final int CURRENT = 2131231085;
    /**
     * A step's icon switches from CURRENT to this value when the following step becomes current.
     */
    private static final int DONE = 2131230829;

    /**
     * Set anew before every test, so no test sees an order that an earlier test advanced.
     */
    private String orderId;

    @Before
    public void setUp() {
        // Runs before each test; the order starts in whatever status placing it leaves, which the
        // first test reads as the accepted step being current.
        orderId = TrackingTestSupport.placeOrder();
    }

    private static int icon(OrderTrackActivity track, int id) {
        // The Robolectric shadow gives the resource a drawable was built from, so a step's state
        // is checked without comparing images. The cast fails if the id is not an ImageView.
        return shadowOf(((ImageView) track.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(OrderTrackActivity track, int id) {
        // Reads the current text of a TextView found by id on the tracking screen.
        return ((TextView) track.findViewById(id)).getText().toString();
    }

    /** The store or courier moved the order: the app is told by the order-status broadcast. */
    private static void statusPushed(OrderTrackActivity track, String expectedNumber) {
        ((TextView) track.findViewById(R.id.tvOrderNumber)).setText("");
        // The line above blanks the order number, so the wait below ends only after the pushed
        // status has made the screen render the order again, not on the value left from the
        // earlier load.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("veldedor.ACTION_ORDER_STATUS"));
        // Polls the main looper until the number matches; idleUntil's result is ignored here, so a
        // reload that never comes shows up in the following assertions.
        AppTestSupport.idleUntil(() -> text(track, R.id.tvOrderNumber).equals(expectedNumber));
    }

    @Test
    public void stepsFollowTheOrderAndTheCodeIsShared() {
        // Launches the screen with the intent that carries the new order's id, and takes the
        // created activity.
        OrderTrackActivity track = AppTestSupport.<OrderTrackActivity>launch(TrackingTestSupport.trackIntent(orderId)).get();
        // The server's unique_id is the number the screen prints after "Order #", so it is read
        // back rather than assumed.
        int number = TrackingTestSupport.orderStatus(orderId).get("unique_id").getAsInt();
        String orderNumber = "Order #" + number;
        // Waits for the first load, since the order details arrive asynchronously after launch.
        AppTestSupport.idleUntil(() -> text(track, R.id.tvOrderNumber).equals(orderNumber));
        assertEquals(TrackingTestSupport.STORE_NAME, track.titleView.getText().toString());
        // Before any advance, the accepted step is the one in progress.
        assertEquals(CURRENT, icon(track, R.id.ivOrderAccepted));
        // The cancel row shows while the order is still new, and the confirm-update row is hidden.
        assertTrue(track.findViewById(R.id.tvOrderCancel).isShown());
        assertFalse(track.findViewById(R.id.llConfirmUpdate).isShown());
        // The preparing row already shows the store-ready message at this stage.
        assertTrue(AppTestSupport.visibleTexts(track.findViewById(R.id.llOrderPrepared))
                .contains(track.getString(R.string.msg_store_ready_order)));

        // Accepted: the date shows; the map is not offered before the pickup.
        TrackingTestSupport.advanceTo(orderId, 3);
        // After moving to status 3 the accepted step is done, preparation is current and the
        // accepted date is visible.
        statusPushed(track, orderNumber);
        assertEquals(DONE, icon(track, R.id.ivOrderAccepted));
        assertEquals(CURRENT, icon(track, R.id.ivOrderPrepared));
        assertTrue(track.findViewById(R.id.tvOrderAcceptedDate).isShown());
        track.findViewById(R.id.llOrderOnWay).performClick();
        // Before pickup, tapping the on-the-way row only shows this toast and starts no map.
        assertEquals(track.getString(R.string.msg_order_not_pickup_at), ShadowToast.getTextOfLatestToast());

        // Ready (7): cancel is gone.
        TrackingTestSupport.advanceTo(orderId, 7);
        // At status 7 the cancel row is hidden, and the step marker moves to on-the-way.
        statusPushed(track, orderNumber);
        assertFalse(track.findViewById(R.id.tvOrderCancel).isShown());
        assertEquals(DONE, icon(track, R.id.ivOrderPrepared));
        assertEquals(CURRENT, icon(track, R.id.ivOrderOnWay));

        // On the way (19): the doorstep is next, and the confirmation code can be shared.
        TrackingTestSupport.advanceTo(orderId, 19);
        // At delivery status 19 the doorstep step becomes current.
        statusPushed(track, orderNumber);
        assertEquals(DONE, icon(track, R.id.ivOrderOnWay));
        assertEquals(CURRENT, icon(track, R.id.ivOrderOnDoorstep));
        // The confirmation code is read from the server so the dialog text can be compared with
        // it.
        String code = TrackingTestSupport.orderStatus(orderId).get("confirmation_code").getAsString();
        track.findViewById(R.id.tvGetCode).performClick();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        // The dialog opened by the get-code row shows the code as its message.
        assertEquals(code, ((TextView) codeDialog.findViewById(R.id.tvDialogAlertMessage)).getText().toString());
        codeDialog.findViewById(R.id.btnDialogAlertRight).performClick();
        // The right button starts a chooser. The share intent itself travels in the chooser's
        // EXTRA_INTENT and carries the code in a fixed sentence.
        Intent chooser = shadowOf(track).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Delivery confirmation code is " + code, share.getStringExtra(Intent.EXTRA_TEXT));

        // Delivered: the completion screen opens with the invoice first.
        TrackingTestSupport.advanceTo(orderId, 25);
        // The broadcast is sent directly here because on delivery the screen opens the completion
        // screen instead of rendering the order number again; nextStarted does the waiting.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("veldedor.ACTION_ORDER_STATUS"));
        Intent complete = AppTestSupport.nextStarted(track);
        assertEquals(OrderCompleteActivity.class.getName(), complete.getComponent().getClassName());
        // The completion screen receives the order id and both navigation flags, plus the order
        // parcel whose status is 25.
        assertEquals(orderId, complete.getStringExtra("order_id"));
        assertTrue(complete.getBooleanExtra("GO_TO_INVOICE", false));
        assertTrue(complete.getBooleanExtra("GO_TO_HOME", false));
        assertEquals(25, ((ActiveOrderResponse) complete.getParcelableExtra("order")).getOrderStatus());
    }

    @Test
    public void cancelNeedsAReasonAndCancelsOnTheServer() {
        OrderTrackActivity track = AppTestSupport.<OrderTrackActivity>launch(TrackingTestSupport.trackIntent(orderId)).get();
        // The cancel row appearing is the sign that the first load has finished.
        AppTestSupport.idleUntil(() -> track.findViewById(R.id.tvOrderCancel).isShown());
        // Tapping the accepted row opens the cancel dialog, which shows no charge row for an order
        // at this stage.
        track.findViewById(R.id.llOrderAccepted).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(R.id.tvCharge).isShown());

        dialog.findViewById(R.id.rbReasonOthers).performClick();
        // Choosing the Others reason reveals the free-text field.
        assertTrue(dialog.findViewById(R.id.etOthersReason).isShown());
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        // With the field empty the right button only toasts and the dialog stays up.
        assertEquals(track.getString(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.etOthersReason)).setText("Wrong address");
        // With a reason typed in, the cancel goes to the server, the screen finishes and the
        // server reports status 101.
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(AppTestSupport.idleUntil(track::isFinishing));
        assertEquals(101, TrackingTestSupport.orderStatus(orderId).get("order_status").getAsInt());
    }

    @Test
    public void afterThePickupTheWayRowOpensTheProviderMap() {
        // The order is advanced before launch, so the first load already sees delivery status 17.
        TrackingTestSupport.advanceTo(orderId, 17);
        OrderTrackActivity track = AppTestSupport.<OrderTrackActivity>launch(TrackingTestSupport.trackIntent(orderId)).get();
        // Waits until the on-the-way step is current, which shows that the first load has been
        // applied.
        AppTestSupport.idleUntil(() -> icon(track, R.id.ivOrderOnWay) == CURRENT);
        track.findViewById(R.id.llOrderOnWay).performClick();
        // After pickup, tapping the on-the-way row opens the provider map with the order parcel,
        // whose delivery status is 17.
        Intent map = shadowOf(track).getNextStartedActivity();
        assertEquals(ProviderTrackActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(17, ((ActiveOrderResponse) map.getParcelableExtra("order")).getDeliveryStatus());
        // The "order_id" extra holds an Order parcel, not a string, and its id is the tracked
        // order.
        assertEquals(orderId, ((Order) map.getParcelableExtra("order_id")).getId());
        // The get-code row is visible once the order has been picked up.
        assertEquals(View.VISIBLE, track.findViewById(R.id.tvGetCode).getVisibility());
    }

    @Test
    public void withoutAnOrderTheScreenStaysUpAndBackGoesHome() {
        // Built with no intent, so the screen has no order id; setup takes it through create,
        // start and resume.
        OrderTrackActivity track = Robolectric.buildActivity(OrderTrackActivity.class).setup().get();
        track.findViewById(R.id.llOrderOnWay).performClick();
        track.findViewById(R.id.ivToolbarRightIcon3).performClick();
        // Neither the on-the-way row nor the toolbar icon starts anything while there is no order.
        assertNull(shadowOf(track).getNextStartedActivity());
        track.onBackPressed();
        // Back from this screen opens the home screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(track).getNextStartedActivity().getComponent().getClassName());
    }
}
