package com.veldedor;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldedor.models.datamodels.Order;
import com.veldedor.models.datamodels.User;
import com.veldedor.utils.ConnectionChecker;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The order-tracking tests' start: the demo user places a cash order for two Margheritas at Tony's
 * Pizzeria through the backend stand-in (as the checkout screens would), and the app is logged in
 * as that user.
 */
final class TrackingTestSupport {
    static final String STORE_ID = "5f4000000000000000000001";
    static final String STORE_NAME = "Tony's Pizzeria";

    /**
     * One client for every call, so OkHttp reuses its connection pool and threads across requests.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * The logged-in user's JSON, or null before login; while it is set, post signs every request
     * with its id and token. It is static and outlives a test, so placeOrder clears it.
     */
    static JsonObject user;

    private TrackingTestSupport() {
    }

    /** One call to the backend stand-in, as the app makes it. */
    static JsonObject post(String path, JsonObject body) {
        // Writes into the caller's own body object, replacing any user_id or server_token it
        // already had.
        if (user != null) {
            body.addProperty("user_id", user.get("_id").getAsString());
            body.addProperty("server_token", user.get("server_token").getAsString());
        }
        Request request = new Request.Builder()
                .url(AppTestSupport.backend().getBaseUrl() + path)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                .build();
        // try-with-resources closes the response after its body is read once; an IOException
        // becomes unchecked so tests need not declare it.
        try (Response response = HTTP.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Resets the backend, logs in and places the order; returns the order id. */
    static String placeOrder() {
        AppTestSupport.backend();
        BackendServer.reset();
        // Cleared before the login, so the login request does not carry the previous test's id and
        // token.
        user = null;
        JsonObject login = new JsonObject();
        login.addProperty("email", "demo@shop.example");
        login.addProperty("password", "demo1234");
        user = post("api/user/login", login).getAsJsonObject("user");
        // Hands the same user to the app, so its screens act with this session.
        ConnectionChecker.getInstance(RuntimeEnvironment.getApplication())
                .putUser(new Gson().fromJson(user, User.class));
        // The server prices the lines from its own menu, not from this body; delivery_type 0 is
        // kept as a store order (1), since only 2 means courier.
        JsonObject cart = JsonParser.parseString("{\"store_id\":\"" + STORE_ID + "\",\"delivery_type\":0,"
                + "\"order_details\":[{\"product_id\":\"5f6000000000000000000001\",\"product_name\":\"Pizzas\","
                + "\"unique_id\":1,\"items\":[{\"item_id\":\"5f5000000000000000000001\",\"unique_id\":1,"
                + "\"item_name\":\"Margherita\",\"details\":\"Tomato, mozzarella, basil\",\"image_url\":[],\"quantity\":2,\"specifications\":[{\"unique_id\":1,\"name\":\"Size\","
                + "\"type\":1,\"list\":[{\"unique_id\":1,\"name\":\"Small\",\"price\":0,\"is_default_selected\":true}]}]}]}],"
                + "\"pickup_addresses\":[{\"address\":\"12 Main Street\",\"location\":[40.7135,-74.005]}],"
                + "\"destination_addresses\":[{\"address\":\"Oak Avenue\",\"location\":[40.725,-74.009]}]}")
                .getAsJsonObject();
        // The order of these calls matters: pay settles the invoice last made for the cart, and
        // create_order needs that invoice paid. Cash marks it paid at once, so no card intent is
        // needed.
        assertTrue(post("api/user/add_item_in_cart", cart).get("success").getAsBoolean());
        assertTrue(post("api/user/get_cart_invoice", new JsonObject()).get("success").getAsBoolean());
        JsonObject pay = new JsonObject();
        pay.addProperty("is_payment_mode_cash", true);
        assertTrue(post("api/user/pay_order_payment", pay).get("success").getAsBoolean());
        return post("api/user/create_order", new JsonObject()).get("order_id").getAsString();
    }

    /** The order as the track screen answers it. */
    static JsonObject orderStatus(String orderId) {
        JsonObject body = new JsonObject();
        body.addProperty("order_id", orderId);
        return post("api/user/get_order_status", body);
    }

    /** Moves the order on, as the store and the courier would, until it has reached status. */
    static void advanceTo(String orderId, int status) {
        // Stops at the first answer at or above status, so a status between two steps ends on the
        // later one.
        int reached = 0;
        while (reached < status) {
            reached = BackendServer.advanceOrder(orderId);
        }
    }

    /** What the current-orders list hands to the track screen: the order as the list has it. */
    static Intent trackIntent(String orderId) {
        Order order = null;
        // get_orders lists only current orders; when the id is not among them, order stays null
        // and so does the extra.
        for (JsonElement listed : post("api/user/get_orders", new JsonObject()).getAsJsonArray("order_list")) {
            if (listed.getAsJsonObject().get("_id").getAsString().equals(orderId)) {
                order = new Gson().fromJson(listed, Order.class);
            }
        }
        return new Intent(RuntimeEnvironment.getApplication(), OrderTrackActivity.class).putExtra("order", order);
    }

    /** The row views of a list, after a layout pass. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView has no child views until it is measured and laid out; the fixed size
        // decides which positions get a view, and a position outside it gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
