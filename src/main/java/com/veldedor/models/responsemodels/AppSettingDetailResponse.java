/*
 * A settings reply decoded by Gson, whose fields are set only from JSON and read through getters;
 * none is derived from another. Any key the server leaves out keeps its Java default, so a missing
 * boolean such as "is_login_by_phone" reads as false, and a missing string or list reads as null.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.AppLanguage;

import java.util.List;

/**
 * App settings read at start-up: the languages, the update prompt, and the admin's settings
 * (contact, links, verification and login options) for the app to keep in its preferences.
 */
public class AppSettingDetailResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * getLang returns the decoded list itself, so a change made through it alters this response.
     */
    @SerializedName("lang")
    private List<AppLanguage> lang;

    /**
     * Latest app version code, a whole number as text.
     */
    @SerializedName("version_code")
    private String versionCode;

    /**
     * Two separate flags: one for whether the update dialog is opened, one for whether the update
     * is forced. This class does not relate them to each other or compare versionCode with the
     * installed app.
     */
    @SerializedName("is_open_update_dialog")
    private boolean isOpenUpdateDialog;

    @SerializedName("is_force_update")
    private boolean isForceUpdate;

    @SerializedName("admin_contact_email")
    private String adminContactEmail;

    @SerializedName("admin_contact_phone_number")
    private String adminContactPhoneNumber;

    @SerializedName("terms_and_condition_url")
    private String termsAndConditionUrl;

    @SerializedName("privacy_policy_url")
    private String privacyPolicyUrl;

    /**
     * Key for the Google geocoding web calls.
     */
    @SerializedName("google_key")
    private String googleKey;

    /**
     * The verification and login options are independent booleans, so any combination can arrive,
     * including all false.
     */
    @SerializedName("is_verify_email")
    private boolean isVerifyEmail;

    @SerializedName("is_verify_phone")
    private boolean isVerifyPhone;

    @SerializedName("is_login_by_email")
    private boolean isLoginByEmail;

    @SerializedName("is_login_by_phone")
    private boolean isLoginByPhone;

    @SerializedName("is_login_by_social")
    private boolean isLoginBySocial;

    @SerializedName("is_referral_to_user")
    private boolean isReferralToUser;

    @SerializedName("is_show_optional_field")
    private boolean isShowOptionalField;

    /**
     * Like every other flag here, it defaults to false when the key is absent, so a reply without
     * this key reads as picture not required.
     */
    @SerializedName("is_profile_picture_required")
    private boolean isProfilePictureRequired;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<AppLanguage> getLang() {
        return lang;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public boolean isOpenUpdateDialog() {
        return isOpenUpdateDialog;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public String getAdminContactEmail() {
        return adminContactEmail;
    }

    public String getAdminContactPhoneNumber() {
        return adminContactPhoneNumber;
    }

    public String getTermsAndConditionUrl() {
        return termsAndConditionUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public boolean isVerifyEmail() {
        return isVerifyEmail;
    }

    public boolean isVerifyPhone() {
        return isVerifyPhone;
    }

    public boolean isLoginByEmail() {
        return isLoginByEmail;
    }

    public boolean isLoginByPhone() {
        return isLoginByPhone;
    }

    public boolean isLoginBySocial() {
        return isLoginBySocial;
    }

    public boolean isReferralToUser() {
        return isReferralToUser;
    }

    /**
     * Whether the address field is shown on register and profile.
     */
    public boolean isShowOptionalField() {
        return isShowOptionalField;
    }

    public boolean isProfilePictureRequired() {
        return isProfilePictureRequired;
    }
}
