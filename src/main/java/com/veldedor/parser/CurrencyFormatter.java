package com.veldedor.parser;

import android.content.Context;

import com.daba.users.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldedor.models.datamodels.Country;
import com.veldedor.models.datamodels.Invoice;
import com.veldedor.models.datamodels.OrderPayment;
import com.veldedor.models.responsemodels.AppSettingDetailResponse;
import com.veldedor.models.responsemodels.CartResponse;
import com.veldedor.models.responsemodels.DeliveryStoreResponse;
import com.veldedor.models.responsemodels.UserDataResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.ConnectionChecker;
import com.veldedor.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Response;

/**
 * Checks server replies and keeps what they carry (user, settings, delivery city, cart), and holds
 * the app's number and date formats.
 */
public class CurrencyFormatter {
    private static CurrencyFormatter instance;

    /**
     * Amounts and distances with two decimals, e.g. 12.5 gives "12.50".
     */
    public final DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * The server's date text, UTC, e.g. "2024-01-31T10:15:00.000Z".
     */
    public final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * One day, e.g. "2024-01-31"; parses the date part of a server date. Also the format of the
     * start_date and end_date request fields.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Device language and zone, e.g. "3:05 PM". The AM/PM text follows the language.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
    /**
     * Always two digits, e.g. "05".
     */
    public final SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.US);
    /**
     * Full month name in the device language, e.g. "January".
     */
    public final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
    /**
     * Sorts as text in time order, e.g. "20240131101500".
     */
    public final SimpleDateFormat compareFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    /**
     * e.g. "31 Jan 2024", with the month name in the device language.
     */
    public final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    /**
     * Set through setContext. parseInvoice, getCountries and the error toasts of the parse methods
     * use it unchecked, so it has to be set before they run. Only isSuccessful skips its toast
     * when it is null.
     */
    private Context context;

    private CurrencyFormatter() {
        // Only the server format is fixed to UTC. The quoted 'Z' is literal text, so without this
        // the server times would be read in the device zone. All the other formats use the device
        // zone.
        apiDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static CurrencyFormatter getInstance() {
        if (instance == null) {
            instance = new CurrencyFormatter();
        }
        return instance;
    }

    /**
     * The screen that shows the messages of the checks.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * True for a 2xx reply with a body. Otherwise closes the progress dialog and shows the HTTP
     * status as an error, so callers only go on with a true.
     */
    public boolean isSuccessful(Response<?> response) {
        // A 2xx reply with no body, such as a 204, counts as a failure.
        if (response.isSuccessful() && response.body() != null) {
            return true;
        }
        AppUtils.dismissProgressDialog();
        // With no screen set, the dialog is still closed and false is returned, but nothing is
        // shown.
        if (context != null) {
            AppUtils.showErrorCode(response.code(), context);
        }
        return false;
    }

    /**
     * Checks the settings reply and keeps its admin settings in the preferences; false (with the
     * error shown) when the server did not answer with success.
     */
    public boolean parseAppSettings(Response<AppSettingDetailResponse> response) {
        if (!isSuccessful(response)) {
            return false;
        }
        AppSettingDetailResponse settings = response.body();
        // An HTTP success can still carry a server refusal, which has its own error code.
        if (!settings.isSuccess()) {
            AppUtils.showErrorCode(settings.getErrorCode(), context);
            return false;
        }
        // Settings are stored only on success, so a refused reply leaves the earlier ones in
        // place.
        ConnectionChecker.getInstance(context).putAppSettings(settings);
        return true;
    }

    /**
     * Keeps the user of a login, register or profile reply as the logged-in user, with the
     * favourite stores; on a failed reply shows its error. The progress dialog is closed either
     * way.
     */
    public boolean parseUserData(Response<UserDataResponse> response) {
        if (!isSuccessful(response)) {
            return false;
        }
        // isSuccessful closes the dialog only on failure, so a good reply closes it here.
        AppUtils.dismissProgressDialog();
        UserDataResponse userData = response.body();
        // A success flag without a user counts as a failure.
        if (!userData.isSuccess() || userData.getUser() == null) {
            AppUtils.showErrorCode(userData.getErrorCode(), context);
            return false;
        }
        ConnectionChecker.getInstance(context).putUser(userData.getUser());
        // The old favourites are cleared before the new user's are set.
        CurrentBooking.getInstance().getFavourite().clear();
        CurrentBooking.getInstance().setFavourite(userData.getUser().getFavouriteStores());
        return true;
    }

    /**
     * Keeps the city of the chosen location (ids, currency, time zone, server time, delivery
     * categories, ads) and the location details the request asked with. True when something is
     * delivered there; the progress dialog is closed either way, and a refusal shows the
     * server's error.
     */
    public boolean parseDeliveryStore(Response<DeliveryStoreResponse> response) {
        if (!isSuccessful(response)) {
            return false;
        }
        AppUtils.dismissProgressDialog();
        DeliveryStoreResponse deliveryStore = response.body();
        CurrentBooking booking = CurrentBooking.getInstance();
        if (!deliveryStore.isSuccess()) {
            AppUtils.showErrorCode(deliveryStore.getErrorCode(), context);
            // A refusal forgets the city and its lists so the previous city's stores are not
            // shown. Currency, time zone and the other fields keep their old values.
            booking.setBookCityId("");
            booking.setDeliveryStoreList(null);
            booking.setAds(null);
            return false;
        }
        booking.setBookCityId(deliveryStore.getCityId());
        booking.setBookCountryId(deliveryStore.getCountryId());
        booking.setCurrency(deliveryStore.getCurrency());
        booking.setCurrencyCode(deliveryStore.getCurrencyCode());
        booking.setTimeZone(deliveryStore.getTimezone());
        booking.setServerTime(deliveryStore.getServerTime());
        booking.setAdminAllowContaclLessDelivery(deliveryStore.isAllowContactlessDelivery());
        booking.setDeliveryStoreList(deliveryStore.getDeliveries());
        booking.setAds(deliveryStore.getAds());
        // The country, city and coordinates are those that were sent, not values from the reply.
        JSONObject request = readRequestJson(response);
        if (request != null) {
            booking.setCountry(request.optString("country"));
            booking.setCountryCode(request.optString("country_code"));
            booking.setCountryCode2(request.optString("country_code_2"));
            // A missing coordinate becomes 0.
            booking.setPaymentLatitude(request.optDouble("latitude", 0));
            booking.setPaymentLongitude(request.optDouble("longitude", 0));
            booking.setCity1(request.optString("city1"));
            booking.setCity2(request.optString("city2"));
            booking.setCity3(request.optString("city3"));
            booking.setCityCode(request.optString("city_code"));
        }
        // False when the city is served but has no delivery kinds; the city is still kept.
        return !booking.getDeliveryStoreList().isEmpty();
    }

    /**
     * The JSON body of the request a reply answers, or null when it has none.
     */
    private JSONObject readRequestJson(Response<?> response) {
        // The request as OkHttp sent it. A GET has no body.
        RequestBody body = response.raw().request().body();
        if (body == null) {
            return null;
        }
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            // A body that is not JSON, such as a multipart body, fails here and gives null.
            return new JSONObject(buffer.readUtf8());
        } catch (IOException | JSONException e) {
            Logger.logException("CurrencyFormatter", e);
            return null;
        }
    }

    /**
     * Replaces the local cart lines, addresses and ids with the server's cart; an unsuccessful
     * reply (no cart) empties the local cart. The items kept for editing lines stay.
     */
    public void parseCart(Response<CartResponse> response) {
        if (!isSuccessful(response)) {
            return;
        }
        CartResponse cart = response.body();
        CurrentBooking booking = CurrentBooking.getInstance();
        // No cart on the server means the local cart is emptied.
        if (!cart.isSuccess()) {
            booking.clearCart();
            return;
        }
        booking.setCartId(cart.getCartId());
        booking.setCartCityId(cart.getCityId());
        booking.setSelectedStoreId(cart.getStoreId());
        booking.setCartCurrency(cart.getCurrency());
        // The lists are filled in place, so anything holding them sees the new contents.
        replace(booking.getCartProductWithSelectedSpecificationList(), cart.getOrderDetails());
        replace(booking.getPickupAddresses(), cart.getPickupAddresses());
        replace(booking.getDestinationAddresses(), cart.getDestinationAddresses());
    }

    /**
     * A null source leaves the target empty.
     */
    private static <T> void replace(ArrayList<T> target, ArrayList<T> values) {
        target.clear();
        if (values != null) {
            target.addAll(values);
        }
    }

    /**
     * Reads a Google geocoding reply: "lat", "lng", "formatted_address", "locality", "city_code"
     * (short name of the locality), "country", "country_code", "administrative_area_level_1" and
     * "administrative_area_level_2" of the first result; null when there is no result.
     */
    public HashMap<String, String> parseGoogleGeocode(Response<ResponseBody> response) {
        try {
            JSONObject reply = readBody(response);
            // A reply with no matches, such as "ZERO_RESULTS", has an empty results array and
            // gives null.
            JSONArray results = reply == null ? null : reply.optJSONArray("results");
            if (results == null || results.length() == 0) {
                return null;
            }
            JSONObject result = results.getJSONObject(0);
            // A result without geometry throws, so the whole reply gives null.
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            HashMap<String, String> map = new HashMap<>();
            map.put("lat", String.valueOf(location.getDouble("lat")));
            map.put("lng", String.valueOf(location.getDouble("lng")));
            map.put("formatted_address", result.optString("formatted_address"));
            JSONArray components = result.optJSONArray("address_components");
            // A component that repeats a type overwrites the earlier one. Missing types are absent
            // from the map, not "".
            for (int i = 0; components != null && i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                JSONArray types = component.optJSONArray("types");
                for (int t = 0; types != null && t < types.length(); t++) {
                    String type = types.getString(t);
                    if ("locality".equals(type)) {
                        map.put("locality", component.optString("long_name"));
                        map.put("city_code", component.optString("short_name"));
                    } else if ("country".equals(type)) {
                        map.put("country", component.optString("long_name"));
                        map.put("country_code", component.optString("short_name"));
                    } else if ("administrative_area_level_1".equals(type) || "administrative_area_level_2".equals(type)) {
                        map.put(type, component.optString("long_name"));
                    }
                }
            }
            return map;
        } catch (JSONException e) {
            Logger.logException("CurrencyFormatter", e);
            return null;
        }
    }

    /**
     * Reads a Google distance matrix reply for one origin and destination: "distance" in
     * kilometres (e.g. "12.345") and "duration" in whole minutes (e.g. "27"); null when the route
     * is unknown.
     */
    public HashMap<String, String> parseDistanceMatrix(Response<ResponseBody> response) {
        try {
            JSONObject reply = readBody(response);
            JSONArray rows = reply == null ? null : reply.optJSONArray("rows");
            if (rows == null || rows.length() == 0) {
                return null;
            }
            JSONObject element = rows.getJSONObject(0).getJSONArray("elements").getJSONObject(0);
            // A missing status counts as OK. Any other status, such as "ZERO_RESULTS", gives null.
            if (!"OK".equals(element.optString("status", "OK"))) {
                return null;
            }
            HashMap<String, String> map = new HashMap<>();
            // Values come in metres and seconds: 12345 m gives "12.345" and 1620 s gives "27".
            // Math.round returns a long, so there is no ".0".
            map.put("distance", String.valueOf(element.getJSONObject("distance").getDouble("value") / 1000.0));
            map.put("duration", String.valueOf(Math.round(element.getJSONObject("duration").getDouble("value") / 60.0)));
            return map;
        } catch (JSONException e) {
            Logger.logException("CurrencyFormatter", e);
            return null;
        }
    }

    private JSONObject readBody(Response<ResponseBody> response) throws JSONException {
        // An HTTP failure gives null without a toast, unlike isSuccessful. string() reads and
        // closes the body, so it can be read only once.
        if (!response.isSuccessful() || response.body() == null) {
            return null;
        }
        try {
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            Logger.logException("CurrencyFormatter", e);
            return null;
        }
    }

    /**
     * Invoice rows of an order payment: the service cost (base, distance, time, tax), the item
     * cost (items, store tax), the tip and the promo. Rows of zero are left out unless
     * showZeroRows.
     */
    public ArrayList<Invoice> parseInvoice(OrderPayment payment, String currency, boolean showZeroRows) {
        ArrayList<Invoice> invoices = new ArrayList<>();
        // A null payment gives an empty list, never null.
        if (payment == null) {
            return invoices;
        }
        // The unit is joined to the number with no space, e.g. "3.20" followed by the unit text.
        String unit = context.getString(payment.isDistanceUnitMile() ? R.string.unit_mile : R.string.unit_km);
        // Fixed row order: the service total, then its parts, then the item total, then its parts,
        // then tip and promo.
        addInvoice(invoices, R.string.text_total_service_cost, "", currency, payment.getTotalDeliveryPrice(), showZeroRows);
        addInvoice(invoices, R.string.text_base_price, "", currency, payment.getTotalBasePrice(), showZeroRows);
        addInvoice(invoices, R.string.text_distance, decimalFormat.format(payment.getTotalDistance()) + unit,
                currency, payment.getTotalDistancePrice(), showZeroRows);
        addInvoice(invoices, R.string.text_time, AppUtils.formatDurationHrMin(payment.getTotalTime()),
                currency, payment.getTotalTimePrice(), showZeroRows);
        addInvoice(invoices, R.string.text_service_tax, "", currency, payment.getTotalAdminTaxPrice(), showZeroRows);
        addInvoice(invoices, R.string.text_total_item_cost, "", currency, payment.getTotalOrderPrice(), showZeroRows);
        addInvoice(invoices, R.string.text_item_price, "", currency, payment.getTotalCartPrice(), showZeroRows);
        addInvoice(invoices, R.string.text_store_tax, "", currency, payment.getTotalStoreTaxPrice(), showZeroRows);
        addInvoice(invoices, R.string.text_tip_amount, "", currency, payment.getTipAmount(), showZeroRows);
        // The promo is shown as a deduction, e.g. "$" and 2.5 give "-$2.50".
        if (payment.getPromoPayment() > 0 || showZeroRows) {
            invoices.add(new Invoice(context.getString(R.string.text_promo), "",
                    "-" + currency + decimalFormat.format(payment.getPromoPayment())));
        }
        return invoices;
    }

    private void addInvoice(ArrayList<Invoice> invoices, int title, String subTitle, String currency, double amount,
                            boolean showZeroRows) {
        // Negative amounts are left out as well, unless showZeroRows.
        if (amount > 0 || showZeroRows) {
            invoices.add(new Invoice(context.getString(title), subTitle, currency + decimalFormat.format(amount)));
        }
    }

    /**
     * The countries of the country pickers, from the asset countries.json (a JSON array of
     * Country); empty when it cannot be read.
     */
    public ArrayList<Country> getCountries() {
        ArrayList<Country> countries = null;
        // The stream is closed whether or not parsing succeeds. An empty asset makes Gson return
        // null, which gives the empty list below.
        try (InputStream in = context.getAssets().open("countries.json")) {
            countries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<ArrayList<Country>>() {
                    }.getType());
        } catch (IOException e) {
            Logger.logException("CurrencyFormatter", e);
        }
        return countries != null ? countries : new ArrayList<Country>();
    }
}
