/*
 * Keeps one process-wide booking state that screens read and write through getInstance(). It holds
 * the chosen location and what its city offers, the location details resent with payment, the
 * local cart, and courier and checkout choices. Lists declared final are only ever cleared and
 * refilled in place. By contrast, langs, storeLangs and courierItems are swapped for whatever list
 * their setters receive. clearCart() resets the cart and checkout group; the location fields and
 * favourites keep their values.
 */
package com.veldedor.models.singleton;

import com.google.android.gms.maps.model.LatLng;
import com.veldedor.models.datamodels.Addresses;
import com.veldedor.models.datamodels.Ads;
import com.veldedor.models.datamodels.AppLanguage;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.datamodels.Deliveries;
import com.veldedor.models.datamodels.ProductItem;
import com.veldedor.utils.ScheduleOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The booking of this app session: where the user is and what is delivered there (filled from
 * the delivery location screen), the local cart, the courier order and the checkout choices.
 * Lists are kept as the same objects for the whole session, so adapters holding them stay current.
 */
public class CurrentBooking {
    /**
     * Created on the first getInstance() call; no method sets it back to null, so the same object
     * lives for the whole process.
     */
    private static CurrentBooking instance;

    /**
     * Replaced, not refilled, by setLangs, which swaps a null argument for a new empty list.
     */
    private List<AppLanguage> langs = new ArrayList<>();
    private boolean languageChanged;

    // Location and what is delivered there
    private String currentAddress = "";
    /**
     * Null until set. The string fields start as empty strings, but the two LatLng fields have no
     * default.
     */
    private LatLng currentLatLng;
    private String currentCity = "";
    private String bookCityId = "";
    private String bookCountryId = "";
    private String currency = "";
    private String currencyCode = "";
    private String timeZone = "";
    private String serverTime = "";
    private boolean adminAllowContaclLessDelivery;
    /**
     * Final, so setDeliveryStoreList refills this same object rather than replacing it.
     */
    private final ArrayList<Deliveries> deliveryStoreList = new ArrayList<>();
    private final ArrayList<Ads> ads = new ArrayList<>();
    private String selectedDeliveryId = "";
    private boolean storeCanCreateGroup;
    private boolean storeClosed;
    private final ArrayList<String> favourite = new ArrayList<>();

    // The location details the delivery list was asked for, sent again with the payment request
    private String country = "";
    private String countryCode = "";
    private String countryCode2 = "";
    /**
     * Plain doubles that start at 0, kept apart from currentLatLng and deliveryLatLng, which start
     * null.
     */
    private double paymentLatitude;
    private double paymentLongitude;
    private String city1 = "";
    private String city2 = "";
    private String city3 = "";
    private String cityCode = "";

    // Cart
    private String cartId = "";
    /**
     * Kept apart from bookCityId and currency: clearCart() resets cartCityId and cartCurrency but
     * leaves the booking city and its currency.
     */
    private String cartCityId = "";
    private String cartCurrency = "";
    private String selectedStoreId = "";
    private List<AppLanguage> storeLangs = new ArrayList<>();
    /**
     * Paired with cartProductItemWithAllSpecificationList; clearCart() empties both together.
     */
    private final ArrayList<CartProducts> cartProductWithSelectedSpecificationList = new ArrayList<>();
    private final ArrayList<ProductItem> cartProductItemWithAllSpecificationList = new ArrayList<>();
    private String deliveryAddress = "";
    private LatLng deliveryLatLng;
    private final ArrayList<Addresses> destinationAddresses = new ArrayList<>();
    private final ArrayList<Addresses> pickupAddresses = new ArrayList<>();

    // Courier order and checkout
    private String vehicleId = "";
    /**
     * Not final: setCourierItems stores the caller's list itself, and clearCart() swaps in a new
     * empty one, so a list obtained earlier is no longer the cart's.
     */
    private ArrayList<String> courierItems = new ArrayList<>();
    private boolean allowContaclLessDelivery;
    private double totalInvoiceAmount;
    private String orderPaymentId = "";
    /**
     * Not reset by clearCart(), so a cash choice survives an emptied cart.
     */
    private boolean cashPaymentMode;
    /**
     * Set while the user orders for later; null means as soon as possible.
     */
    private ScheduleOrder schedule;

    private CurrentBooking() {
    }

    /**
     * Lazy creation: the first call builds the instance with every field at its default, and each
     * later call returns that same object.
     */
    public static CurrentBooking getInstance() {
        if (instance == null) {
            instance = new CurrentBooking();
        }
        return instance;
    }

    /**
     * Empties the local cart after the server cart was cleared or ordered; the chosen location,
     * delivery address and schedule stay.
     */
    public void clearCart() {
        // Ids go back to empty strings, the same as their initial values, rather than to null.
        cartId = "";
        cartCityId = "";
        cartCurrency = "";
        selectedStoreId = "";
        // A new list instead of clear(): setStoreLangs stores the caller's list itself, and
        // clearing it would also empty that caller's list.
        storeLangs = new ArrayList<>();
        // The final lists are cleared in place, so code already holding them sees the cart empty
        // without being handed new lists.
        cartProductWithSelectedSpecificationList.clear();
        cartProductItemWithAllSpecificationList.clear();
        destinationAddresses.clear();
        pickupAddresses.clear();
        vehicleId = "";
        // Replaced rather than cleared for the same reason as storeLangs: setCourierItems keeps
        // the caller's own list.
        courierItems = new ArrayList<>();
        allowContaclLessDelivery = false;
        totalInvoiceAmount = 0;
        orderPaymentId = "";
    }

    public List<AppLanguage> getLangs() {
        return langs;
    }

    public void setLangs(List<AppLanguage> langs) {
        // Swaps null for an empty list so getLangs() never returns null; a non-null list is stored
        // as given, not copied.
        this.langs = langs != null ? langs : new ArrayList<AppLanguage>();
    }

    public void setLanguageChanged(boolean languageChanged) {
        this.languageChanged = languageChanged;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public LatLng getCurrentLatLng() {
        return currentLatLng;
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public String getBookCityId() {
        return bookCityId;
    }

    public void setBookCityId(String bookCityId) {
        this.bookCityId = bookCityId;
    }

    public String getBookCountryId() {
        return bookCountryId;
    }

    public void setBookCountryId(String bookCountryId) {
        this.bookCountryId = bookCountryId;
    }

    /**
     * Currency sign of the city, e.g. "$".
     */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Time zone id of the city, e.g. "Asia/Kolkata".
     */
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public boolean isAdminAllowContaclLessDelivery() {
        return adminAllowContaclLessDelivery;
    }

    public void setAdminAllowContaclLessDelivery(boolean adminAllowContaclLessDelivery) {
        this.adminAllowContaclLessDelivery = adminAllowContaclLessDelivery;
    }

    /**
     * Returns the live final list, so a reference taken earlier shows the new contents after
     * setDeliveryStoreList.
     */
    public ArrayList<Deliveries> getDeliveryStoreList() {
        return deliveryStoreList;
    }

    /**
     * Clears first, then copies the elements in; a null argument leaves the list empty instead of
     * throwing.
     */
    public void setDeliveryStoreList(List<Deliveries> deliveries) {
        deliveryStoreList.clear();
        if (deliveries != null) {
            deliveryStoreList.addAll(deliveries);
        }
    }

    public ArrayList<Ads> getAds() {
        return ads;
    }

    /**
     * Same in-place refill as setDeliveryStoreList: old ads are dropped, and a null argument
     * leaves the list empty.
     */
    public void setAds(List<Ads> ads) {
        this.ads.clear();
        if (ads != null) {
            this.ads.addAll(ads);
        }
    }

    public String getSelectedDeliveryId() {
        return selectedDeliveryId;
    }

    public void setSelectedDeliveryId(String selectedDeliveryId) {
        this.selectedDeliveryId = selectedDeliveryId;
    }

    public boolean isStoreCanCreateGroup() {
        return storeCanCreateGroup;
    }

    public void setStoreCanCreateGroup(boolean storeCanCreateGroup) {
        this.storeCanCreateGroup = storeCanCreateGroup;
    }

    public void setStoreClosed(boolean storeClosed) {
        this.storeClosed = storeClosed;
    }

    /**
     * Ids of the user's favourite stores.
     */
    public ArrayList<String> getFavourite() {
        return favourite;
    }

    /**
     * Adds the given store ids; callers clear the list first to replace it.
     */
    public void setFavourite(List<String> favouriteStores) {
        // Appends with no duplicate check: adding [a, b] to a list that already holds [b] gives
        // [b, a, b].
        if (favouriteStores != null) {
            favourite.addAll(favouriteStores);
        }
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode2() {
        return countryCode2;
    }

    public void setCountryCode2(String countryCode2) {
        this.countryCode2 = countryCode2;
    }

    public double getPaymentLatitude() {
        return paymentLatitude;
    }

    public void setPaymentLatitude(double paymentLatitude) {
        this.paymentLatitude = paymentLatitude;
    }

    public double getPaymentLongitude() {
        return paymentLongitude;
    }

    public void setPaymentLongitude(double paymentLongitude) {
        this.paymentLongitude = paymentLongitude;
    }

    public String getCity1() {
        return city1;
    }

    public void setCity1(String city1) {
        this.city1 = city1;
    }

    public String getCity2() {
        return city2;
    }

    public void setCity2(String city2) {
        this.city2 = city2;
    }

    public String getCity3() {
        return city3;
    }

    public void setCity3(String city3) {
        this.city3 = city3;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getCartCityId() {
        return cartCityId;
    }

    public void setCartCityId(String cartCityId) {
        this.cartCityId = cartCityId;
    }

    public String getCartCurrency() {
        return cartCurrency;
    }

    public void setCartCurrency(String cartCurrency) {
        this.cartCurrency = cartCurrency;
    }

    public String getSelectedStoreId() {
        return selectedStoreId;
    }

    public void setSelectedStoreId(String selectedStoreId) {
        this.selectedStoreId = selectedStoreId;
    }

    /**
     * Languages of the cart's store, to open a cart line in the store's language.
     */
    public List<AppLanguage> getStoreLangs() {
        return storeLangs;
    }

    public void setStoreLangs(List<AppLanguage> storeLangs) {
        // Stores the caller's list, not a copy; unlike setLangs, a null argument is kept as null.
        this.storeLangs = storeLangs;
    }

    /**
     * The cart's lines grouped by product, as sent to the server.
     */
    public ArrayList<CartProducts> getCartProductWithSelectedSpecificationList() {
        return cartProductWithSelectedSpecificationList;
    }

    /**
     * Appends one line despite the set prefix, with no duplicate check, so adding the same product
     * twice gives two entries.
     */
    public void setCartProduct(CartProducts cartProducts) {
        cartProductWithSelectedSpecificationList.add(cartProducts);
    }

    /**
     * The items of the cart with all their specifications, for editing a cart line.
     */
    public ArrayList<ProductItem> getCartProductItemWithAllSpecificationList() {
        return cartProductItemWithAllSpecificationList;
    }

    /**
     * Appends one item; the list only shrinks through clearCart() or through edits to the returned
     * list.
     */
    public void setCartProductItemWithAllSpecificationList(ProductItem productItem) {
        cartProductItemWithAllSpecificationList.add(productItem);
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public LatLng getDeliveryLatLng() {
        return deliveryLatLng;
    }

    public void setDeliveryLatLng(LatLng deliveryLatLng) {
        this.deliveryLatLng = deliveryLatLng;
    }

    public ArrayList<Addresses> getDestinationAddresses() {
        return destinationAddresses;
    }

    public void setDestinationAddresses(Addresses destination) {
        // Appends, so each call adds another destination; clearCart() is the only method here that
        // removes them.
        destinationAddresses.add(destination);
    }

    public ArrayList<Addresses> getPickupAddresses() {
        return pickupAddresses;
    }

    public void setPickupAddresses(Addresses pickup) {
        // Appends like setDestinationAddresses; pickups accumulate until clearCart() empties the
        // list.
        pickupAddresses.add(pickup);
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * Paths of the pictures of a courier order's items.
     */
    public ArrayList<String> getCourierItems() {
        return courierItems;
    }

    public void setCourierItems(ArrayList<String> courierItems) {
        // Keeps the caller's list itself; a null argument makes getCourierItems() return null
        // until clearCart() runs.
        this.courierItems = courierItems;
    }

    public boolean isAllowContaclLessDelivery() {
        return allowContaclLessDelivery;
    }

    public void setAllowContaclLessDelivery(boolean allowContaclLessDelivery) {
        this.allowContaclLessDelivery = allowContaclLessDelivery;
    }

    public double getTotalInvoiceAmount() {
        return totalInvoiceAmount;
    }

    public void setTotalInvoiceAmount(double totalInvoiceAmount) {
        this.totalInvoiceAmount = totalInvoiceAmount;
    }

    public String getOrderPaymentId() {
        return orderPaymentId;
    }

    public void setOrderPaymentId(String orderPaymentId) {
        this.orderPaymentId = orderPaymentId;
    }

    public boolean isCashPaymentMode() {
        return cashPaymentMode;
    }

    public void setCashPaymentMode(boolean cashPaymentMode) {
        this.cashPaymentMode = cashPaymentMode;
    }

    public ScheduleOrder getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleOrder schedule) {
        this.schedule = schedule;
    }

    /**
     * True exactly when a ScheduleOrder is set. clearCart() leaves schedule alone, so a scheduled
     * time survives an emptied cart.
     */
    public boolean isFutureOrder() {
        return schedule != null;
    }
}
