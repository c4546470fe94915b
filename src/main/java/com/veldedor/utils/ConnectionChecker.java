/*
 * Keeps the app's stored values in one private SharedPreferences file, as a single instance per
 * application context. The values fall into three groups: device options, the logged-in user's
 * profile, and the server's admin settings. putUser and putAppSettings each write their whole
 * group through one editor, and clearSession removes only the user group. Getters return a default
 * when a key is absent: an empty string, false, true for the image and sound options, "en" for the
 * language code, and 0 for numbers. Creating the instance pushes the stored language index to
 * ApiClient, and putLanguageIndex pushes it again, so the two always match.
 */
package com.veldedor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veldedor.models.datamodels.User;
import com.veldedor.models.responsemodels.AppSettingDetailResponse;
import com.veldedor.parser.ApiClient;

/**
 * The app's stored preferences: this device (tokens, language, image and sound options), the
 * logged-in user, and the admin settings from the server.
 */
public class ConnectionChecker {
    /**
     * Name of the preferences file. Renaming it would leave every earlier value behind in the old
     * file, and every getter would then return its default.
     */
    private static final String PREFERENCES_NAME = "veldedor_preferences";

    /**
     * Preference keys for device-level values. Changing a key string makes any value stored under
     * the old key unreadable.
     */
    private static final String DEVICE_TOKEN = "device_token";
    private static final String CART_UNIQUE_TOKEN = "cart_unique_token";
    private static final String LANGUAGE_CODE = "language_code";
    private static final String LANGUAGE_INDEX = "language_index";
    private static final String WELCOME_SEEN = "welcome_seen";
    private static final String PUSH_NOTIFICATION_SOUND = "push_notification_sound";
    private static final String LOAD_STORE_IMAGE = "load_store_image";
    private static final String LOAD_PRODUCT_IMAGE = "load_product_image";

    /**
     * Keys for the logged-in user. Each one must also be listed in USER_KEYS, or clearSession
     * leaves it in place after logout.
     */
    private static final String USER_ID = "user_id";
    private static final String SERVER_TOKEN = "server_token";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String COUNTRY_PHONE_CODE = "country_phone_code";
    private static final String COUNTRY_CODE = "country_code";
    private static final String ADDRESS = "address";
    private static final String IMAGE_URL = "image_url";
    private static final String SOCIAL_ID = "social_id";
    private static final String REFERRAL_CODE = "referral_code";
    private static final String WALLET_AMOUNT = "wallet_amount";
    private static final String WALLET_CURRENCY_CODE = "wallet_currency_code";
    private static final String EMAIL_VERIFIED = "is_email_verified";
    private static final String PHONE_NUMBER_VERIFIED = "is_phone_number_verified";

    /**
     * Keys for the admin settings. They are absent from USER_KEYS, so they survive clearSession,
     * and only putAppSettings refreshes them.
     */
    private static final String ADMIN_EMAIL = "admin_email";
    private static final String CONTACT_PHONE = "contact_phone";
    private static final String TERMS_AND_CONDITION_URL = "terms_and_condition_url";
    private static final String POLICY_URL = "policy_url";
    private static final String GOOGLE_API_KEY = "google_api_key";
    private static final String EMAIL_VERIFICATION = "is_email_verification";
    private static final String PHONE_VERIFICATION = "is_phone_verification";
    private static final String EMAIL_LOGIN = "is_login_by_email";
    private static final String PHONE_LOGIN = "is_login_by_phone";
    private static final String SOCIAL_LOGIN = "is_login_by_social";
    private static final String REFERRAL_ON = "is_referral_on";
    private static final String ADDRESS_FIELD_VISIBLE = "is_address_field_visible";
    private static final String PROFILE_PICTURE_REQUIRED = "is_profile_picture_required";

    /**
     * The keys clearSession removes: everything about the logged-in user.
     */
    private static final String[] USER_KEYS = {USER_ID, SERVER_TOKEN, FIRST_NAME, LAST_NAME, EMAIL, PHONE_NUMBER,
            COUNTRY_PHONE_CODE, COUNTRY_CODE, ADDRESS, IMAGE_URL, SOCIAL_ID, REFERRAL_CODE, WALLET_AMOUNT,
            WALLET_CURRENCY_CODE, EMAIL_VERIFIED, PHONE_NUMBER_VERIFIED};

    /**
     * Cached instance. getInstance replaces it whenever it is called with a different application
     * context.
     */
    private static ConnectionChecker instance;

    /**
     * The application context, or the given context when that has none. It is held for the life of
     * the instance.
     */
    private final Context context;
    private final SharedPreferences preferences;

    private ConnectionChecker(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Every request carries the stored language in its lang header.
        ApiClient.setLanguage(getLanguageIndex());
    }

    /**
     * One instance per application; a new application (a new test, say) gets a new one.
     */
    public static ConnectionChecker getInstance(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compares references. Calls within the same application reuse the cached instance, so the
        // constructor and its language push run once for that context.
        if (instance == null || instance.context != applicationContext) {
            instance = new ConnectionChecker(applicationContext);
        }
        return instance;
    }

    /**
     * An absent key reads as "", never null, so callers can test the result with
     * TextUtils.isEmpty.
     */
    private String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Each single-value setter opens its own editor and applies it. apply updates memory at once
     * and writes to disk in the background.
     */
    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Whether the device is online now.
     */
    public boolean isConnected() {
        // Checked live on every call; nothing is stored.
        return AppUtils.isNetworkAvailable(context);
    }

    public String getDeviceToken() {
        return getString(DEVICE_TOKEN);
    }

    public void setDeviceToken(String deviceToken) {
        putString(DEVICE_TOKEN, deviceToken);
    }

    /**
     * Identifies a guest's cart to the server; a fresh install gets a random one on first use.
     */
    public String getCartUniqueToken() {
        // Created lazily on first read and kept until putCartUniqueToken overwrites it. It is not
        // in USER_KEYS, so the same token outlives logout.
        String token = getString(CART_UNIQUE_TOKEN);
        if (TextUtils.isEmpty(token)) {
            token = AppUtils.generateRandomString();
            putCartUniqueToken(token);
        }
        return token;
    }

    public void putCartUniqueToken(String cartUniqueToken) {
        putString(CART_UNIQUE_TOKEN, cartUniqueToken);
    }

    public String getLanguageCode() {
        // Defaults to "en", whereas the other string getters default to "".
        return preferences.getString(LANGUAGE_CODE, "en");
    }

    public void putLanguageCode(String languageCode) {
        putString(LANGUAGE_CODE, languageCode);
    }

    /**
     * Index of the app language in the server's language list; sent with every request.
     */
    public int getLanguageIndex() {
        // Defaults to 0 until putLanguageIndex has stored a value.
        return preferences.getInt(LANGUAGE_INDEX, 0);
    }

    public void putLanguageIndex(int languageIndex) {
        // Stores the index before pushing it to ApiClient, so the next start of the app reads back
        // the same value that requests are now using.
        preferences.edit().putInt(LANGUAGE_INDEX, languageIndex).apply();
        ApiClient.setLanguage(languageIndex);
    }

    public void setWelcomeSeen(boolean welcomeSeen) {
        putBoolean(WELCOME_SEEN, welcomeSeen);
    }

    public boolean isPushNotificationSoundOn() {
        // Sound and both image options default to true, so they stay on until the user turns them
        // off.
        return preferences.getBoolean(PUSH_NOTIFICATION_SOUND, true);
    }

    public void putPushNotificationSoundOn(boolean on) {
        putBoolean(PUSH_NOTIFICATION_SOUND, on);
    }

    public boolean isLoadStoreImage() {
        return preferences.getBoolean(LOAD_STORE_IMAGE, true);
    }

    public void putLoadStoreImage(boolean load) {
        putBoolean(LOAD_STORE_IMAGE, load);
    }

    public boolean isLoadProductImage() {
        return preferences.getBoolean(LOAD_PRODUCT_IMAGE, true);
    }

    public void putLoadProductImage(boolean load) {
        putBoolean(LOAD_PRODUCT_IMAGE, load);
    }

    /**
     * Stores the logged-in user as the server sent it (login, register, profile update).
     */
    public void putUser(User user) {
        // Writes every user field through one editor in a single apply. The wallet value is cast
        // down to float because preferences have no double type.
        preferences.edit()
                .putString(USER_ID, user.getId())
                .putString(SERVER_TOKEN, user.getServerToken())
                .putString(FIRST_NAME, user.getFirstName())
                .putString(LAST_NAME, user.getLastName())
                .putString(EMAIL, user.getEmail())
                .putString(PHONE_NUMBER, user.getPhone())
                .putString(COUNTRY_PHONE_CODE, user.getCountryPhoneCode())
                .putString(COUNTRY_CODE, user.getCountryCode())
                .putString(ADDRESS, user.getAddress())
                .putString(IMAGE_URL, user.getImageUrl())
                .putString(SOCIAL_ID, user.getSocialId())
                .putString(REFERRAL_CODE, user.getReferralCode())
                .putFloat(WALLET_AMOUNT, (float) user.getWallet())
                .putString(WALLET_CURRENCY_CODE, user.getWalletCurrencyCode())
                .putBoolean(EMAIL_VERIFIED, user.isEmailVerified())
                .putBoolean(PHONE_NUMBER_VERIFIED, user.isPhoneNumberVerified())
                .apply();
    }

    /**
     * Forgets the logged-in user; device, language and admin settings stay.
     */
    public void clearSession() {
        // Gathers every removal in one editor and applies them once.
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    public boolean isLoggedIn() {
        // Logged in means a non-empty stored user id. After clearSession the id reads as "", so
        // this returns false.
        return !TextUtils.isEmpty(getUserId());
    }

    public String getUserId() {
        return getString(USER_ID);
    }

    public String getServerToken() {
        return getString(SERVER_TOKEN);
    }

    public String getFirstName() {
        return getString(FIRST_NAME);
    }

    public String getLastName() {
        return getString(LAST_NAME);
    }

    public String getEmail() {
        return getString(EMAIL);
    }

    public String getPhoneNumber() {
        return getString(PHONE_NUMBER);
    }

    /**
     * Calling code of the user's phone, e.g. "+91".
     */
    public String getCountryPhoneCode() {
        return getString(COUNTRY_PHONE_CODE);
    }

    /**
     * Two-letter code of the user's country, e.g. "IN".
     */
    public String getCountryCode() {
        return getString(COUNTRY_CODE);
    }

    public String getAddress() {
        return getString(ADDRESS);
    }

    /**
     * Path of the user's picture on the server.
     */
    public String getImageUrl() {
        return getString(IMAGE_URL);
    }

    /**
     * Empty for users who registered with email or phone and a password.
     */
    public String getSocialId() {
        return getString(SOCIAL_ID);
    }

    public String getReferralCode() {
        return getString(REFERRAL_CODE);
    }

    public float getWalletAmount() {
        // Reads 0 when no wallet amount is stored, for example after clearSession. Both putUser
        // and putWalletAmount write this key.
        return preferences.getFloat(WALLET_AMOUNT, 0);
    }

    public void putWalletAmount(float walletAmount) {
        preferences.edit().putFloat(WALLET_AMOUNT, walletAmount).apply();
    }

    public String getWalletCurrencyCode() {
        return getString(WALLET_CURRENCY_CODE);
    }

    public void putWalletCurrencyCode(String walletCurrencyCode) {
        putString(WALLET_CURRENCY_CODE, walletCurrencyCode);
    }

    public boolean isEmailVerified() {
        // Reads false when no user is stored.
        return preferences.getBoolean(EMAIL_VERIFIED, false);
    }

    public void putIsEmailVerified(boolean verified) {
        putBoolean(EMAIL_VERIFIED, verified);
    }

    public boolean isPhoneVerified() {
        return preferences.getBoolean(PHONE_NUMBER_VERIFIED, false);
    }

    public void putIsPhoneNumberVerified(boolean verified) {
        putBoolean(PHONE_NUMBER_VERIFIED, verified);
    }

    /**
     * Stores the admin settings of the server's settings reply.
     */
    public void putAppSettings(AppSettingDetailResponse settings) {
        // Writes all admin settings in one batch. Until this first runs, every flag below reads
        // false and every string reads "".
        preferences.edit()
                .putString(ADMIN_EMAIL, settings.getAdminContactEmail())
                .putString(CONTACT_PHONE, settings.getAdminContactPhoneNumber())
                .putString(TERMS_AND_CONDITION_URL, settings.getTermsAndConditionUrl())
                .putString(POLICY_URL, settings.getPrivacyPolicyUrl())
                .putString(GOOGLE_API_KEY, settings.getGoogleKey())
                .putBoolean(EMAIL_VERIFICATION, settings.isVerifyEmail())
                .putBoolean(PHONE_VERIFICATION, settings.isVerifyPhone())
                .putBoolean(EMAIL_LOGIN, settings.isLoginByEmail())
                .putBoolean(PHONE_LOGIN, settings.isLoginByPhone())
                .putBoolean(SOCIAL_LOGIN, settings.isLoginBySocial())
                .putBoolean(REFERRAL_ON, settings.isReferralToUser())
                .putBoolean(ADDRESS_FIELD_VISIBLE, settings.isShowOptionalField())
                .putBoolean(PROFILE_PICTURE_REQUIRED, settings.isProfilePictureRequired())
                .apply();
    }

    public String getAdminEmail() {
        return getString(ADMIN_EMAIL);
    }

    public String getContactPhone() {
        return getString(CONTACT_PHONE);
    }

    public String getTermsAndConditionUrl() {
        return getString(TERMS_AND_CONDITION_URL);
    }

    public String getPolicyUrl() {
        return getString(POLICY_URL);
    }

    /**
     * Key for the Google geocoding and distance web calls.
     */
    public String getGoogleApiKey() {
        return getString(GOOGLE_API_KEY);
    }

    public boolean isEmailVerificationRequired() {
        // Reads false until putAppSettings has stored the server's value.
        return preferences.getBoolean(EMAIL_VERIFICATION, false);
    }

    public boolean isPhoneVerificationRequired() {
        return preferences.getBoolean(PHONE_VERIFICATION, false);
    }

    public boolean isEmailLoginEnabled() {
        return preferences.getBoolean(EMAIL_LOGIN, false);
    }

    public boolean isPhoneLoginEnabled() {
        return preferences.getBoolean(PHONE_LOGIN, false);
    }

    public boolean isSocialLoginEnabled() {
        return preferences.getBoolean(SOCIAL_LOGIN, false);
    }

    public boolean getIsReferralOn() {
        return preferences.getBoolean(REFERRAL_ON, false);
    }

    public boolean getIsAddressFieldVisible() {
        return preferences.getBoolean(ADDRESS_FIELD_VISIBLE, false);
    }

    public boolean getIsProfilePictureRequired() {
        return preferences.getBoolean(PROFILE_PICTURE_REQUIRED, false);
    }
}
