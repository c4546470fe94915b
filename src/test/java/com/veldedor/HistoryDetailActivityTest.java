/*
 * Tests the order history detail screen for a completed store order. Setup resets the backend and
 * empties the shared booking's cart. It then logs in, places an order for two Margheritas at
 * Tony's and completes it, keeping the order id. open() passes that id as the "order_id" extra and
 * waits until the pager adapter exists. page() selects a tab and returns its fragment's view. The
 * tests cover the three tabs, rebinding of specification rows, the rating launches and their
 * results, and reordering with replacement of another store's cart.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;
import com.google.gson.JsonObject;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.datamodels.OrderPayment;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.datamodels.User;
import com.veldedor.models.responsemodels.CartResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryDetailActivityTest {
    /**
     * Set in setUp and replaced by the specification test before it calls open(), which reads it.
     */
    private String orderId;

    @Before
    public void setUp() {
        AppTestSupport.backend();
        BackendServer.reset();
        // CurrentBooking is a single shared instance, so its cart is emptied here to keep one
        // test's cart from reaching the next.
        CurrentBooking.getInstance().clearCart();
        OrdersActivityTest.logIn();
        orderId = OrdersActivityTest.placeStoreOrder(OrdersActivityTest.TONYS, OrdersActivityTest.MARGHERITA, 2);
        OrdersActivityTest.complete(orderId);
    }

    private HistoryDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryDetailActivity.class);
        intent.putExtra("order_id", orderId);
        HistoryDetailActivity activity = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
        // The later checks use pagerAdapter, so open() waits until the screen has set it.
        assertTrue(AppTestSupport.idleUntil(() -> activity.pagerAdapter != null));
        return activity;
    }

    /**
     * Selecting the ViewPager position and idling briefly lets that tab be created and laid out
     * before the adapter's fragment for the same position is asked for its view.
     */
    private static View page(HistoryDetailActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.historyViewpager)).setCurrentItem(position);
        AppTestSupport.idleFor(50);
        return activity.pagerAdapter.getItem(position).getView();
    }

    @Test
    public void tabsShowTheDetailsTheInvoiceAndTheItems() {
        HistoryDetailActivity activity = open();
        // The title is the order-number label followed by " #" and the number; the third of the
        // three tabs is titled with the cart label.
        assertTrue(activity.titleView.getText().toString().startsWith(activity.getString(R.string.text_order_number) + " #"));
        assertEquals(3, activity.pagerAdapter.getCount());
        assertEquals(activity.getString(R.string.text_cart), activity.pagerAdapter.getPageTitle(2));

        View detail = page(activity, 0);
        List<String> texts = AppTestSupport.visibleTexts(detail);
        assertTrue(texts.contains("Tony's Pizzeria"));
        assertTrue(texts.contains(activity.getString(R.string.text_today)));
        assertTrue(texts.contains("Main Street 1"));
        assertTrue(texts.contains("Demo Buyer"));
        double total = activity.orderDetailResponse.getOrderDetail().getTotalOrderPrice();
        // The order total is expected as "$" plus the total with two decimals in US format; a
        // total of 25 reads "$25.00".
        assertTrue(texts.contains("$" + String.format(java.util.Locale.US, "%.2f", total)));
        // Both rating buttons are visible because the order was completed in setUp and has not
        // been rated.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvStoreRatings).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvRatings).getVisibility());
        User provider = activity.orderDetailResponse.getUser();
        assertTrue(texts.contains(provider.getFirstName() + " " + provider.getLastName()));

        View invoice = page(activity, 1);
        OrderPayment payment = activity.orderDetailResponse.getOrderPaymentDetail();
        // The invoice submit button is hidden on a past order.
        assertEquals(View.GONE, invoice.findViewById(R.id.btnInvoiceSubmit).getVisibility());
        assertEquals("$" + String.format(java.util.Locale.US, "%.2f", payment.getTotal()),
                ((TextView) invoice.findViewById(R.id.tvOderTotal)).getText().toString());
        // This lookup depends on layout structure: the payment row is the third child of
        // llInvoiceDistance, and the payment name is the second child of that row's second child.
        // Reordering that layout breaks this line.
        LinearLayout paymentRow = (LinearLayout) ((LinearLayout) invoice.findViewById(R.id.llInvoiceDistance)).getChildAt(2);
        assertEquals("Cash", ((TextView) ((LinearLayout) paymentRow.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals(activity.getString(R.string.msg_pay_cash), ((TextView) invoice.findViewById(R.id.tvInvoiceMsg)).getText().toString());
        RecyclerView rows = invoice.findViewById(R.id.rcvInvoice);
        assertTrue(rows.getAdapter().getItemCount() > 0);

        View items = page(activity, 2);
        assertEquals(View.VISIBLE, items.findViewById(R.id.btnReorder).getVisibility());
        // The items tab fills after it opens, so the test waits for the product name.
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(items).contains("Margherita")));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aSpecificationRowReboundToAFreeChoiceShowsNoPrice() {
        // a small margherita (free) with cheese ($1.00)
        orderId = OrdersActivityTest.placeStoreOrder(OrdersActivityTest.TONYS, OrdersActivityTest.MARGHERITA, 1,
                com.google.gson.JsonParser.parseString("[{\"unique_id\":1,\"name\":\"Size\",\"list\":[{\"unique_id\":1,\"name\":\"Small\",\"price\":0}]},"
                        + "{\"unique_id\":2,\"name\":\"Extra toppings\",\"list\":[{\"unique_id\":1,\"name\":\"Cheese\",\"price\":1}]}]").getAsJsonArray());
        // The completed order is rebuilt with two specification groups: a free Size choice and a
        // Cheese topping priced at 1.
        OrdersActivityTest.complete(orderId);
        View items = page(open(), 2);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(items).contains("Cheese")));
        // Finds the view that shows Cheese and walks up its parents to the nearest RecyclerView,
        // which is the specification list for that item.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        items.findViewsWithText(found, "Cheese", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView specifications = (RecyclerView) row;
        RecyclerView.Adapter adapter = specifications.getAdapter();
        // the priced group and choice (positions 2 and 3) shown again for the free ones (0 and 1)
        RecyclerView.ViewHolder group = specifications.findViewHolderForAdapterPosition(2);
        RecyclerView.ViewHolder choice = specifications.findViewHolderForAdapterPosition(3);
        // Rebinding holders that first showed the priced group and choice to the free positions
        // must leave only the names visible, so any price text from the earlier bind has to be
        // hidden or cleared.
        adapter.onBindViewHolder(group, 0);
        adapter.onBindViewHolder(choice, 1);
        assertEquals(List.of("Size"), AppTestSupport.visibleTexts(group.itemView));
        assertEquals(List.of("Small"), AppTestSupport.visibleTexts(choice.itemView));
    }

    @Test
    public void ratingTheStoreOrTheProviderOpensCompletionAndARatingHidesItsButton() {
        // Each rating button starts OrderCompleteActivity for this order. The store button sends
        // only the store, and the provider button sends only the provider. The flag extras default
        // to true here, so reading false proves they were set.
        HistoryDetailActivity activity = open();
        View detail = page(activity, 0);
        View rateStore = detail.findViewById(R.id.tvStoreRatings);
        rateStore.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderCompleteActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(orderId, store.getStringExtra("order_id"));
        assertEquals("Tony's Pizzeria", ((Store) store.getParcelableExtra("STORE_DETAIL")).getName());
        assertNull(store.getParcelableExtra("PROVIDER_DETAIL"));
        assertNotNull((OrderPayment) store.getParcelableExtra("order"));
        assertEquals("Cash", store.getStringExtra("payment_id"));
        assertFalse(store.getBooleanExtra("GO_TO_INVOICE", true));
        assertFalse(store.getBooleanExtra("GO_TO_HOME", true));
        // A RESULT_OK from the completion screen hides the store button and marks the order as
        // rated to the store.
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, null);
        assertEquals(View.GONE, rateStore.getVisibility());
        assertTrue(activity.orderDetailResponse.getOrderDetail().isUserRatedToStore());

        View rateProvider = detail.findViewById(R.id.tvRatings);
        rateProvider.performClick();
        Intent provider = shadowOf(activity).getNextStartedActivity();
        assertNotNull(provider.getParcelableExtra("PROVIDER_DETAIL"));
        assertNull(provider.getParcelableExtra("STORE_DETAIL"));
        // A cancelled provider rating leaves its button visible.
        shadowOf(activity).receiveResult(provider, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, rateProvider.getVisibility());
    }

    @Test
    public void reorderAsksBeforeReplacingTheCartThenRefillsItAndOpensTheCart() {
        // another store's item is in the cart, on the server and on the phone
        JsonObject other = OrdersActivityTest.session();
        other.addProperty("store_id", OrdersActivityTest.GREEN_BOWL);
        JsonObject item = new JsonObject();
        item.addProperty("item_id", OrdersActivityTest.SALAD);
        item.addProperty("quantity", 1);
        item.add("image_url", new com.google.gson.JsonArray());
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        items.add(item);
        JsonObject product = new JsonObject();
        product.add("items", items);
        com.google.gson.JsonArray products = new com.google.gson.JsonArray();
        products.add(product);
        other.add("order_details", products);
        CurrentBooking booking = CurrentBooking.getInstance();
        booking.setCartId(OrdersActivityTest.call(OrdersActivityTest.api().addItemInCart(ApiClient.toJsonRequestBody(other))).getCartId());
        booking.setCartProduct(new CartProducts());

        HistoryDetailActivity activity = open();
        View button = page(activity, 2).findViewById(R.id.btnReorder);
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The left dialog button declines, so the server cart still belongs to Green Bowl.
        dialog.findViewById(R.id.btnDialogAlertLeft).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(OrdersActivityTest.GREEN_BOWL, serverCart().getStoreId());

        button.performClick();
        // The right button replaces the cart. The server cart moves to Tony's under the booking's
        // cart id and holds the ordered item with its quantity of 2 from setUp. Then CartActivity
        // opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertRight).performClick();
        Intent next = AppTestSupport.nextStarted(activity);
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());
        CartResponse cart = serverCart();
        assertEquals(OrdersActivityTest.TONYS, cart.getStoreId());
        assertEquals(cart.getCartId(), booking.getCartId());
        assertEquals(1, booking.getCartProductWithSelectedSpecificationList().size());
        assertEquals(2, booking.getCartProductWithSelectedSpecificationList().get(0).getItems().get(0).getQuantity());
    }

    /**
     * Fetches the logged-in session's cart from the server with a synchronous call.
     */
    private static CartResponse serverCart() {
        return OrdersActivityTest.call(OrdersActivityTest.api().getCart(ApiClient.toJsonRequestBody(OrdersActivityTest.session())));
    }
}
