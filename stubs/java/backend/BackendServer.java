// Stand-in for the shop's backend server (not available): a local HTTP server on the JDK's com.sun.net.httpserver that answers the app's ApiInterface calls (and the Google geocoding / distance matrix calls) from the in-memory Backend.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Started in-process by the tests and the start command. Request bodies are read as JSON when
 * they start with '{' (the app sends JSON text typed multipart/form-data), otherwise as real
 * multipart (register, updateProfile, createOrder) or as a form. Paths are those of
 * com.veldedor.parser.ApiInterface; a leading "maps/" is ignored so the Google base URL may be
 * mapped to either the server root or its "maps/" folder.
 */
public final class BackendServer {

    /** Path -> backend operation (named as the ApiInterface method). */
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        String[] routes = {
                "api/admin/get_setting_detail", "getAppSettingDetail",
                "api/user/login", "login",
                "api/user/register", "register",
                "api/user/update", "updateProfile",
                "api/user/otp_verification", "getOtpVerify",
                "api/admin/check_referral", "getCheckReferral",
                "api/admin/forgot_password", "forgotPassword",
                "api/admin/forgot_password_verify", "verifyForgotPasswordOTP",
                "api/admin/new_password", "resetPassword",
                "api/user/logout", "logOut",
                "api/user/get_delivery_list_for_nearest_city", "getDeliveryStoreList",
                "api/user/get_store_list", "getSelectedStoreList",
                "api/user/add_favourite_store", "setFavouriteStore",
                "api/user/remove_favourite_store", "removeAsFavouriteStore",
                "api/user/get_specification_list", "getItemSpecificationlist",
                "api/user/add_item_in_cart", "addItemInCart",
                "api/user/get_cart", "getCart",
                "api/user/clear_cart", "clearCart",
                "api/user/change_delivery_address", "changeDeliveryAddress",
                "api/geocode/json", "getGoogleGeocode",
                "api/distancematrix/json", "getGoogleDistanceMatrix",
                "api/user/get_payment_gateway", "getPaymentGateway",
                "api/user/change_user_wallet_status", "toggleWalletUse",
                "api/user/add_wallet_amount", "getAddWalletAmount",
                "api/user/get_stripe_payment_intent_wallet", "getStripPaymentIntentWallet",
                "api/user/get_stripe_payment_intent", "getStripPaymentIntent",
                "api/user/pay_order_payment", "payOrderPayment",
                "api/user/create_order", "createOrder",
                "api/user/get_stripe_setup_intent", "getStripSetupIntent",
                "api/user/add_card", "getAddCreditCard",
                "api/user/delete_card", "deleteCreditCard",
                "api/user/get_card_list", "getAllCreditCards",
                "api/user/select_card", "selectCreditCard",
                "api/admin/get_wallet_history", "getWalletHistory",
                "api/user/get_orders", "getOrders",
                "api/user/order_history", "getOrdersHistory",
                "api/user/order_history_detail", "getOrderHistoryDetail",
                "api/user/get_invoice", "getInvoice",
                "api/user/show_invoice", "setShowInvoice",
                "api/user/user_cancel_order", "cancelOrder",
                "api/user/get_order_status", "getActiveOrderStatus",
                "api/user/get_provider_location", "getProviderLocation",
                "api/user/update_order", "updateOrder",
                "api/user/rating_to_provider", "setFeedbackProvider",
                "api/user/rating_to_store", "setFeedbackStore",
                "api/user/check_delivery_available", "checkCourierDeliveryAvailable",
                "api/user/get_vehicles_list", "getVehiclesList",
                "api/user/get_courier_order_invoice", "getCourierOrderInvoice",
                "api/user/get_store_product_item_list", "getStoreProductList",
                "api/user/get_cart_invoice", "getCartInvoice",
                "api/user/get_favourite_store_list", "getFavouriteStoreList",
                "api/user/get_store_review_list", "getStoreReviewList",
                "api/user/user_like_dislike_store_review", "setLikeDislikeStoreReview",
                "api/user/get_document_list", "getDocumentList",
        };
        for (int i = 0; i < routes.length; i += 2) {
            ROUTES.put(routes[i], routes[i + 1]);
        }
    }

    private static Backend backend;

    private final HttpServer http;

    private BackendServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). The data is shared by all servers. */
    public static synchronized BackendServer start(int port) {
        if (backend == null) {
            backend = new Backend();
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer server = new BackendServer(http);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    // Static hooks for tests and the start command

    /**
     * Moves the order one step on, as the store and then the courier would, and returns its new
     * status (0 when there is no such order).
     */
    public static synchronized int advanceOrder(String orderId) {
        return backend().advanceOrder(orderId);
    }

    /**
     * The store asks the user to change the order (an item it can not supply, say), as it may until
     * it starts preparing it; false when it is too late or there is no such order.
     */
    public static synchronized boolean askOrderChange(String orderId) {
        return backend().askOrderChange(orderId);
    }

    /** The last OTP sent to this phone number or e-mail address (registration or password reset). */
    public static synchronized String lastOtp(String phoneOrEmail) {
        return backend().lastOtp(phoneOrEmail);
    }

    /** The order made last, as the server keeps it (its payment, schedule, ...), or null. */
    public static synchronized JsonObject lastOrder() {
        return backend().lastOrder();
    }

    /** Changes one app setting as the shop's admin would, e.g. a new version with the update prompt. */
    public static synchronized void setSetting(String key, JsonElement value) {
        backend().setSetting(key, value);
    }

    /** Changes one field of a store as the shop's admin would, e.g. its location. */
    public static synchronized void setStoreField(String storeId, String key, JsonElement value) {
        backend().setStoreField(storeId, key, value);
    }

    /** Puts the data back to the seed. */
    public static synchronized void reset() {
        backend = new Backend();
    }

    private static synchronized Backend backend() {
        if (backend == null) {
            backend = new Backend();
        }
        return backend;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            if (path.startsWith("maps/")) {
                path = path.substring("maps/".length());
            }
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("uploads/")) {
                byte[] file;
                synchronized (BackendServer.class) {
                    file = backend().upload(path.substring("uploads/".length()));
                }
                respond(exchange, file == null ? 404 : 200, "application/octet-stream",
                        file == null ? new byte[0] : file);
                return;
            }
            String operation = ROUTES.get(path);
            if (operation == null) {
                respond(exchange, 404, "application/json",
                        "{\"success\":false,\"error_code\":404}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Backend.Request request = new Backend.Request();
            readParams(exchange.getRequestURI().getRawQuery(), request.params);
            readBody(body, exchange.getRequestHeaders().getFirst("Content-Type"), request);
            JsonObject answer;
            synchronized (BackendServer.class) {
                answer = backend().call(operation, request);
            }
            respond(exchange, 200, "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void readBody(byte[] body, String contentType, Backend.Request request) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonElement json = JsonParser.parseString(text);
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                request.params.add(entry.getKey(), entry.getValue());
            }
            return;
        }
        String boundary = Multipart.boundary(contentType);
        if (boundary != null) {
            Multipart multipart = Multipart.parse(body, boundary);
            for (Map.Entry<String, String> field : multipart.fields.entrySet()) {
                request.params.addProperty(field.getKey(), field.getValue());
            }
            request.files.addAll(multipart.files);
        } else if (!text.isEmpty()) {
            readParams(text, request.params);
        }
    }

    private static void readParams(String query, JsonObject params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.addProperty(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
