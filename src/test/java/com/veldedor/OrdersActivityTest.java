/*
 * Robolectric tests of the orders screen, using real calls to the in-process BackendServer. Each
 * test logs the demo user in, creates orders through the same API calls the cart and payment
 * screens make, and moves them with BackendServer.advanceOrder. It then checks the current-orders
 * list, the history list with its day headers, the date filter, and where tapping a row leads. The
 * static helpers (api, call, session, placeStoreOrder, placeCourierOrder, complete, tap) are also
 * used by other test classes. They depend on ConnectionChecker holding the user stored by logIn,
 * so logIn must run before any call that uses session.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldedor.models.datamodels.Order;
import com.veldedor.models.datamodels.OrderHistory;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.ConnectionChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;
import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {
    /**
     * Ids of seeded stores and items, used in pairs: TONYS with MARGHERITA and GREEN_BOWL with
     * SALAD, as the order-placing calls show.
     */
    static final String TONYS = "5f4000000000000000000001";
    static final String MARGHERITA = "5f5000000000000000000001";
    static final String GREEN_BOWL = "5f4000000000000000000002";
    static final String SALAD = "5f5000000000000000000005";

    @Before
    public void setUp() {
        // Points the app's client at the test backend, clears the server's data and empties the
        // cart singleton, so no test sees orders or cart lines from another.
        AppTestSupport.backend();
        BackendServer.reset();
        CurrentBooking.getInstance().clearCart();
    }

    @Test
    public void currentOrdersShowTheActiveOrdersAndFollowTheirStatus() {
        // Logs in first, because every list request is built from the stored user id and token.
        logIn();
        // The controller is kept so the test can pause and resume the screen later.
        ActivityController<OrdersActivity> controller = Robolectric.buildActivity(OrdersActivity.class).setup();
        OrdersActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rcvCurrentOrder);
        // The empty-state image is a sibling of the list's parent, so it is looked up two levels
        // up.
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.ivEmpty);
        // With no orders yet, the empty image is shown.
        assertTrue(AppTestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE));

        // The order is placed after the screen has loaded, so the list can only learn of it
        // through the status push.
        String orderId = placeStoreOrder(TONYS, MARGHERITA, 2);
        // the order-status push reaches the list through BaseActivity's broadcast receiver
        activity.sendBroadcast(new Intent("veldedor.ACTION_ORDER_STATUS"));
        assertTrue(AppTestSupport.idleUntil(() -> list.getChildCount() == 1));
        // Visible texts come in layout order: the store name first and the price, starting with
        // the currency sign, last.
        List<String> row = AppTestSupport.visibleTexts(list.getChildAt(0));
        assertEquals("Tony's Pizzeria", row.get(0));
        assertTrue(row.contains(activity.getString(R.string.msg_wait_for_accept_order_by_store)));
        assertTrue(row.get(row.size() - 1).startsWith("$"));
        assertEquals(View.GONE, empty.getVisibility());

        // store accepted (3) ... courier on the way (delivery status 19): the larger status shows
        for (int i = 0; i < 9; i++) {
            // Each advanceOrder moves the order one step; nine of them bring a new store order to
            // the state the comment above names.
            BackendServer.advanceOrder(orderId);
        }
        // Pausing and resuming is what the test uses to make the screen fetch the list again; no
        // broadcast is sent this time.
        controller.pause().resume();
        String onTheWay = activity.getString(R.string.msg_delivery_man_started_delivery);
        // Checks the status text of the single row rather than its position, since the row is
        // rebuilt by the reload.
        assertTrue(AppTestSupport.idleUntil(() -> list.getChildCount() == 1
                && AppTestSupport.visibleTexts(list.getChildAt(0)).contains(onTheWay)));
    }

    @Test
    public void tappingACurrentOrderOpensTrackingOrCompletionByStatusAndType() {
        logIn();
        // Three current orders: a new store order, a delivered store order and a courier order.
        String storeOrder = placeStoreOrder(TONYS, MARGHERITA, 1);
        String doneOrder = placeStoreOrder(GREEN_BOWL, SALAD, 1);
        complete(doneOrder);
        String courierOrder = placeCourierOrder();
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvCurrentOrder);
        // Waits until all three rows are laid out.
        assertTrue(AppTestSupport.idleUntil(() -> list.getChildCount() == 3));

        // The order of the rows is not assumed; each tapped row is matched to its order through
        // the id in the started intent, and the ids are collected.
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tap(list, list.getChildAt(i));
            // Each tap starts exactly one activity, and getNextStartedActivity takes it off the
            // queue before the next row is tapped.
            Intent next = shadowOf(activity).getNextStartedActivity();
            Order order = next.getParcelableExtra("order");
            String target = next.getComponent().getClassName();
            seen.add(order.getId());
            if (order.getId().equals(doneOrder)) {
                // A delivered order goes to the completion screen with its id and both flags, not
                // to tracking.
                assertEquals(OrderCompleteActivity.class.getName(), target);
                assertEquals(doneOrder, next.getStringExtra("order_id"));
                assertTrue(next.getBooleanExtra("GO_TO_INVOICE", false));
                assertTrue(next.getBooleanExtra("GO_TO_HOME", false));
            } else if (order.getId().equals(courierOrder)) {
                // A courier order goes to courier tracking, and its row shows the
                // waiting-for-courier text.
                assertEquals(CourierTrackActivity.class.getName(), target);
                assertTrue(AppTestSupport.visibleTexts(list.getChildAt(i))
                        .contains(activity.getString(R.string.msg_wating_for_accept_courier)));
            } else {
                // The only remaining case must be the plain store order, which opens order
                // tracking.
                assertEquals(storeOrder, order.getId());
                assertEquals(OrderTrackActivity.class.getName(), target);
            }
        }
        // All three ids are seen, so no row was opened twice in place of another.
        assertTrue(seen.contains(storeOrder) && seen.contains(doneOrder) && seen.contains(courierOrder));
    }

    @Test
    public void historyGroupsOrdersByDayAndTheDateFilterLimitsThem() {
        logIn();
        String done = placeStoreOrder(TONYS, MARGHERITA, 1);
        complete(done);
        String cancelled = placeStoreOrder(GREEN_BOWL, SALAD, 1);
        // The second order is cancelled through the API, so history holds one delivered order and
        // one cancelled order.
        JsonObject cancel = session();
        cancel.addProperty("order_id", cancelled);
        cancel.addProperty("cancel_reason", "Changed my mind");
        assertTrue(call(api().cancelOrder(ApiClient.toJsonRequestBody(cancel))).isSuccess());

        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.ordersViewpager)).setCurrentItem(1);
        // The history list is shown after switching the pager to its second page above.
        RecyclerView history = activity.findViewById(R.id.rcvOrderHistory);
        // Three children: one day header followed by the two orders.
        assertTrue(AppTestSupport.idleUntil(() -> history.getChildCount() == 3));
        // Both orders were made today, so the header reads the today label.
        assertEquals(activity.getString(R.string.text_today), AppTestSupport.visibleTexts(history.getChildAt(0)).get(0));
        for (int i = 1; i < 3; i++) {
            View row = history.getChildAt(i);
            // The row from the Green Bowl store is the cancelled one, and only that row shows the
            // cancelled marker.
            boolean isCancelled = AppTestSupport.visibleTexts(row).contains("Green Bowl");
            assertEquals(isCancelled, row.findViewById(R.id.ivCanceled).getVisibility() == View.VISIBLE);
        }

        // the toolbar filter icon opens the date panel; apply needs both dates
        View panel = activity.findViewById(R.id.llDateFilter);
        // The toolbar's third right icon opens the date panel.
        activity.rightIcon3.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.tvApply).performClick();
        // Applying with neither date chosen only toasts.
        assertEquals(activity.getString(R.string.msg_plz_select_valid_date), ShadowToast.getTextOfLatestToast());

        // Yesterday to yesterday excludes both of today's orders, so the panel closes and the
        // empty image appears.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        pickDate(activity, R.id.tvFromDate, yesterday);
        pickDate(activity, R.id.tvToDate, yesterday);
        activity.findViewById(R.id.tvApply).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        View empty = ((View) history.getParent().getParent()).findViewById(R.id.ivEmpty);
        assertTrue(AppTestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE));

        // today to today keeps both (the end day counts whole); reset brings back all
        Calendar today = Calendar.getInstance();
        pickDate(activity, R.id.tvFromDate, today);
        pickDate(activity, R.id.tvToDate, today);
        // Today to today shows both orders again, which is only true if the end day is counted
        // whole.
        activity.findViewById(R.id.tvApply).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> history.getVisibility() == View.VISIBLE && history.getChildCount() == 3));
        activity.findViewById(R.id.tvReset).performClick();
        // Reset puts the from field back to its placeholder label.
        assertEquals(activity.getString(R.string.text_from), ((TextView) activity.findViewById(R.id.tvFromDate)).getText().toString());

        // a row opens the order's detail
        View row = history.getChildAt(1);
        // Tapping the product area of the first order row opens its history detail.
        row.findViewById(R.id.llProduct).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), next.getComponent().getClassName());
        String number = ((TextView) row.findViewById(R.id.tvHistoryOrderNumber)).getText().toString();
        // The row shows a number after "#"; historyIdOfNumber maps that number to the server's
        // history id, which must match the extra.
        assertEquals(historyIdOfNumber(number.substring(number.indexOf('#') + 1)), next.getStringExtra("order_id"));
    }

    @Test
    public void historyStopsRefreshingWhenTheNetworkFails() {
        logIn();
        // Points the client at a local address the test expects to fail, so the history request
        // errors out.
        AppTestSupport.serverAt("http://127.0.0.1:1");
        try {
            OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
            ((ViewPager) activity.findViewById(R.id.ordersViewpager)).setCurrentItem(1);
            SwipeRefreshLayout refresh = activity.findViewById(R.id.srlOrdersHistory);
            // The refresh indicator must stop after the failure instead of spinning for ever.
            assertTrue(AppTestSupport.idleUntil(() -> !refresh.isRefreshing()));
        } finally {
            // Restores the default server in finally, so a failed assertion does not leave later
            // tests pointed at the bad address.
            AppTestSupport.serverAt(null);
        }
    }

    // ---------------------------------------------------------------- helpers (also HistoryDetailActivityTest)

    static ApiInterface api() {
        // Creates a new Retrofit proxy on each call, against whatever server the client is set to
        // at that moment.
        return ApiClient.getRetrofit().create(ApiInterface.class);
    }

    static <T> T call(Call<T> call) {
        try {
            // Runs the call synchronously on the test thread and returns only the body, which
            // Retrofit leaves null for a response that is not successful.
            return call.execute().body();
        } catch (IOException e) {
            // Network errors become an AssertionError, so a test fails instead of having to
            // declare IOException.
            throw new AssertionError(e);
        }
    }

    /** Signs the demo user in through the login call and stores the user as the login screen does. */
    static void logIn() {
        JsonObject json = new JsonObject();
        json.addProperty("email", "demo@shop.example");
        json.addProperty("password", "demo1234");
        Context app = RuntimeEnvironment.getApplication();
        // Stores the user the login call returns, which sets the user id and token that session
        // reads.
        ConnectionChecker.getInstance(app).putUser(call(api().login(ApiClient.toJsonRequestBody(json))).getUser());
    }

    /**
     * Starts each request body with the stored user id and token; every API helper below builds on
     * it.
     */
    static JsonObject session() {
        ConnectionChecker prefs = ConnectionChecker.getInstance(RuntimeEnvironment.getApplication());
        JsonObject json = new JsonObject();
        json.addProperty("user_id", prefs.getUserId());
        json.addProperty("server_token", prefs.getServerToken());
        return json;
    }

    /**
     * Returns a one-element address array in the form the cart expects. When the name is empty the
     * email is left blank too, as for the store pickup address.
     */
    static JsonArray address(String text, double lat, double lng, String name) {
        JsonObject address = new JsonObject();
        address.addProperty("address", text);
        JsonArray location = new JsonArray();
        location.add(lat);
        location.add(lng);
        address.add("location", location);
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        user.addProperty("email", name.isEmpty() ? "" : "demo@shop.example");
        address.add("user_details", user);
        JsonArray list = new JsonArray();
        list.add(address);
        return list;
    }

    /** Cart, invoice, cash payment and order, as the cart and payment screens make them. */
    static String placeStoreOrder(String storeId, String itemId, int quantity) {
        // Places an order with no specifications chosen for the item.
        return placeStoreOrder(storeId, itemId, quantity, new JsonArray());
    }

    /** The same, with the item's chosen specifications. */
    static String placeStoreOrder(String storeId, String itemId, int quantity, JsonArray specifications) {
        // Builds the cart with one product group holding one item line, a store-counter pickup and
        // a named destination.
        JsonObject cart = session();
        cart.addProperty("store_id", storeId);
        JsonObject item = new JsonObject();
        item.addProperty("item_id", itemId);
        item.addProperty("quantity", quantity);
        item.add("image_url", new JsonArray());
        item.add("specifications", specifications);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject product = new JsonObject();
        product.addProperty("product_name", "Menu");
        product.add("items", items);
        JsonArray products = new JsonArray();
        products.add(product);
        cart.add("order_details", products);
        cart.add("pickup_addresses", address("Store counter", 40.7135, -74.005, ""));
        cart.add("destination_addresses", address("Main Street 1", 40.713, -74.0055, "Demo Buyer"));
        String cartId = call(api().addItemInCart(ApiClient.toJsonRequestBody(cart))).getCartId();
        JsonObject invoice = session();
        invoice.addProperty("cart_id", cartId);
        // The invoice's payment id is what pays and creates the order; no vehicle is sent for a
        // store order.
        return payAndOrder(cartId, call(api().getCartInvoice(ApiClient.toJsonRequestBody(invoice))).getOrderPayment().getId(), null);
    }

    /**
     * A courier order has delivery type 2, no items and its own pickup and destination addresses.
     */
    static String placeCourierOrder() {
        JsonObject cart = session();
        cart.addProperty("delivery_type", 2);
        cart.addProperty("city_id", "5f1000000000000000000001");
        cart.add("order_details", new JsonArray());
        cart.add("pickup_addresses", address("Oak Avenue 4", 40.715, -74.009, "Sender"));
        cart.add("destination_addresses", address("Elm Street 9", 40.71, -74.003, "Receiver"));
        String cartId = call(api().addItemInCart(ApiClient.toJsonRequestBody(cart))).getCartId();
        JsonObject invoice = session();
        invoice.addProperty("cart_id", cartId);
        invoice.addProperty("vehicle_id", "5f9000000000000000000001");
        invoice.addProperty("total_distance", 1.2);
        invoice.addProperty("total_time", 6);
        // The courier invoice needs the vehicle, distance and time, and the same vehicle is sent
        // again when the order is created.
        String paymentId = call(api().getCourierOrderInvoice(ApiClient.toJsonRequestBody(invoice))).getOrderPayment().getId();
        return payAndOrder(cartId, paymentId, "5f9000000000000000000001");
    }

    private static String payAndOrder(String cartId, String orderPaymentId, String vehicleId) {
        JsonObject pay = session();
        // Every order here is paid in cash, and the pay call must succeed before the order is
        // created.
        pay.addProperty("is_payment_mode_cash", true);
        pay.addProperty("order_payment_id", orderPaymentId);
        assertTrue(call(api().payOrderPayment(ApiClient.toJsonRequestBody(pay))).isSuccess());
        // The create call takes multipart text parts, with vehicle_id added only when a vehicle
        // was given.
        java.util.Map<String, okhttp3.RequestBody> parts = new java.util.HashMap<>();
        JsonObject user = session();
        parts.put("user_id", ApiClient.toPlainRequestBody(user.get("user_id").getAsString()));
        parts.put("server_token", ApiClient.toPlainRequestBody(user.get("server_token").getAsString()));
        parts.put("cart_id", ApiClient.toPlainRequestBody(cartId));
        parts.put("order_payment_id", ApiClient.toPlainRequestBody(orderPaymentId));
        if (vehicleId != null) {
            parts.put("vehicle_id", ApiClient.toPlainRequestBody(vehicleId));
        }
        // The second argument is passed as null.
        assertTrue(call(api().createOrder(parts, null)).isSuccess());
        // The create response gives no id here, so the order is found by listing the user's orders
        // and taking the one with the highest unique id, the newest.
        Order newest = null;
        for (Order order : call(api().getOrders(ApiClient.toJsonRequestBody(session()))).getOrderList()) {
            if (newest == null || order.getUniqueId() > newest.getUniqueId()) {
                newest = order;
            }
        }
        // At least one order must exist after a successful create.
        assertNotNull(newest);
        return newest.getId();
    }

    /** The store and then the courier move the order on until it is delivered. */
    static void complete(String orderId) {
        int status = 0;
        // Advances at most 20 times and stops as soon as the server reports 25, which the
        // assertion needs reached.
        for (int i = 0; i < 20 && status != 25; i++) {
            status = BackendServer.advanceOrder(orderId);
        }
        assertEquals(25, status);
    }

    private static String historyIdOfNumber(String uniqueId) {
        JsonObject json = session();
        // Empty start and end dates ask for the whole history.
        json.addProperty("start_date", "");
        json.addProperty("end_date", "");
        for (OrderHistory order : call(api().getOrdersHistory(ApiClient.toJsonRequestBody(json))).getOrderList()) {
            if (String.valueOf(order.getUniqueId()).equals(uniqueId)) {
                return order.getId();
            }
        }
        // Returns null when no history entry carries that number.
        return null;
    }

    /** A finger tap on a list row (the lists take taps through RecyclerItemClickListener). */
    static void tap(RecyclerView list, View row) {
        // Taps the row's centre in the list's coordinates, since the row's left and top are
        // relative to the list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event followed 10 ms later by an up at the same point, so the touch is read as a
        // tap rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void pickDate(OrdersActivity activity, int field, Calendar day) {
        // Clicking the field opens a date picker; the chosen day is set on it, confirmed with the
        // positive button, and the main looper is run so the field's callback is applied.
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
