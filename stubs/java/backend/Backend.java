// Stand-in for the shop's backend server (not available): its data and logic, in memory, seeded from backend/seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Users, carts, orders, payments and wallets of the shop, on top of the seed (settings, countries,
 * cities, deliveries, stores with their menus, ads, vehicles, documents, gateways, couriers).
 * Every operation takes the request fields and answers one JSON object: {"success":true,...} or
 * {"success":false,"error_code":n}. Message and error codes are numbers (see the constants).
 */
final class Backend {

    // error_code values
    static final int ERR_NOT_REGISTERED = 501;
    static final int ERR_WRONG_PASSWORD = 502;
    static final int ERR_EMAIL_REGISTERED = 503;
    static final int ERR_PHONE_REGISTERED = 504;
    static final int ERR_INVALID_REFERRAL = 505;
    static final int ERR_INVALID_OTP = 506;
    static final int ERR_NO_DELIVERY_HERE = 507;
    static final int ERR_ITEM_NOT_FOUND = 508;
    static final int ERR_CART_NOT_FOUND = 509;
    static final int ERR_ORDER_NOT_FOUND = 510;
    static final int ERR_CANNOT_CANCEL = 511;
    static final int ERR_CARD_NOT_FOUND = 512;
    static final int ERR_PAYMENT_NOT_DONE = 513;
    static final int ERR_VEHICLE_NOT_FOUND = 514;
    static final int ERR_STORE_NOT_FOUND = 515;
    static final int ERR_ALREADY_RATED = 516;
    static final int ERR_INVALID_AMOUNT = 517;
    static final int ERR_INVOICE_NOT_FOUND = 518;
    static final int ERR_REVIEW_NOT_FOUND = 519;
    static final int ERR_CANNOT_CHANGE = 530;
    static final int ERR_SESSION_EXPIRED = 999;

    // message values
    static final int MSG_LOGGED_IN = 101;
    static final int MSG_REGISTERED = 102;
    static final int MSG_PROFILE_UPDATED = 103;
    static final int MSG_OTP_SENT = 104;
    static final int MSG_PASSWORD_CHANGED = 105;
    static final int MSG_LOGGED_OUT = 106;
    static final int MSG_ORDER_CREATED = 108;
    static final int MSG_PAYMENT_PAID = 109;
    static final int MSG_FEEDBACK_SAVED = 110;
    static final int MSG_ORDER_CANCELLED = 111;
    static final int MSG_WALLET_ADDED = 112;
    static final int MSG_ORDER_UPDATED = 130;

    /** Order and delivery statuses as the app reads them. */
    static final int ORDER_PLACED = 1, STORE_ACCEPTED = 3, PREPARING = 5, ORDER_READY = 7,
            WAITING_FOR_COURIER = 9, COURIER_ACCEPTED = 11, COURIER_COMING = 13, COURIER_AT_STORE = 15,
            PICKED_UP = 17, ON_THE_WAY = 19, AT_DESTINATION = 21, COMPLETED = 25, CANCELLED_BY_USER = 101;
    private static final int[] STORE_ORDER_STEPS = {ORDER_PLACED, STORE_ACCEPTED, PREPARING, ORDER_READY,
            WAITING_FOR_COURIER, COURIER_ACCEPTED, COURIER_COMING, COURIER_AT_STORE, PICKED_UP, ON_THE_WAY,
            AT_DESTINATION, COMPLETED};

    /**
     * A request: its fields (JSON, multipart text parts or query) and file parts. The lang header
     * is not read: the answers are the same in every language, names carry all of them.
     */
    static final class Request {
        final JsonObject params = new JsonObject();
        final List<Multipart.FilePart> files = new ArrayList<>();

        String str(String key) {
            return Backend.str(params, key);
        }

        double num(String key) {
            return Backend.num(params, key);
        }

        boolean bool(String key) {
            return Backend.bool(params, key);
        }

        JsonArray array(String key) {
            return Backend.array(params, key);
        }
    }

    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Carts by owner: a user id, or a guest's cart token. */
    private final Map<String, JsonObject> carts = new HashMap<>();
    private final Map<String, JsonObject> orderPayments = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> paymentIntents = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private long idCounter = 0xa000000L;
    private int orderNumber = 1000;
    private int walletNumber = 5000;

    Backend() {
        InputStream in = Backend.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IllegalStateException("backend/seed.json is not on the classpath");
        }
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            JsonObject copy = user.getAsJsonObject().deepCopy();
            users.put(str(copy, "_id"), copy);
        }
    }

    JsonObject call(String operation, Request r) {
        switch (operation) {
            case "getAppSettingDetail": return getAppSettingDetail(r);
            case "login": return login(r);
            case "register": return register(r);
            case "updateProfile": return updateProfile(r);
            case "getOtpVerify": return getOtpVerify(r);
            case "getCheckReferral": return getCheckReferral(r);
            case "forgotPassword": return forgotPassword(r);
            case "verifyForgotPasswordOTP": return verifyForgotPasswordOtp(r);
            case "resetPassword": return resetPassword(r);
            case "logOut": return logOut(r);
            case "getDeliveryStoreList": return getDeliveryStoreList(r);
            case "getSelectedStoreList": return getSelectedStoreList(r);
            case "setFavouriteStore": return setFavouriteStore(r, true);
            case "removeAsFavouriteStore": return setFavouriteStore(r, false);
            case "getItemSpecificationlist": return getItemSpecificationList(r);
            case "addItemInCart": return addItemInCart(r);
            case "getCart": return getCart(r);
            case "clearCart": return clearCart(r);
            case "changeDeliveryAddress": return changeDeliveryAddress(r);
            case "getGoogleGeocode": return geocode(r);
            case "getGoogleDistanceMatrix": return distanceMatrix(r);
            case "getPaymentGateway": return getPaymentGateway(r);
            case "toggleWalletUse": return toggleWalletUse(r);
            case "getAddWalletAmount": return addWalletAmount(r);
            case "getStripPaymentIntentWallet": return paymentIntent(r, true);
            case "getStripPaymentIntent": return paymentIntent(r, false);
            case "payOrderPayment": return payOrderPayment(r);
            case "createOrder": return createOrder(r);
            case "getStripSetupIntent": return setupIntent(r);
            case "getAddCreditCard": return addCard(r);
            case "deleteCreditCard": return deleteCard(r);
            case "getAllCreditCards": return getCards(r);
            case "selectCreditCard": return selectCard(r);
            case "getWalletHistory": return getWalletHistory(r);
            case "getOrders": return getOrders(r, false);
            case "getOrdersHistory": return getOrders(r, true);
            case "getOrderHistoryDetail": return getOrderHistoryDetail(r);
            case "getInvoice": return getInvoice(r);
            case "setShowInvoice": return setShowInvoice(r);
            case "cancelOrder": return cancelOrder(r);
            case "getActiveOrderStatus": return getActiveOrderStatus(r);
            case "getProviderLocation": return getProviderLocation(r);
            case "updateOrder": return updateOrder(r);
            case "setFeedbackProvider": return setFeedback(r, false);
            case "setFeedbackStore": return setFeedback(r, true);
            case "checkCourierDeliveryAvailable": return checkCourierDeliveryAvailable(r);
            case "getVehiclesList": return getVehiclesList(r);
            case "getCourierOrderInvoice": return getCourierOrderInvoice(r);
            case "getStoreProductList": return getStoreProductList(r);
            case "getCartInvoice": return getCartInvoice(r);
            case "getFavouriteStoreList": return getFavouriteStoreList(r);
            case "getStoreReviewList": return getStoreReviewList(r);
            case "setLikeDislikeStoreReview": return setLikeDislikeStoreReview(r);
            case "getDocumentList": return getDocumentList(r);
            default: throw new IllegalArgumentException("no operation " + operation);
        }
    }

    // ---------------------------------------------------------------- settings and account

    private JsonObject getAppSettingDetail(Request r) {
        JsonObject answer = seed.getAsJsonObject("settings").deepCopy();
        answer.addProperty("success", true);
        return answer;
    }

    private JsonObject login(Request r) {
        JsonObject user;
        if ("social".equals(r.str("login_by"))) {
            user = findUser("social_id", r.str("social_id"));
        } else {
            String login = r.str("email").trim();
            user = login.contains("@") ? findUser("email", login) : findUser("phone", login);
            if (user != null && !r.str("password").equals(str(user, "password"))) {
                return fail(ERR_WRONG_PASSWORD);
            }
        }
        if (user == null) {
            return fail(ERR_NOT_REGISTERED);
        }
        startSession(user, r);
        return userAnswer(user, MSG_LOGGED_IN);
    }

    private JsonObject register(Request r) {
        if (!r.str("email").isEmpty() && findUser("email", r.str("email")) != null) {
            return fail(ERR_EMAIL_REGISTERED);
        }
        if (!r.str("phone").isEmpty() && findUser("phone", r.str("phone")) != null) {
            return fail(ERR_PHONE_REGISTERED);
        }
        JsonObject referrer = null;
        if (!r.str("referral_code").isEmpty()) {
            referrer = findUser("referral_code", r.str("referral_code"));
            if (referrer == null) {
                return fail(ERR_INVALID_REFERRAL);
            }
        }
        JsonObject user = new JsonObject();
        String id = newId();
        user.addProperty("_id", id);
        for (String key : new String[]{"first_name", "last_name", "email", "phone", "country_phone_code",
                "country_code", "address", "city", "password", "social_id", "login_by", "device_type"}) {
            user.addProperty(key, r.str(key));
        }
        JsonObject country = findIn("countries", "code", r.str("country_code"));
        user.addProperty("country_id", country == null ? "" : str(country, "_id"));
        user.addProperty("is_email_verified", r.bool("is_email_verified"));
        user.addProperty("is_phone_number_verified", r.bool("is_phone_number_verified"));
        user.addProperty("image_url", saveImage(r, id));
        user.addProperty("referral_code", referralCode(r.str("first_name")));
        user.addProperty("wallet", 0.0);
        user.addProperty("wallet_currency_code", r.str("currency").isEmpty() ? "USD" : r.str("currency"));
        user.addProperty("is_use_wallet", false);
        user.addProperty("is_approved", true);
        user.addProperty("created_at", isoNow());
        user.add("favourite_stores", new JsonArray());
        user.add("cards", new JsonArray());
        user.add("wallet_history", new JsonArray());
        users.put(id, user);
        if (referrer != null) {
            JsonObject settings = seed.getAsJsonObject("settings");
            double bonus = num(settings, "referral_bonus_to_user");
            double friendBonus = num(settings, "referral_bonus_to_user_friend");
            addToWallet(referrer, friendBonus, 3, "Referral bonus for inviting " + r.str("first_name"));
            addToWallet(user, bonus, 3, "Referral bonus");
            user.addProperty("referred_by", str(referrer, "_id"));
        }
        startSession(user, r);
        return userAnswer(user, MSG_REGISTERED);
    }

    private JsonObject updateProfile(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        if (!"social".equals(r.str("login_by")) && !r.str("old_password").equals(str(user, "password"))) {
            return fail(ERR_WRONG_PASSWORD);
        }
        JsonObject sameEmail = findUser("email", r.str("email"));
        if (!r.str("email").isEmpty() && sameEmail != null && sameEmail != user) {
            return fail(ERR_EMAIL_REGISTERED);
        }
        JsonObject samePhone = findUser("phone", r.str("phone"));
        if (!r.str("phone").isEmpty() && samePhone != null && samePhone != user) {
            return fail(ERR_PHONE_REGISTERED);
        }
        for (String key : new String[]{"first_name", "last_name", "email", "phone", "address",
                "country_phone_code", "country_code"}) {
            if (r.params.has(key)) {
                user.addProperty(key, r.str(key));
            }
        }
        if (r.params.has("is_email_verified")) {
            user.addProperty("is_email_verified", r.bool("is_email_verified"));
        }
        if (r.params.has("is_phone_number_verified")) {
            user.addProperty("is_phone_number_verified", r.bool("is_phone_number_verified"));
        }
        if (!r.str("new_password").isEmpty()) {
            user.addProperty("password", r.str("new_password"));
        }
        if (!r.files.isEmpty()) {
            user.addProperty("image_url", saveImage(r, str(user, "_id")));
        }
        return userAnswer(user, MSG_PROFILE_UPDATED);
    }

    /** Sends (returns, as the app compares them itself) an e-mail and/or an SMS code. */
    private JsonObject getOtpVerify(Request r) {
        // the profile screen sends its own user as "id": its e-mail and phone are no conflict
        JsonObject self = users.get(r.str("id").isEmpty() ? r.str("user_id") : r.str("id"));
        JsonObject sameEmail = findUser("email", r.str("email"));
        if (!r.str("email").isEmpty() && sameEmail != null && sameEmail != self) {
            return fail(ERR_EMAIL_REGISTERED);
        }
        JsonObject samePhone = findUser("phone", r.str("phone"));
        if (!r.str("phone").isEmpty() && samePhone != null && samePhone != self) {
            return fail(ERR_PHONE_REGISTERED);
        }
        JsonObject answer = ok();
        answer.addProperty("otp_for_email", r.str("email").isEmpty() ? "" : newOtp(r.str("email")));
        answer.addProperty("otp_for_sms", r.str("phone").isEmpty() ? "" : newOtp(r.str("phone")));
        return answer;
    }

    private JsonObject getCheckReferral(Request r) {
        JsonObject referrer = findUser("referral_code", r.str("referral_code"));
        if (referrer == null || (!r.str("country_code").isEmpty()
                && !r.str("country_code").equalsIgnoreCase(str(referrer, "country_code")))) {
            return fail(ERR_INVALID_REFERRAL);
        }
        return ok();
    }

    private JsonObject forgotPassword(Request r) {
        String login = r.str("phone").isEmpty() ? r.str("email") : r.str("phone");
        if (findUser(login.contains("@") ? "email" : "phone", login) == null) {
            return fail(ERR_NOT_REGISTERED);
        }
        newOtp(login);
        JsonObject answer = ok();
        answer.addProperty("message", MSG_OTP_SENT);
        return answer;
    }

    private JsonObject verifyForgotPasswordOtp(Request r) {
        String login = r.str("phone").isEmpty() ? r.str("email") : r.str("phone");
        JsonObject user = findUser(login.contains("@") ? "email" : "phone", login);
        if (user == null) {
            return fail(ERR_NOT_REGISTERED);
        }
        if (!r.str("otp").equals(otps.get(login))) {
            return fail(ERR_INVALID_OTP);
        }
        otps.remove(login);
        user.addProperty("server_token", newToken());
        JsonObject answer = ok();
        answer.addProperty("id", str(user, "_id"));
        answer.addProperty("server_token", str(user, "server_token"));
        return answer;
    }

    private JsonObject resetPassword(Request r) {
        JsonObject user = users.get(r.str("id"));
        if (user == null || !r.str("server_token").equals(str(user, "server_token"))) {
            return fail(ERR_SESSION_EXPIRED);
        }
        user.addProperty("password", r.str("password"));
        JsonObject answer = ok();
        answer.addProperty("message", MSG_PASSWORD_CHANGED);
        return answer;
    }

    private JsonObject logOut(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        user.addProperty("server_token", "");
        JsonObject answer = ok();
        answer.addProperty("message", MSG_LOGGED_OUT);
        return answer;
    }

    private void startSession(JsonObject user, Request r) {
        user.addProperty("server_token", newToken());
        user.addProperty("device_token", r.str("device_token"));
        user.addProperty("app_version", r.str("app_version"));
        // a guest cart follows the user who logs in
        String token = r.str("cart_unique_token");
        if (!token.isEmpty() && carts.containsKey(token) && !carts.containsKey(str(user, "_id"))) {
            JsonObject cart = carts.remove(token);
            cart.addProperty("user_id", str(user, "_id"));
            carts.put(str(user, "_id"), cart);
        }
    }

    private JsonObject userAnswer(JsonObject user, int message) {
        JsonObject answer = ok();
        answer.addProperty("message", message);
        answer.add("user", publicUser(user));
        return answer;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("cards");
        copy.remove("wallet_history");
        return copy;
    }

    // ---------------------------------------------------------------- deliveries, stores, cart

    /**
     * The city that serves a point (within its radius), as the app's location screen asks; by the
     * city name only when no coordinates come.
     */
    private JsonObject getDeliveryStoreList(Request r) {
        JsonObject city = cityAt(r.num("latitude"), r.num("longitude"));
        if (city == null && r.num("latitude") == 0 && r.num("longitude") == 0) {
            city = findIn("cities", "city_name", r.str("city1"));
        }
        if (city == null) {
            return fail(ERR_NO_DELIVERY_HERE);
        }
        JsonObject answer = ok();
        answer.addProperty("city_id", str(city, "_id"));
        answer.addProperty("country_id", str(city, "country_id"));
        answer.addProperty("currency", str(city, "currency_sign"));
        answer.addProperty("currency_code", str(city, "currency_code"));
        answer.addProperty("is_allow_contactless_delivery", bool(city, "is_allow_contactless_delivery"));
        answer.addProperty("timezone", str(city, "timezone"));
        answer.addProperty("server_time", isoNow());
        answer.addProperty("is_distance_unit_mile", bool(city, "is_distance_unit_mile"));
        JsonArray deliveries = new JsonArray();
        for (JsonElement delivery : seed.getAsJsonArray("deliveries")) {
            if (contains(array(city, "deliveries"), str(delivery.getAsJsonObject(), "_id"))) {
                deliveries.add(delivery.deepCopy());
            }
        }
        answer.add("deliveries", deliveries);
        answer.add("ads", adsOf(str(city, "_id"), null));
        JsonObject user = users.get(r.str("user_id"));
        answer.add("favourite_stores", user == null ? new JsonArray() : array(user, "favourite_stores").deepCopy());
        return answer;
    }

    private JsonObject getSelectedStoreList(Request r) {
        JsonArray stores = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("stores")) {
            JsonObject store = element.getAsJsonObject();
            if (str(store, "city_id").equals(r.str("city_id"))
                    && str(store, "store_delivery_id").equals(r.str("store_delivery_id"))) {
                stores.add(publicStore(store));
            }
        }
        JsonObject answer = ok();
        answer.add("stores", stores);
        answer.addProperty("server_time", isoNow());
        answer.add("ads", adsOf(r.str("city_id"), r.str("store_delivery_id")));
        return answer;
    }

    private JsonObject setFavouriteStore(Request r, boolean add) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonArray favourites = array(user, "favourite_stores");
        JsonElement ids = r.params.get("store_id");
        JsonArray storeIds = new JsonArray();
        if (ids != null && ids.isJsonArray()) {
            storeIds = ids.getAsJsonArray();
        } else if (ids != null) {
            storeIds.add(ids.getAsString());
        }
        for (JsonElement id : storeIds) {
            if (add && findStore(id.getAsString()) == null) {
                return fail(ERR_STORE_NOT_FOUND);
            }
            favourites.remove(id);
            if (add) {
                favourites.add(id.getAsString());
            }
        }
        user.add("favourite_stores", favourites);
        JsonObject answer = ok();
        answer.add("favourite_stores", favourites.deepCopy());
        return answer;
    }

    private JsonObject getItemSpecificationList(Request r) {
        JsonObject item = findItem(r.str("item_id"));
        if (item == null) {
            return fail(ERR_ITEM_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.add("specifications", array(item, "specifications").deepCopy());
        return answer;
    }

    private JsonObject getStoreProductList(Request r) {
        JsonObject store = findStore(r.str("store_id"));
        if (store == null) {
            return fail(ERR_STORE_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.add("store", publicStore(store));
        JsonArray products = array(store, "products");
        answer.add("products", products.deepCopy());
        // One product group (category) per menu section, pictured by its first item's image.
        JsonArray groups = new JsonArray();
        for (JsonElement element : products) {
            JsonObject product = element.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.addProperty("name", str(product.getAsJsonObject("product_detail"), "name"));
            String image = "";
            for (JsonElement item : array(product, "items")) {
                JsonArray images = array(item.getAsJsonObject(), "image_url");
                if (images.size() > 0) {
                    image = images.get(0).getAsString();
                    break;
                }
            }
            group.addProperty("image_url", image);
            groups.add(group);
        }
        answer.add("product_groups", groups);
        answer.addProperty("server_time", isoNow());
        return answer;
    }

    /**
     * The app sends its whole cart each time (every product group with its lines); the server
     * keeps it, priced from its own menu.
     */
    private JsonObject addItemInCart(Request r) {
        String owner = cartOwner(r);
        if (owner.isEmpty()) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonObject old = carts.get(owner);
        JsonObject cart = new JsonObject();
        cart.addProperty("_id", old == null ? newId() : str(old, "_id"));
        cart.addProperty("user_id", r.str("user_id"));
        cart.addProperty("cart_unique_token", users.containsKey(owner) ? "" : owner);
        int deliveryType = r.num("delivery_type") == 2 ? 2 : 1;
        cart.addProperty("delivery_type", deliveryType);
        JsonObject store = findStore(r.str("store_id"));
        if (deliveryType != 2 && store == null) {
            return fail(ERR_STORE_NOT_FOUND);
        }
        String cityId = store != null ? str(store, "city_id") : r.str("city_id");
        JsonObject city = findIn("cities", "_id", cityId);
        cart.addProperty("store_id", store == null ? "" : str(store, "_id"));
        cart.addProperty("city_id", cityId);
        cart.addProperty("country_id", city == null ? r.str("country_id") : str(city, "country_id"));
        cart.addProperty("currency", city == null ? "" : str(city, "currency_sign"));
        cart.add("pickup_addresses", r.array("pickup_addresses").deepCopy());
        cart.add("destination_addresses", r.array("destination_addresses").deepCopy());
        JsonArray products = r.array(cartProductsKey(r)).deepCopy();
        double total = 0;
        double tax = 0;
        for (JsonElement product : products) {
            if (!priceProduct(product.getAsJsonObject(), store)) {
                return fail(ERR_ITEM_NOT_FOUND);
            }
            total += num(product.getAsJsonObject(), "total_product_item_price");
            tax += num(product.getAsJsonObject(), "total_item_tax");
        }
        cart.add("order_details", products);
        cart.addProperty("total_cart_price", round(total));
        cart.addProperty("total_item_tax", round(tax));
        carts.put(owner, cart);
        JsonObject answer = ok();
        // shown as it is by the app (a toast), unlike the other messages
        answer.addProperty("message", "Added to cart");
        answer.addProperty("cart_id", str(cart, "_id"));
        answer.addProperty("city_id", cityId);
        return answer;
    }

    /** The list of product groups comes under "order_details" (or "products"). */
    private static String cartProductsKey(Request r) {
        return r.params.has("order_details") ? "order_details" : "products";
    }

    /** Prices one product group's lines from the menu; false when an item is unknown. */
    private boolean priceProduct(JsonObject product, JsonObject store) {
        double groupTotal = 0;
        double groupTax = 0;
        for (JsonElement element : array(product, "items")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject item = findItem(str(line, "item_id"));
            if (item == null) {
                return false;
            }
            double quantity = Math.max(1, num(line, "quantity"));
            double itemPrice = num(item, "price");
            double specificationPrice = 0;
            for (JsonElement group : array(line, "specifications")) {
                JsonObject chosenGroup = group.getAsJsonObject();
                JsonObject menuGroup = byUniqueId(array(item, "specifications"), chosenGroup);
                double groupPrice = 0;
                for (JsonElement chosen : array(chosenGroup, "list")) {
                    JsonObject menuChoice = menuGroup == null ? null
                            : byUniqueId(array(menuGroup, "list"), chosen.getAsJsonObject());
                    groupPrice += num(menuChoice != null ? menuChoice : chosen.getAsJsonObject(), "price");
                }
                chosenGroup.addProperty("price", round(groupPrice));
                specificationPrice += groupPrice;
            }
            double taxRate = store != null && !bool(store, "is_use_item_tax") ? num(store, "tax") : num(item, "tax");
            double unitPrice = itemPrice + specificationPrice;
            line.addProperty("item_name", str(line, "item_name").isEmpty() ? str(item, "name") : str(line, "item_name"));
            line.addProperty("item_price", round(itemPrice));
            line.addProperty("total_specification_price", round(specificationPrice));
            line.addProperty("total_item_and_specification_price", round(unitPrice * quantity));
            line.addProperty("total_price", round(unitPrice * quantity));
            line.addProperty("tax", taxRate);
            line.addProperty("item_tax", round(itemPrice * taxRate / 100));
            line.addProperty("total_specification_tax", round(specificationPrice * taxRate / 100));
            line.addProperty("total_tax", round(unitPrice * taxRate / 100));
            line.addProperty("total_item_tax", round(unitPrice * taxRate / 100 * quantity));
            groupTotal += unitPrice * quantity;
            groupTax += unitPrice * taxRate / 100 * quantity;
        }
        product.addProperty("total_product_item_price", round(groupTotal));
        product.addProperty("total_item_tax", round(groupTax));
        return true;
    }

    private JsonObject getCart(Request r) {
        JsonObject cart = carts.get(cartOwner(r));
        if (cart == null) {
            return fail(ERR_CART_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.addProperty("cart_id", str(cart, "_id"));
        answer.addProperty("city_id", str(cart, "city_id"));
        answer.addProperty("store_id", str(cart, "store_id"));
        answer.addProperty("currency", str(cart, "currency"));
        answer.addProperty("delivery_type", (int) num(cart, "delivery_type"));
        answer.addProperty("total_cart_price", num(cart, "total_cart_price"));
        answer.addProperty("total_item_tax", num(cart, "total_item_tax"));
        answer.add("pickup_addresses", array(cart, "pickup_addresses").deepCopy());
        answer.add("destination_addresses", array(cart, "destination_addresses").deepCopy());
        answer.add("order_details", array(cart, "order_details").deepCopy());
        JsonObject store = findStore(str(cart, "store_id"));
        if (store != null) {
            answer.add("store", publicStore(store));
        }
        return answer;
    }

    private JsonObject clearCart(Request r) {
        String owner = cartOwner(r);
        JsonObject cart = carts.get(owner);
        if (cart != null && !r.str("cart_id").isEmpty() && !r.str("cart_id").equals(str(cart, "_id"))) {
            return fail(ERR_CART_NOT_FOUND);
        }
        carts.remove(owner);
        return ok();
    }

    private JsonObject changeDeliveryAddress(Request r) {
        JsonObject cart = cartById(r.str("cart_id"));
        if (cart == null) {
            return fail(ERR_CART_NOT_FOUND);
        }
        JsonArray destinations = r.array("destination_addresses");
        JsonObject city = findIn("cities", "_id", str(cart, "city_id"));
        if (destinations.size() > 0 && city != null) {
            JsonArray location = array(destinations.get(0).getAsJsonObject(), "location");
            if (location.size() < 2 || !servesPoint(city, location.get(0).getAsDouble(), location.get(1).getAsDouble())) {
                return fail(ERR_NO_DELIVERY_HERE);
            }
        }
        cart.add("destination_addresses", destinations.deepCopy());
        return ok();
    }

    // ---------------------------------------------------------------- Google web services

    /**
     * Reverse ("latlng"): the nearest street of the nearest city in the seed. Forward
     * ("address"): the street or city whose name the address holds. Google's JSON shape.
     */
    private JsonObject geocode(Request r) {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        // Google's reverse geocoding answers from its own map data. Here only seeded cities count:
        // a point more than 50 km from every city centre gives ZERO_RESULTS. The house number, 1
        // to 200, is computed from the coordinates rather than looked up.
        if (!r.str("latlng").isEmpty()) {
            String[] parts = r.str("latlng").split(",");
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            JsonObject city = nearestCity(lat, lng);
            if (city != null && distanceKm(lat, lng, center(city)[0], center(city)[1]) <= 50) {
                JsonObject street = nearestStreet(city, lat, lng);
                int number = 1 + (int) (Math.abs(lat * 1e5 + lng * 1e5) % 200);
                results.add(geocodeResult(city, street, String.valueOf(number), lat, lng));
            }
        } else {
            String address = r.str("address").toLowerCase(Locale.ROOT);
            for (JsonElement element : seed.getAsJsonArray("cities")) {
                JsonObject city = element.getAsJsonObject();
                for (JsonElement s : array(city, "streets")) {
                    JsonObject street = s.getAsJsonObject();
                    if (address.contains(str(street, "name").toLowerCase(Locale.ROOT))) {
                        JsonArray at = array(street, "location");
                        results.add(geocodeResult(city, street, "", at.get(0).getAsDouble(), at.get(1).getAsDouble()));
                    }
                }
            }
            if (results.size() == 0) {
                for (JsonElement element : seed.getAsJsonArray("cities")) {
                    JsonObject city = element.getAsJsonObject();
                    if (address.contains(str(city, "city_name").toLowerCase(Locale.ROOT))) {
                        results.add(geocodeResult(city, null, "", center(city)[0], center(city)[1]));
                    }
                }
            }
        }
        answer.add("results", results);
        answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    private static JsonObject geocodeResult(JsonObject city, JsonObject street, String number, double lat, double lng) {
        JsonArray components = new JsonArray();
        StringBuilder formatted = new StringBuilder();
        if (street != null) {
            if (!number.isEmpty()) {
                components.add(component(number, number, "street_number"));
                formatted.append(number).append(' ');
            }
            components.add(component(str(street, "name"), str(street, "name"), "route"));
            formatted.append(str(street, "name")).append(", ");
        }
        components.add(component(str(city, "city_name"), str(city, "city_code"), "locality", "political"));
        components.add(component(str(city, "county"), str(city, "county"), "administrative_area_level_2", "political"));
        components.add(component(str(city, "state"), str(city, "state_code"), "administrative_area_level_1", "political"));
        components.add(component(str(city, "country"), str(city, "country_code"), "country", "political"));
        components.add(component(str(city, "postal_code"), str(city, "postal_code"), "postal_code"));
        formatted.append(str(city, "city_name")).append(", ").append(str(city, "state_code")).append(' ')
                .append(str(city, "postal_code")).append(", ").append(str(city, "country"));
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.addProperty("formatted_address", formatted.toString());
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        geometry.addProperty("location_type", street == null ? "APPROXIMATE" : "RANGE_INTERPOLATED");
        result.add("geometry", geometry);
        JsonArray types = new JsonArray();
        types.add(street == null ? "locality" : "street_address");
        result.add("types", types);
        return result;
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", longName);
        component.addProperty("short_name", shortName);
        JsonArray typeList = new JsonArray();
        for (String type : types) {
            typeList.add(type);
        }
        component.add("types", typeList);
        return component;
    }

    /**
     * Straight-line distance between each origin and destination ("lat,lng" joined by '|'), in
     * metres, and the time at the city's average speed, in seconds. Google's JSON shape.
     */
    private JsonObject distanceMatrix(Request r) {
        String[] origins = r.str("origins").split("\\|");
        String[] destinations = r.str("destinations").split("\\|");
        JsonObject answer = new JsonObject();
        JsonArray originNames = new JsonArray();
        JsonArray destinationNames = new JsonArray();
        JsonArray rows = new JsonArray();
        for (String origin : origins) {
            double[] from = parseLatLng(origin);
            originNames.add(placeName(from));
            JsonArray elements = new JsonArray();
            for (String destination : destinations) {
                double[] to = parseLatLng(destination);
                JsonObject element = new JsonObject();
                // Google's Distance Matrix also accepts addresses and place names. Here anything
                // not in "lat,lng" form gets NOT_FOUND, and the top-level status stays OK even
                // then.
                if (from == null || to == null) {
                    element.addProperty("status", "NOT_FOUND");
                } else {
                    double km = distanceKm(from[0], from[1], to[0], to[1]);
                    JsonObject city = nearestCity(from[0], from[1]);
                    double speed = city == null ? 30 : num(city, "average_speed_kmh");
                    long seconds = Math.round(km / speed * 3600);
                    JsonObject distance = new JsonObject();
                    distance.addProperty("text", String.format(Locale.US, "%.1f km", km));
                    distance.addProperty("value", Math.round(km * 1000));
                    JsonObject duration = new JsonObject();
                    duration.addProperty("text", Math.max(1, Math.round(seconds / 60.0)) + " mins");
                    duration.addProperty("value", seconds);
                    element.add("distance", distance);
                    element.add("duration", duration);
                    element.addProperty("status", "OK");
                }
                elements.add(element);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        for (String destination : destinations) {
            destinationNames.add(placeName(parseLatLng(destination)));
        }
        answer.add("origin_addresses", originNames);
        answer.add("destination_addresses", destinationNames);
        answer.add("rows", rows);
        answer.addProperty("status", "OK");
        return answer;
    }

    private String placeName(double[] point) {
        if (point == null) {
            return "";
        }
        JsonObject city = nearestCity(point[0], point[1]);
        if (city == null) {
            return "";
        }
        JsonObject street = nearestStreet(city, point[0], point[1]);
        return (street == null ? "" : str(street, "name") + ", ") + str(city, "city_name") + ", " + str(city, "country");
    }

    // ---------------------------------------------------------------- payment, wallet, cards

    private JsonObject getPaymentGateway(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonObject city = findIn("cities", "_id", r.str("city_id"));
        if (city == null) {
            city = cityAt(r.num("latitude"), r.num("longitude"));
        }
        JsonObject answer = ok();
        answer.addProperty("is_use_wallet", bool(user, "is_use_wallet"));
        answer.addProperty("wallet", round(num(user, "wallet")));
        answer.addProperty("wallet_currency_code", str(user, "wallet_currency_code"));
        answer.addProperty("is_cash_payment_mode", city == null || bool(city, "is_cash_payment_mode"));
        answer.add("payment_gateway", seed.getAsJsonArray("payment_gateways").deepCopy());
        return answer;
    }

    private JsonObject toggleWalletUse(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        user.addProperty("is_use_wallet", r.bool("is_use_wallet"));
        JsonObject answer = ok();
        answer.addProperty("is_use_wallet", bool(user, "is_use_wallet"));
        return answer;
    }

    private JsonObject setupIntent(Request r) {
        JsonObject intent = newIntent("seti", 0, "", "card_setup");
        JsonObject answer = ok();
        answer.addProperty("client_secret", str(intent, "client_secret"));
        answer.addProperty("payment_method", "");
        return answer;
    }

    private JsonObject addCard(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonArray cards = array(user, "cards");
        JsonObject card = new JsonObject();
        card.addProperty("_id", newId());
        card.addProperty("last_four", r.str("last_four"));
        card.addProperty("card_type", r.str("card_type"));
        card.addProperty("name", r.str("name"));
        card.addProperty("payment_method", r.str("payment_method"));
        card.addProperty("payment_id", r.str("payment_id"));
        card.addProperty("is_default", cards.size() == 0);
        cards.add(card);
        user.add("cards", cards);
        JsonObject answer = ok();
        answer.add("card", card.deepCopy());
        return answer;
    }

    private JsonObject getCards(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonObject answer = ok();
        answer.add("cards", array(user, "cards").deepCopy());
        return answer;
    }

    private JsonObject selectCard(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonObject selected = null;
        for (JsonElement element : array(user, "cards")) {
            JsonObject card = element.getAsJsonObject();
            boolean match = str(card, "_id").equals(r.str("card_id"));
            card.addProperty("is_default", match);
            if (match) {
                selected = card;
            }
        }
        if (selected == null) {
            return fail(ERR_CARD_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.add("card", selected.deepCopy());
        return answer;
    }

    private JsonObject deleteCard(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonArray cards = array(user, "cards");
        for (int i = 0; i < cards.size(); i++) {
            if (str(cards.get(i).getAsJsonObject(), "_id").equals(r.str("card_id"))) {
                cards.remove(i);
                return ok();
            }
        }
        return fail(ERR_CARD_NOT_FOUND);
    }

    /** A card payment intent for a wallet top-up ("amount") or for an order's card part. */
    private JsonObject paymentIntent(Request r, boolean wallet) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonObject card = defaultCard(user);
        if (card == null) {
            return fail(ERR_CARD_NOT_FOUND);
        }
        double amount;
        String purpose;
        if (wallet) {
            amount = r.num("amount");
            purpose = "wallet";
        } else {
            JsonObject payment = orderPayment(r, user);
            if (payment == null) {
                return fail(ERR_INVOICE_NOT_FOUND);
            }
            amount = num(payment, "total") - walletPart(user, payment);
            purpose = "order:" + str(payment, "_id");
        }
        if (amount <= 0) {
            return fail(ERR_INVALID_AMOUNT);
        }
        JsonObject intent = newIntent("pi", amount, str(user, "_id"), purpose);
        JsonObject answer = ok();
        answer.addProperty("client_secret", str(intent, "client_secret"));
        answer.addProperty("payment_method", str(card, "payment_method"));
        return answer;
    }

    /** Credits the wallet with a top-up whose payment intent this server issued. */
    private JsonObject addWalletAmount(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonObject intent = paymentIntents.get(r.str("payment_intent_id"));
        if (intent == null || bool(intent, "used") || !"wallet".equals(str(intent, "purpose"))
                || !str(intent, "user_id").equals(str(user, "_id"))) {
            return fail(ERR_PAYMENT_NOT_DONE);
        }
        intent.addProperty("used", true);
        double amount = num(intent, "amount");
        addToWallet(user, amount, 2, "Added by card ending " + r.str("last_four"));
        JsonObject answer = ok();
        answer.addProperty("message", MSG_WALLET_ADDED);
        answer.addProperty("wallet", round(num(user, "wallet")));
        answer.addProperty("wallet_currency_code", str(user, "wallet_currency_code"));
        return answer;
    }

    /**
     * Settles how an invoice is paid: the wallet part (when the user uses the wallet), then cash
     * or card for the rest. Cash, or a wallet that covers all, is paid at once; a card part gets a
     * payment intent to confirm first.
     */
    private JsonObject payOrderPayment(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonObject payment = orderPayment(r, user);
        if (payment == null) {
            return fail(ERR_INVOICE_NOT_FOUND);
        }
        boolean cash = r.bool("is_payment_mode_cash");
        double total = num(payment, "total");
        double walletPart = walletPart(user, payment);
        double rest = round(total - walletPart);
        payment.addProperty("is_payment_mode_cash", cash);
        payment.addProperty("payment_id", r.str("payment_id"));
        payment.addProperty("wallet_payment", walletPart);
        payment.addProperty("cash_payment", cash ? rest : 0);
        payment.addProperty("card_payment", cash ? 0 : rest);
        JsonObject answer = ok();
        if (cash || rest <= 0) {
            payment.addProperty("is_payment_paid", true);
            answer.addProperty("is_payment_paid", true);
            answer.addProperty("message", MSG_PAYMENT_PAID);
            return answer;
        }
        JsonObject card = defaultCard(user);
        if (card == null) {
            return fail(ERR_CARD_NOT_FOUND);
        }
        JsonObject intent = newIntent("pi", rest, str(user, "_id"), "order:" + str(payment, "_id"));
        answer.addProperty("is_payment_paid", false);
        answer.addProperty("client_secret", str(intent, "client_secret"));
        answer.addProperty("payment_method", str(card, "payment_method"));
        return answer;
    }

    /** The invoice named by order_payment_id, else the last invoice made for the user's cart. */
    private JsonObject orderPayment(Request r, JsonObject user) {
        if (!r.str("order_payment_id").isEmpty()) {
            return orderPayments.get(r.str("order_payment_id"));
        }
        JsonObject cart = carts.get(str(user, "_id"));
        return cart == null ? null : orderPayments.get(str(cart, "order_payment_id"));
    }

    private double walletPart(JsonObject user, JsonObject payment) {
        return bool(user, "is_use_wallet") ? round(Math.min(Math.max(0, num(user, "wallet")), num(payment, "total"))) : 0;
    }

    private JsonObject getWalletHistory(Request r) {
        JsonObject user = users.get(r.str("id").isEmpty() ? r.str("user_id") : r.str("id"));
        if (user == null || !r.str("server_token").equals(str(user, "server_token"))) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonArray history = new JsonArray();
        JsonArray all = array(user, "wallet_history");
        for (int i = all.size() - 1; i >= 0; i--) {
            history.add(all.get(i).deepCopy());
        }
        JsonObject answer = ok();
        answer.add("wallet_history", history);
        return answer;
    }

    /**
     * wallet_status 1 adds, 2 deducts; commentId picks the app's text (2 added by card, 3 referral,
     * 4 order charged, 5 order refund).
     */
    private void addToWallet(JsonObject user, double amount, int commentId, String description) {
        if (amount == 0) {
            return;
        }
        double total = round(num(user, "wallet") + amount);
        user.addProperty("wallet", total);
        JsonObject entry = new JsonObject();
        entry.addProperty("_id", newId());
        entry.addProperty("unique_id", ++walletNumber);
        entry.addProperty("created_at", isoNow());
        entry.addProperty("wallet_comment_id", commentId);
        entry.addProperty("wallet_status", amount > 0 ? 1 : 2);
        entry.addProperty("wallet_description", description);
        entry.addProperty("current_rate", 1);
        entry.addProperty("from_currency_code", str(user, "wallet_currency_code"));
        entry.addProperty("to_currency_code", str(user, "wallet_currency_code"));
        entry.addProperty("added_wallet", round(Math.abs(amount)));
        entry.addProperty("wallet_amount", round(Math.abs(amount)));
        entry.addProperty("total_wallet_amount", total);
        JsonArray history = array(user, "wallet_history");
        history.add(entry);
        user.add("wallet_history", history);
    }

    // ---------------------------------------------------------------- invoices and orders

    /** Store order invoice: the cart lines, the store's tax and the city's delivery fee. */
    private JsonObject getCartInvoice(Request r) {
        JsonObject cart = r.str("cart_id").isEmpty() ? carts.get(cartOwner(r)) : cartById(r.str("cart_id"));
        if (cart == null || array(cart, "order_details").size() == 0) {
            return fail(ERR_CART_NOT_FOUND);
        }
        JsonObject store = findStore(str(cart, "store_id"));
        JsonObject city = findIn("cities", "_id", str(cart, "city_id"));
        if (store == null || city == null) {
            return fail(ERR_STORE_NOT_FOUND);
        }
        double[] from = latLng(array(store, "location"));
        double[] to = firstLocation(array(cart, "destination_addresses"));
        boolean pickUp = r.bool("is_user_pick_up_order");
        double km = to == null || pickUp ? 0 : distanceKm(from[0], from[1], to[0], to[1]);
        double distance = bool(city, "is_distance_unit_mile") ? km * 0.621371 : km;
        double items = num(cart, "total_cart_price");
        double tax = num(cart, "total_item_tax");
        double baseDistance = num(city, "base_price_distance");
        double deliveryFee = pickUp ? 0 : num(city, "base_price")
                + Math.max(0, distance - baseDistance) * num(city, "price_per_unit_distance");
        boolean storePays = !pickUp && items >= num(city, "free_delivery_above") && num(city, "free_delivery_above") > 0;
        JsonObject payment = newPayment(cart, city);
        payment.addProperty("total_item_count", itemCount(cart));
        payment.addProperty("total_cart_price", round(items));
        payment.addProperty("total_store_tax_price", round(tax));
        payment.addProperty("total_order_price", round(items + tax));
        payment.addProperty("total_base_price", pickUp ? 0 : num(city, "base_price"));
        payment.addProperty("base_price_distance", baseDistance);
        payment.addProperty("price_per_unit_distance", num(city, "price_per_unit_distance"));
        payment.addProperty("total_distance_price", round(pickUp ? 0 : deliveryFee - num(city, "base_price")));
        payment.addProperty("total_delivery_price", round(storePays ? 0 : deliveryFee));
        payment.addProperty("is_store_pay_delivery_fees", storePays);
        payment.addProperty("is_user_pick_up_order", pickUp);
        payment.addProperty("total_distance", round(distance));
        payment.addProperty("total_time", Math.round(num(store, "delivery_time") + km / num(city, "average_speed_kmh") * 60));
        payment.addProperty("total", round(items + tax + (storePays ? 0 : deliveryFee)));
        return invoiceAnswer(payment, str(cart, "currency"));
    }

    /**
     * Courier invoice from the vehicle's rates: total_distance in km and total_time in minutes,
     * as the app reads them from the distance matrix (the units the order payment keeps).
     */
    private JsonObject getCourierOrderInvoice(Request r) {
        JsonObject cart = cartById(r.str("cart_id"));
        if (cart == null) {
            cart = carts.get(cartOwner(r));
        }
        if (cart == null) {
            return fail(ERR_CART_NOT_FOUND);
        }
        JsonObject vehicle = findIn("vehicles", "_id", r.str("vehicle_id"));
        if (vehicle == null) {
            return fail(ERR_VEHICLE_NOT_FOUND);
        }
        JsonObject city = findIn("cities", "_id", r.str("city_id").isEmpty() ? str(cart, "city_id") : r.str("city_id"));
        boolean mile = city != null && bool(city, "is_distance_unit_mile");
        double distance = r.num("total_distance") * (mile ? 0.621371 : 1);
        double minutes = r.num("total_time");
        double base = num(vehicle, "base_price");
        double baseDistance = num(vehicle, "base_price_distance");
        double distancePrice = Math.max(0, distance - baseDistance) * num(vehicle, "price_per_unit_distance");
        double timePrice = minutes * num(vehicle, "price_per_unit_time");
        double service = base + distancePrice + timePrice;
        double tax = service * num(vehicle, "tax") / 100;
        double total = service + tax;
        boolean minFare = total < num(vehicle, "min_fare");
        JsonObject payment = newPayment(cart, city);
        payment.addProperty("vehicle_id", str(vehicle, "_id"));
        payment.addProperty("total_base_price", base);
        payment.addProperty("base_price_distance", baseDistance);
        payment.addProperty("price_per_unit_distance", num(vehicle, "price_per_unit_distance"));
        payment.addProperty("price_per_unit_time", num(vehicle, "price_per_unit_time"));
        payment.addProperty("total_distance_price", round(distancePrice));
        payment.addProperty("total_time_price", round(timePrice));
        payment.addProperty("total_service_price", round(service));
        payment.addProperty("service_tax", num(vehicle, "tax"));
        payment.addProperty("total_admin_tax_price", round(tax));
        payment.addProperty("total_delivery_price", round(minFare ? num(vehicle, "min_fare") : total));
        payment.addProperty("is_min_fare_applied", minFare);
        payment.addProperty("min_fare", num(vehicle, "min_fare"));
        payment.addProperty("total_distance", round(distance));
        payment.addProperty("total_time", Math.round(minutes));
        payment.addProperty("total", round(minFare ? num(vehicle, "min_fare") : total));
        cart.addProperty("vehicle_id", str(vehicle, "_id"));
        return invoiceAnswer(payment, str(cart, "currency"));
    }

    private JsonObject newPayment(JsonObject cart, JsonObject city) {
        JsonObject payment = new JsonObject();
        payment.addProperty("_id", newId());
        payment.addProperty("cart_id", str(cart, "_id"));
        payment.addProperty("is_distance_unit_mile", city != null && bool(city, "is_distance_unit_mile"));
        payment.addProperty("is_payment_mode_cash", false);
        payment.addProperty("is_payment_paid", false);
        payment.addProperty("is_store_pay_delivery_fees", false);
        payment.addProperty("is_user_pick_up_order", false);
        payment.addProperty("is_min_fare_applied", false);
        payment.addProperty("is_promo_for_delivery_service", false);
        payment.addProperty("promo_payment", 0);
        payment.addProperty("wallet_payment", 0);
        payment.addProperty("cash_payment", 0);
        payment.addProperty("card_payment", 0);
        orderPayments.put(str(payment, "_id"), payment);
        cart.addProperty("order_payment_id", str(payment, "_id"));
        return payment;
    }

    private static JsonObject invoiceAnswer(JsonObject payment, String currency) {
        JsonObject answer = ok();
        answer.add("order_payment", payment.deepCopy());
        answer.addProperty("order_payment_id", str(payment, "_id"));
        answer.addProperty("currency", currency);
        return answer;
    }

    /**
     * Makes an order from the cart the invoice was made for: the card part must have been paid
     * through an intent this server issued; the wallet part is charged now; the cart is emptied.
     */
    private JsonObject createOrder(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonObject cart = carts.get(str(user, "_id"));
        if (cart == null || (!r.str("cart_id").isEmpty() && !r.str("cart_id").equals(str(cart, "_id")))) {
            return fail(ERR_CART_NOT_FOUND);
        }
        JsonObject payment = orderPayment(r, user);
        String paymentId = str(payment, "_id");
        if (payment == null || !str(payment, "cart_id").equals(str(cart, "_id"))) {
            return fail(ERR_INVOICE_NOT_FOUND);
        }
        if (!bool(payment, "is_payment_paid")) {
            JsonObject intent = paymentIntents.get(r.str("payment_intent_id"));
            if (intent == null || bool(intent, "used") || !("order:" + paymentId).equals(str(intent, "purpose"))) {
                return fail(ERR_PAYMENT_NOT_DONE);
            }
            intent.addProperty("used", true);
            payment.addProperty("is_payment_paid", true);
        }
        double walletPart = num(payment, "wallet_payment");
        if (walletPart > 0) {
            addToWallet(user, -walletPart, 4, "Charged for an order");
        }
        int deliveryType = (int) num(cart, "delivery_type");
        JsonObject store = findStore(str(cart, "store_id"));
        JsonObject order = new JsonObject();
        order.addProperty("_id", newId());
        order.addProperty("unique_id", ++orderNumber);
        order.addProperty("user_id", str(user, "_id"));
        order.addProperty("cart_id", str(cart, "_id"));
        order.addProperty("store_id", str(cart, "store_id"));
        order.addProperty("store_name", store == null ? "" : str(store, "name"));
        order.addProperty("store_image", store == null ? "" : str(store, "image_url"));
        order.addProperty("city_id", str(cart, "city_id"));
        order.addProperty("currency", str(cart, "currency"));
        order.addProperty("delivery_type", deliveryType);
        order.addProperty("order_status", ORDER_PLACED);
        order.addProperty("delivery_status", deliveryType == 2 ? WAITING_FOR_COURIER : 0);
        order.addProperty("is_order_change", false);
        order.addProperty("is_user_show_invoice", false);
        order.addProperty("is_user_rated_to_store", false);
        order.addProperty("is_user_rated_to_provider", false);
        order.addProperty("is_allow_contactless_delivery", r.bool("is_allow_contactless_delivery"));
        order.addProperty("is_schedule_order", r.bool("is_schedule_order"));
        order.addProperty("order_start_at", r.str("order_start_at"));
        order.addProperty("order_start_at2", r.str("order_start_at2"));
        order.addProperty("vehicle_id", r.str("vehicle_id").isEmpty() ? str(cart, "vehicle_id") : r.str("vehicle_id"));
        order.addProperty("provider_id", "");
        order.addProperty("created_at", isoNow());
        order.addProperty("total", num(payment, "total"));
        order.addProperty("total_order_price", num(payment, "total_order_price"));
        order.addProperty("total_time", num(payment, "total_time"));
        order.addProperty("confirmation_code", String.valueOf(1000 + random.nextInt(9000)));
        order.addProperty("confirmation_code_for_pick_up_delivery", String.valueOf(1000 + random.nextInt(9000)));
        order.add("order_payment", payment);
        order.add("pickup_addresses", array(cart, "pickup_addresses").deepCopy());
        order.add("destination_addresses", array(cart, "destination_addresses").deepCopy());
        order.add("order_details", array(cart, "order_details").deepCopy());
        JsonArray images = new JsonArray();
        for (Multipart.FilePart file : r.files) {
            String name = str(order, "_id") + "_" + file.name;
            uploads.put(name, file.data);
            images.add("uploads/" + name);
        }
        order.add("courier_items_images", images);
        order.add("order_status_details", new JsonArray());
        order.add("delivery_status_details", new JsonArray());
        addStatusDetail(order, "order_status_details", ORDER_PLACED);
        if (deliveryType == 2) {
            addStatusDetail(order, "delivery_status_details", WAITING_FOR_COURIER);
        }
        orders.put(str(order, "_id"), order);
        carts.remove(str(user, "_id"));
        JsonObject answer = ok();
        answer.addProperty("message", MSG_ORDER_CREATED);
        answer.addProperty("order_id", str(order, "_id"));
        return answer;
    }

    /** Current orders (not cancelled, and not completed with the invoice seen), or the history. */
    private JsonObject getOrders(Request r, boolean history) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        Date from = parseDay(r.str("start_date"));
        Date to = parseDay(r.str("end_date"));
        JsonArray list = new JsonArray();
        for (JsonObject order : orders.values()) {
            if (!str(order, "user_id").equals(str(user, "_id"))) {
                continue;
            }
            int status = (int) num(order, "order_status");
            boolean finished = status == COMPLETED || status > 100;
            if (!history && !(status > 100 || (status == COMPLETED && bool(order, "is_user_show_invoice")))) {
                list.add(orderSummary(order));
            } else if (history && finished) {
                Date created = parseIso(str(order, "created_at"));
                if ((from == null || !created.before(from)) && (to == null || created.before(new Date(to.getTime() + 86400000L)))) {
                    list.add(historySummary(order));
                }
            }
        }
        JsonObject answer = ok();
        answer.add("order_list", list);
        return answer;
    }

    private JsonObject orderSummary(JsonObject order) {
        JsonObject summary = new JsonObject();
        for (String key : new String[]{"_id", "unique_id", "store_id", "store_name", "store_image", "currency",
                "total", "delivery_type", "order_status", "delivery_status", "is_order_change", "created_at",
                "total_time", "provider_id", "confirmation_code"}) {
            summary.add(key, order.get(key).deepCopy());
        }
        summary.add("destination_addresses", array(order, "destination_addresses").deepCopy());
        summary.add("pickup_addresses", array(order, "pickup_addresses").deepCopy());
        return summary;
    }

    private JsonObject historySummary(JsonObject order) {
        JsonObject summary = orderSummary(order);
        JsonObject store = findStore(str(order, "store_id"));
        summary.add("store_detail", store == null ? new JsonObject() : publicStore(store));
        JsonObject payment = order.getAsJsonObject("order_payment");
        boolean cancelled = num(order, "order_status") > 100;
        summary.addProperty("refund_amount", cancelled ? round(num(payment, "wallet_payment") + num(payment, "card_payment")) : 0);
        return summary;
    }

    private JsonObject getOrderHistoryDetail(Request r) {
        JsonObject order = userOrder(r);
        if (order == null) {
            return fail(ERR_ORDER_NOT_FOUND);
        }
        JsonObject detail = orderSummary(order);
        detail.addProperty("total_order_price", num(order, "total_order_price"));
        detail.addProperty("is_user_rated_to_store", bool(order, "is_user_rated_to_store"));
        detail.addProperty("is_user_rated_to_provider", bool(order, "is_user_rated_to_provider"));
        detail.add("courier_items_images", array(order, "courier_items_images").deepCopy());
        detail.add("status_time", array(order, "order_status_details").deepCopy());
        JsonObject answer = ok();
        answer.add("order_detail", detail);
        answer.add("status_time", array(order, "delivery_status_details").deepCopy());
        answer.addProperty("currency", str(order, "currency"));
        answer.add("order_payment_detail", order.getAsJsonObject("order_payment").deepCopy());
        answer.addProperty("payment", paymentName(order));
        answer.add("user", provider(order));
        JsonObject store = findStore(str(order, "store_id"));
        answer.add("store", store == null ? new JsonObject() : publicStore(store));
        JsonObject cartDetail = new JsonObject();
        cartDetail.addProperty("_id", str(order, "cart_id"));
        cartDetail.add("pickup_addresses", array(order, "pickup_addresses").deepCopy());
        cartDetail.add("destination_addresses", array(order, "destination_addresses").deepCopy());
        cartDetail.add("order_details", array(order, "order_details").deepCopy());
        answer.add("cart_detail", cartDetail);
        return answer;
    }

    private JsonObject getInvoice(Request r) {
        JsonObject order = userOrder(r);
        if (order == null) {
            return fail(ERR_ORDER_NOT_FOUND);
        }
        JsonObject answer = invoiceAnswer(order.getAsJsonObject("order_payment"), str(order, "currency"));
        answer.addProperty("payment", paymentName(order));
        answer.add("provider_detail", provider(order));
        return answer;
    }

    private JsonObject setShowInvoice(Request r) {
        JsonObject order = userOrder(r);
        if (order == null) {
            return fail(ERR_ORDER_NOT_FOUND);
        }
        order.addProperty("is_user_show_invoice", r.bool("is_user_show_invoice"));
        return ok();
    }

    /**
     * A store order can be cancelled until the store starts preparing it, a courier order until
     * the courier is on the way; what was paid by wallet or card goes back to the wallet.
     */
    private JsonObject cancelOrder(Request r) {
        JsonObject order = userOrder(r);
        if (order == null) {
            return fail(ERR_ORDER_NOT_FOUND);
        }
        int status = (int) num(order, "order_status");
        int delivery = (int) num(order, "delivery_status");
        boolean courier = num(order, "delivery_type") == 2;
        boolean cancelable = courier ? delivery <= COURIER_COMING && status < 100 : status <= STORE_ACCEPTED;
        if (!cancelable) {
            return fail(ERR_CANNOT_CANCEL);
        }
        order.addProperty("order_status", r.params.has("order_status") ? (int) r.num("order_status") : CANCELLED_BY_USER);
        order.addProperty("cancel_reason", r.str("cancel_reason"));
        addStatusDetail(order, "order_status_details", (int) num(order, "order_status"));
        JsonObject payment = order.getAsJsonObject("order_payment");
        double refund = num(payment, "wallet_payment") + num(payment, "card_payment");
        addToWallet(users.get(str(order, "user_id")), round(refund), 5, "Refund for order #" + str(order, "unique_id"));
        JsonObject answer = ok();
        answer.addProperty("message", MSG_ORDER_CANCELLED);
        return answer;
    }

    private JsonObject getActiveOrderStatus(Request r) {
        JsonObject order = userOrder(r);
        if (order == null) {
            return fail(ERR_ORDER_NOT_FOUND);
        }
        JsonObject answer = ok();
        for (String key : new String[]{"_id", "unique_id", "order_status", "delivery_status", "is_order_change",
                "delivery_type", "currency", "confirmation_code", "confirmation_code_for_pick_up_delivery",
                "provider_id", "store_id", "store_name", "store_image", "total", "created_at"}) {
            answer.add(key, order.get(key).deepCopy());
        }
        answer.addProperty("order_id", str(order, "_id"));
        JsonObject payment = order.getAsJsonObject("order_payment");
        JsonObject city = findIn("cities", "_id", str(order, "city_id"));
        JsonObject store = findStore(str(order, "store_id"));
        answer.addProperty("is_user_pick_up_order", bool(payment, "is_user_pick_up_order"));
        answer.addProperty("is_confirmation_code_required_at_complete_delivery",
                bool(seed.getAsJsonObject("settings"), "is_confirmation_code_required_at_complete_delivery"));
        answer.addProperty("is_confirmation_code_required_at_pickup_delivery",
                bool(seed.getAsJsonObject("settings"), "is_confirmation_code_required_at_pickup_delivery"));
        answer.addProperty("total_time", store == null ? 0 : num(store, "delivery_time"));
        double[] from = firstLocation(array(order, "pickup_addresses"));
        double[] to = firstLocation(array(order, "destination_addresses"));
        double km = from == null || to == null ? 0 : distanceKm(from[0], from[1], to[0], to[1]);
        answer.addProperty("estimated_time_for_delivery_in_min",
                Math.round(km / (city == null ? 30 : num(city, "average_speed_kmh")) * 60));
        answer.addProperty("order_cancellation_charge", 0);
        JsonObject provider = provider(order);
        JsonObject shortProvider = new JsonObject();
        shortProvider.addProperty("_id", str(provider, "_id"));
        shortProvider.addProperty("name", (str(provider, "first_name") + " " + str(provider, "last_name")).trim());
        shortProvider.addProperty("first_name", str(provider, "first_name"));
        shortProvider.addProperty("last_name", str(provider, "last_name"));
        shortProvider.addProperty("image_url", str(provider, "image_url"));
        shortProvider.addProperty("phone", str(provider, "country_phone_code") + str(provider, "phone"));
        answer.add("provider", shortProvider);
        answer.addProperty("provider_rate", num(provider, "rate"));
        answer.add("pickup_addresses", array(order, "pickup_addresses").deepCopy());
        answer.add("destination_addresses", array(order, "destination_addresses").deepCopy());
        answer.add("order_status_details", array(order, "order_status_details").deepCopy());
        answer.add("delivery_status_details", array(order, "delivery_status_details").deepCopy());
        return answer;
    }

    /**
     * Where the courier is: at the pickup until it is picked up, then on the straight way to the
     * destination, as far as the city's average speed has taken it since the pickup.
     */
    private JsonObject getProviderLocation(Request r) {
        JsonObject order = userOrder(r);
        if (order == null || str(order, "provider_id").isEmpty()) {
            return fail(ERR_ORDER_NOT_FOUND);
        }
        double[] from = firstLocation(array(order, "pickup_addresses"));
        double[] to = firstLocation(array(order, "destination_addresses"));
        if (from == null) {
            from = to;
        }
        if (to == null) {
            to = from;
        }
        int delivery = (int) num(order, "delivery_status");
        double share = 0;
        if (delivery >= AT_DESTINATION) {
            share = 1;
        } else if (delivery >= PICKED_UP) {
            Date pickedUp = null;
            for (JsonElement detail : array(order, "delivery_status_details")) {
                if (num(detail.getAsJsonObject(), "status") == PICKED_UP) {
                    pickedUp = parseIso(str(detail.getAsJsonObject(), "date"));
                }
            }
            JsonObject city = findIn("cities", "_id", str(order, "city_id"));
            double tripMinutes = distanceKm(from[0], from[1], to[0], to[1])
                    / (city == null ? 30 : num(city, "average_speed_kmh")) * 60;
            double minutes = pickedUp == null ? 0 : (System.currentTimeMillis() - pickedUp.getTime()) / 60000.0;
            share = tripMinutes <= 0 ? 1 : Math.min(1, minutes / tripMinutes);
        }
        double lat = from[0] + (to[0] - from[0]) * share;
        double lng = from[1] + (to[1] - from[1]) * share;
        JsonObject answer = ok();
        JsonArray location = new JsonArray();
        location.add(lat);
        location.add(lng);
        answer.add("provider_location", location);
        answer.addProperty("bearing", bearing(from[0], from[1], to[0], to[1]));
        JsonObject vehicle = findIn("vehicles", "_id", str(order, "vehicle_id"));
        answer.addProperty("map_pin_image_url", vehicle == null ? "" : str(vehicle, "map_pin_image_url"));
        return answer;
    }

    /**
     * The user's lines for an order the store asked to change, priced again from the menu. The
     * cash due follows the new total; what was already paid by wallet or card and is now too much
     * goes back to the wallet, and what is missing is taken from it.
     */
    private JsonObject updateOrder(Request r) {
        JsonObject order = userOrder(r);
        if (order == null) {
            return fail(ERR_ORDER_NOT_FOUND);
        }
        if (!bool(order, "is_order_change") || num(order, "order_status") > STORE_ACCEPTED) {
            return fail(ERR_CANNOT_CHANGE);
        }
        JsonObject store = findStore(str(order, "store_id"));
        JsonArray products = r.array("order_details").deepCopy();
        double items = 0;
        double tax = 0;
        for (JsonElement product : products) {
            if (!priceProduct(product.getAsJsonObject(), store)) {
                return fail(ERR_ITEM_NOT_FOUND);
            }
            items += num(product.getAsJsonObject(), "total_product_item_price");
            tax += num(product.getAsJsonObject(), "total_item_tax");
        }
        if (products.size() == 0) {
            return fail(ERR_ITEM_NOT_FOUND);
        }
        JsonObject payment = order.getAsJsonObject("order_payment");
        double total = round(items + tax + num(payment, "total_delivery_price"));
        double paid = num(payment, "wallet_payment") + num(payment, "card_payment");
        double wallet = Math.min(num(payment, "wallet_payment"), total);
        payment.addProperty("wallet_payment", round(wallet));
        boolean cash = bool(payment, "is_payment_mode_cash");
        payment.addProperty(cash ? "cash_payment" : "card_payment", round(total - wallet));
        addToWallet(users.get(str(order, "user_id")), round(paid - (cash ? wallet : total)), 5,
                "Change of order #" + str(order, "unique_id"));
        payment.addProperty("total_cart_price", round(items));
        payment.addProperty("total_store_tax_price", round(tax));
        payment.addProperty("total_order_price", round(items + tax));
        payment.addProperty("total", total);
        order.add("order_details", products);
        order.addProperty("total_order_price", round(items + tax));
        order.addProperty("total", total);
        order.addProperty("is_order_change", false);
        JsonObject answer = ok();
        answer.addProperty("message", MSG_ORDER_UPDATED);
        return answer;
    }

    private JsonObject setFeedback(Request r, boolean toStore) {
        JsonObject order = userOrder(r);
        if (order == null) {
            return fail(ERR_ORDER_NOT_FOUND);
        }
        String flag = toStore ? "is_user_rated_to_store" : "is_user_rated_to_provider";
        if (bool(order, flag)) {
            return fail(ERR_ALREADY_RATED);
        }
        double rating = r.num(toStore ? "user_rating_to_store" : "user_rating_to_provider");
        JsonObject rated = toStore ? findStore(str(order, "store_id")) : findIn("providers", "_id", str(order, "provider_id"));
        if (rated == null) {
            return fail(toStore ? ERR_STORE_NOT_FOUND : ERR_ORDER_NOT_FOUND);
        }
        double count = num(rated, "rate_count");
        rated.addProperty("rate", round((num(rated, "rate") * count + rating) / (count + 1)));
        rated.addProperty("rate_count", (int) count + 1);
        if (toStore) {
            JsonObject user = users.get(str(order, "user_id"));
            JsonObject review = new JsonObject();
            review.addProperty("_id", newId());
            review.addProperty("order_id", str(order, "_id"));
            review.addProperty("order_unique_id", (int) num(order, "unique_id"));
            review.addProperty("user_rating_to_store", rating);
            review.addProperty("user_review_to_store", r.str("user_review_to_store"));
            review.addProperty("created_at", isoNow());
            JsonObject userDetail = new JsonObject();
            userDetail.addProperty("_id", str(user, "_id"));
            userDetail.addProperty("first_name", str(user, "first_name"));
            userDetail.addProperty("last_name", str(user, "last_name"));
            userDetail.addProperty("image_url", str(user, "image_url"));
            review.add("user_detail", userDetail);
            review.add("id_of_users_like_store_comment", new JsonArray());
            review.add("id_of_users_dislike_store_comment", new JsonArray());
            JsonArray reviews = array(rated, "reviews");
            reviews.add(review);
            rated.add("reviews", reviews);
        }
        order.addProperty(flag, true);
        JsonObject answer = ok();
        answer.addProperty("message", MSG_FEEDBACK_SAVED);
        return answer;
    }

    private JsonObject getStoreReviewList(Request r) {
        JsonObject store = findStore(r.str("store_id"));
        if (store == null) {
            return fail(ERR_STORE_NOT_FOUND);
        }
        JsonArray remaining = new JsonArray();
        for (JsonObject order : orders.values()) {
            if (str(order, "user_id").equals(r.str("user_id")) && str(order, "store_id").equals(str(store, "_id"))
                    && num(order, "order_status") == COMPLETED && !bool(order, "is_user_rated_to_store")) {
                JsonObject item = new JsonObject();
                item.addProperty("order_id", str(order, "_id"));
                item.addProperty("order_unique_id", (int) num(order, "unique_id"));
                remaining.add(item);
            }
        }
        JsonObject answer = ok();
        answer.add("store_review_list", array(store, "reviews").deepCopy());
        answer.add("remaining_review_list", remaining);
        answer.addProperty("rate", num(store, "rate"));
        answer.addProperty("rate_count", (int) num(store, "rate_count"));
        return answer;
    }

    /**
     * The user's thumb on a store review: like, dislike, or neither when both flags are false. The
     * answer carries the review's like and dislike user id lists as they are now.
     */
    private JsonObject setLikeDislikeStoreReview(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonObject review = null;
        for (JsonElement store : seed.getAsJsonArray("stores")) {
            for (JsonElement element : array(store.getAsJsonObject(), "reviews")) {
                if (str(element.getAsJsonObject(), "_id").equals(r.str("review_id"))) {
                    review = element.getAsJsonObject();
                }
            }
        }
        if (review == null) {
            return fail(ERR_REVIEW_NOT_FOUND);
        }
        JsonArray likes = array(review, "id_of_users_like_store_comment");
        JsonArray dislikes = array(review, "id_of_users_dislike_store_comment");
        JsonPrimitive userId = new JsonPrimitive(str(user, "_id"));
        likes.remove(userId);
        dislikes.remove(userId);
        if (r.bool("is_user_clicked_like_store_review")) {
            likes.add(userId);
        } else if (r.bool("is_user_clicked_dislike_store_review")) {
            dislikes.add(userId);
        }
        review.add("id_of_users_like_store_comment", likes);
        review.add("id_of_users_dislike_store_comment", dislikes);
        JsonObject answer = ok();
        answer.add("id_of_users_like_store_comment", likes.deepCopy());
        answer.add("id_of_users_dislike_store_comment", dislikes.deepCopy());
        return answer;
    }

    private JsonObject getFavouriteStoreList(Request r) {
        JsonObject user = sessionUser(r);
        if (user == null) {
            return fail(ERR_SESSION_EXPIRED);
        }
        JsonArray stores = new JsonArray();
        for (JsonElement id : array(user, "favourite_stores")) {
            JsonObject store = findStore(id.getAsString());
            if (store != null) {
                stores.add(publicStore(store));
            }
        }
        JsonObject answer = ok();
        answer.add("stores", stores);
        answer.addProperty("server_time", isoNow());
        return answer;
    }

    private JsonObject getDocumentList(Request r) {
        JsonObject answer = ok();
        answer.add("documents", seed.getAsJsonArray("documents").deepCopy());
        return answer;
    }

    // ---------------------------------------------------------------- courier

    private JsonObject checkCourierDeliveryAvailable(Request r) {
        JsonObject city = findIn("cities", "_id", r.str("city_id"));
        if (city == null) {
            city = cityAt(r.num("latitude"), r.num("longitude"));
        }
        return city != null && servesPoint(city, r.num("latitude"), r.num("longitude")) ? ok() : fail(ERR_NO_DELIVERY_HERE);
    }

    private JsonObject getVehiclesList(Request r) {
        JsonArray vehicles = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("vehicles")) {
            JsonObject vehicle = element.getAsJsonObject();
            if ((r.str("city_id").isEmpty() || contains(array(vehicle, "city_ids"), r.str("city_id")))
                    && (!r.params.has("delivery_type") || num(vehicle, "delivery_type") == r.num("delivery_type"))) {
                vehicles.add(vehicle.deepCopy());
            }
        }
        JsonObject answer = ok();
        answer.add("admin_vehicles", vehicles);
        return answer;
    }

    // ---------------------------------------------------------------- order progress (test hook)

    /**
     * One step on: a store order through accepted, preparing, ready, then the courier's steps; a
     * courier order through the courier's steps. The courier is assigned when it accepts.
     */
    int advanceOrder(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null) {
            return 0;
        }
        int status = (int) num(order, "order_status");
        int delivery = (int) num(order, "delivery_status");
        if (status > 100 || status == COMPLETED) {
            return Math.max(status, delivery);
        }
        int current = Math.max(status, delivery);
        int next = COMPLETED;
        for (int i = 0; i < STORE_ORDER_STEPS.length - 1; i++) {
            if (STORE_ORDER_STEPS[i] == current) {
                next = STORE_ORDER_STEPS[i + 1];
            }
        }
        if (next <= ORDER_READY) {
            order.addProperty("order_status", next);
            addStatusDetail(order, "order_status_details", next);
        } else if (next < COMPLETED) {
            order.addProperty("delivery_status", next);
            addStatusDetail(order, "delivery_status_details", next);
            if (next == COURIER_ACCEPTED) {
                JsonArray providers = seed.getAsJsonArray("providers");
                order.addProperty("provider_id", str(providers.get(orders.size() % providers.size()).getAsJsonObject(), "_id"));
            }
        } else {
            order.addProperty("order_status", COMPLETED);
            order.addProperty("delivery_status", COMPLETED);
            addStatusDetail(order, "order_status_details", COMPLETED);
            addStatusDetail(order, "delivery_status_details", COMPLETED);
            order.getAsJsonObject("order_payment").addProperty("is_order_payment_status_set_by_store", true);
        }
        return next;
    }

    boolean askOrderChange(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null || num(order, "order_status") > STORE_ACCEPTED) {
            return false;
        }
        order.addProperty("is_order_change", true);
        return true;
    }

    private void addStatusDetail(JsonObject order, String key, int status) {
        JsonObject detail = new JsonObject();
        detail.addProperty("status", status);
        detail.addProperty("date", isoNow());
        detail.addProperty("image_url", "");
        JsonArray details = array(order, key);
        details.add(detail);
        order.add(key, details);
    }

    void setSetting(String key, JsonElement value) {
        seed.getAsJsonObject("settings").add(key, value);
    }

    void setStoreField(String storeId, String key, JsonElement value) {
        findStore(storeId).add(key, value);
    }

    String lastOtp(String phoneOrEmail) {
        return otps.get(phoneOrEmail);
    }

    /** A copy of the order made last (null before any). */
    JsonObject lastOrder() {
        JsonObject last = null;
        for (JsonObject order : orders.values()) {
            last = order;
        }
        return last == null ? null : last.deepCopy();
    }

    byte[] upload(String name) {
        return uploads.get(name);
    }

    // ---------------------------------------------------------------- lookups

    private JsonObject sessionUser(Request r) {
        JsonObject user = users.get(r.str("user_id"));
        return user != null && !str(user, "server_token").isEmpty()
                && str(user, "server_token").equals(r.str("server_token")) ? user : null;
    }

    /** The cart owner: the signed-in user's id, else the guest's cart token (or android id). */
    private String cartOwner(Request r) {
        if (!r.str("user_id").isEmpty()) {
            return r.str("user_id");
        }
        return r.str("cart_unique_token").isEmpty() ? r.str("android_id") : r.str("cart_unique_token");
    }

    private JsonObject cartById(String id) {
        for (JsonObject cart : carts.values()) {
            if (str(cart, "_id").equals(id)) {
                return cart;
            }
        }
        return null;
    }

    private JsonObject userOrder(Request r) {
        JsonObject user = sessionUser(r);
        JsonObject order = orders.get(r.str("order_id"));
        return user != null && order != null && str(order, "user_id").equals(str(user, "_id")) ? order : null;
    }

    private JsonObject provider(JsonObject order) {
        JsonObject provider = findIn("providers", "_id", str(order, "provider_id"));
        return provider == null ? new JsonObject() : provider.deepCopy();
    }

    private String paymentName(JsonObject order) {
        JsonObject payment = order.getAsJsonObject("order_payment");
        if (bool(payment, "is_payment_mode_cash")) {
            return "Cash";
        }
        JsonObject gateway = findIn("payment_gateways", "_id", str(payment, "payment_id"));
        return gateway == null ? (num(payment, "card_payment") > 0 ? "Card" : "Wallet") : str(gateway, "name");
    }

    private JsonObject findUser(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject user : users.values()) {
            if (str(user, key).equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject findIn(String list, String key, String value) {
        for (JsonElement element : seed.getAsJsonArray(list)) {
            if (str(element.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findStore(String id) {
        return findIn("stores", "_id", id);
    }

    private JsonObject findItem(String id) {
        for (JsonElement store : seed.getAsJsonArray("stores")) {
            for (JsonElement product : array(store.getAsJsonObject(), "products")) {
                for (JsonElement item : array(product.getAsJsonObject(), "items")) {
                    if (str(item.getAsJsonObject(), "_id").equals(id)) {
                        return item.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject byUniqueId(JsonArray list, JsonObject wanted) {
        for (JsonElement element : list) {
            if (num(element.getAsJsonObject(), "unique_id") == num(wanted, "unique_id")) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject defaultCard(JsonObject user) {
        JsonObject first = null;
        for (JsonElement element : array(user, "cards")) {
            if (bool(element.getAsJsonObject(), "is_default")) {
                return element.getAsJsonObject();
            }
            first = first == null ? element.getAsJsonObject() : first;
        }
        return first;
    }

    private JsonObject publicStore(JsonObject store) {
        JsonObject copy = store.deepCopy();
        copy.remove("products");
        copy.remove("reviews");
        return copy;
    }

    private JsonArray adsOf(String cityId, String deliveryId) {
        JsonArray ads = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject().deepCopy();
            JsonObject store = findStore(str(ad, "store_id"));
            if (!str(ad, "city_id").equals(cityId)
                    || (deliveryId != null && (store == null || !str(store, "store_delivery_id").equals(deliveryId)))) {
                continue;
            }
            if (store != null) {
                ad.add("store", publicStore(store));
            }
            ads.add(ad);
        }
        return ads;
    }

    private JsonObject cityAt(double lat, double lng) {
        JsonObject city = nearestCity(lat, lng);
        return city != null && servesPoint(city, lat, lng) ? city : null;
    }

    private JsonObject nearestCity(double lat, double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement element : seed.getAsJsonArray("cities")) {
            double[] c = center(element.getAsJsonObject());
            double km = distanceKm(lat, lng, c[0], c[1]);
            if (km < bestKm) {
                bestKm = km;
                best = element.getAsJsonObject();
            }
        }
        return best;
    }

    private static JsonObject nearestStreet(JsonObject city, double lat, double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement element : array(city, "streets")) {
            double[] at = latLng(array(element.getAsJsonObject(), "location"));
            double km = distanceKm(lat, lng, at[0], at[1]);
            if (km < bestKm) {
                bestKm = km;
                best = element.getAsJsonObject();
            }
        }
        return best;
    }

    private static boolean servesPoint(JsonObject city, double lat, double lng) {
        double[] c = center(city);
        return distanceKm(lat, lng, c[0], c[1]) <= num(city, "city_radius");
    }

    private static double[] center(JsonObject city) {
        return latLng(array(city, "city_lat_long"));
    }

    private static double[] latLng(JsonArray location) {
        return new double[]{location.get(0).getAsDouble(), location.get(1).getAsDouble()};
    }

    private static double[] firstLocation(JsonArray addresses) {
        if (addresses.size() == 0) {
            return null;
        }
        JsonArray location = array(addresses.get(0).getAsJsonObject(), "location");
        return location.size() < 2 ? null : latLng(location);
    }

    private static double[] parseLatLng(String text) {
        String[] parts = text.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    private static int itemCount(JsonObject cart) {
        int count = 0;
        for (JsonElement product : array(cart, "order_details")) {
            for (JsonElement item : array(product.getAsJsonObject(), "items")) {
                count += (int) Math.max(1, num(item.getAsJsonObject(), "quantity"));
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- small helpers

    private String newId() {
        return String.format("64%022x", ++idCounter);
    }

    private String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        }
        return token.toString();
    }

    private String newOtp(String to) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(to, otp);
        return otp;
    }

    private String referralCode(String firstName) {
        String letters = (firstName.replaceAll("[^A-Za-z]", "") + "USR").substring(0, 3).toUpperCase(Locale.ROOT);
        String code;
        do {
            code = letters + (1000 + random.nextInt(9000));
        } while (findUser("referral_code", code) != null);
        return code;
    }

    /** Intent ids are "pi_..." / "seti_..."; the client secret starts with the id. */
    private JsonObject newIntent(String prefix, double amount, String userId, String purpose) {
        JsonObject intent = new JsonObject();
        // No call goes to Stripe: the intent is only a record and is never confirmed or charged.
        // createOrder and addWalletAmount take it as paid once its id comes back, whereas a real
        // Stripe intent must be confirmed before it counts as succeeded.
        String id = prefix + "_" + newToken().substring(0, 24);
        intent.addProperty("id", id);
        intent.addProperty("client_secret", id + "_secret_" + newToken().substring(0, 16));
        intent.addProperty("amount", round(amount));
        intent.addProperty("user_id", userId);
        intent.addProperty("purpose", purpose);
        intent.addProperty("used", false);
        paymentIntents.put(id, intent);
        return intent;
    }

    private String saveImage(Request r, String userId) {
        if (r.files.isEmpty()) {
            return "";
        }
        String name = userId + "_" + (System.currentTimeMillis() % 100000) + ".jpg";
        uploads.put(name, r.files.get(0).data);
        return "uploads/" + name;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static JsonObject fail(int errorCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error_code", errorCode);
        return answer;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** A field as text; missing, JSON null and the text "null" (a null sent as a text part) give "". */
    static String str(JsonObject o, String key) {
        JsonElement value = o == null ? null : o.get(key);
        String text = value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        return "null".equals(text) ? "" : text;
    }

    static double num(JsonObject o, String key) {
        String value = str(o, key).trim();
        try {
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        String value = str(o, key).trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** An array field; multipart fields carry arrays as JSON text. */
    static JsonArray array(JsonObject o, String key) {
        JsonElement value = o == null ? null : o.get(key);
        if (value != null && value.isJsonArray()) {
            return value.getAsJsonArray();
        }
        if (value != null && value.isJsonPrimitive() && value.getAsString().trim().startsWith("[")) {
            return JsonParser.parseString(value.getAsString()).getAsJsonArray();
        }
        return new JsonArray();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String isoNow() {
        return iso().format(new Date());
    }

    private static SimpleDateFormat iso() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Date parseIso(String text) {
        try {
            return iso().parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /** A filter date as the app may send it; null when empty or unreadable. */
    private static Date parseDay(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy", "dd-MM-yyyy"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }
}
