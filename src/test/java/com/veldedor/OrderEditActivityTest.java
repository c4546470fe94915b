/*
 * Tests how a user edits a placed order after the store asks for a change. openEdit walks the same
 * path a user takes, from the track screen's change bar through the prepared-order screen to the
 * edit screen. One test raises a quantity on the list and in the item screen and checks the
 * server's new total; the other shows that a change sent once the order has moved on is refused
 * and leaves the edit screen open.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.gson.JsonObject;
import com.veldedor.models.datamodels.ProductItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrderEditActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** From the track screen's change bar through the order's items to the edit screen. */
    private static ActivityController<OrderEditActivity> openEdit(String orderId) {
        assertTrue(BackendServer.askOrderChange(orderId));
        OrderTrackActivity track = AppTestSupport.<OrderTrackActivity>launch(TrackingTestSupport.trackIntent(orderId)).get();
        assertTrue(AppTestSupport.idleUntil(() -> track.findViewById(R.id.llConfirmUpdate).isShown()));
        track.findViewById(R.id.btnConfirm).performClick();
        Intent preparedIntent = shadowOf(track).getNextStartedActivity();
        assertTrue(preparedIntent.getBooleanExtra("is_order_change", false));
        OrderPreparedActivity prepared = AppTestSupport.<OrderPreparedActivity>launch(preparedIntent).get();
        assertTrue(AppTestSupport.idleUntil(() -> prepared.findViewById(R.id.btnEditOrder).isShown()));
        prepared.findViewById(R.id.btnEditOrder).performClick();
        return AppTestSupport.launch(shadowOf(prepared).getNextStartedActivity());
    }

    @Test
    public void theUserChangesTheQuantityAndTheServerRepricesTheOrder() {
        String orderId = TrackingTestSupport.placeOrder();
        double before = TrackingTestSupport.orderStatus(orderId).get("total").getAsDouble();
        ActivityController<OrderEditActivity> controller = openEdit(orderId);
        OrderEditActivity edit = controller.get();
        RecyclerView list = edit.findViewById(R.id.rcvOrderEditItems);
        // The row is fetched again after each change, because a click makes the list rebind and
        // the old view may no longer show the line.
        View line = TrackingTestSupport.row(list, 1);
        assertEquals("Margherita", text(line, R.id.tvCartProductName));
        assertEquals("2", text(line, R.id.tvItemQuantity));

        line.findViewById(R.id.btnIncrease).performClick();
        line = TrackingTestSupport.row(list, 1);
        assertEquals("3", text(line, R.id.tvItemQuantity));
        // Three at 9.50 each gives 28.50.
        assertEquals("$28.50", text(line, R.id.tvCartProductPricing));

        // The line opens in the item screen, in order-change mode.
        line.performClick();
        Intent itemIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(ProductSpecificationActivity.class.getName(), itemIntent.getComponent().getClassName());
        assertTrue(itemIntent.getBooleanExtra("is_order_change", false));
        assertEquals(0, itemIntent.getIntExtra("update_item_index", -1));
        ProductItem item = itemIntent.getParcelableExtra("product_item");
        assertEquals("Margherita", item.getName());
        assertEquals(3, item.getQuantity());
        assertTrue(item.getSpecifications().get(0).getList().get(0).isIsDefaultSelected());
        ProductSpecificationActivity itemScreen = AppTestSupport.<ProductSpecificationActivity>launch(itemIntent).get();
        assertTrue(AppTestSupport.idleUntil(() -> itemScreen.findViewById(R.id.llAddToCart).isEnabled()
                && ((TextView) itemScreen.findViewById(R.id.tvItemQuantity)).getText().toString().equals("3")));
        itemScreen.findViewById(R.id.btnIncrease).performClick();
        itemScreen.findViewById(R.id.llAddToCart).performClick();
        assertTrue(itemScreen.isFinishing());
        // Pausing and resuming the edit screen makes it show the quantity the item screen just
        // stored: four at 9.50 is 38.00.
        controller.pause().resume();
        line = TrackingTestSupport.row(list, 1);
        assertEquals("4", text(line, R.id.tvItemQuantity));
        assertEquals("$38.00", text(line, R.id.tvCartProductPricing));

        edit.findViewById(R.id.btnUpdateOrder).performClick();
        assertTrue(AppTestSupport.idleUntil(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The rise checked below is 2 × 9.50 = 19.00, times 1.08 = 20.52, with a small delta for
        // double rounding.
        JsonObject order = TrackingTestSupport.orderStatus(orderId);
        assertFalse(order.get("is_order_change").getAsBoolean());
        // two more at 9.50, plus the store's 8 % tax
        assertEquals(before + 20.52, order.get("total").getAsDouble(), 0.001);
    }

    @Test
    public void aChangeSentAfterTheStoreStartedPreparingIsRefused() {
        String orderId = TrackingTestSupport.placeOrder();
        OrderEditActivity edit = openEdit(orderId).get();
        RecyclerView list = edit.findViewById(R.id.rcvOrderEditItems);
        // Removing the only line leaves the list empty, and the order is then moved on to a later
        // state on the server before the update is sent.
        TrackingTestSupport.row(list, 1).findViewById(R.id.tvRemoveCartItem).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        TrackingTestSupport.advanceTo(orderId, 5);

        edit.findViewById(R.id.btnUpdateOrder).performClick();
        // String.valueOf turns a null toast text into "null" so the comparison cannot throw before
        // any toast is shown.
        assertTrue(AppTestSupport.idleUntil(() -> edit.getString(R.string.error_code_530)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(edit.isFinishing());
        // The refused change leaves the edit screen open, and the server then accepts no new
        // change request for this order.
        assertFalse(BackendServer.askOrderChange(orderId));
    }
}
