/*
 * Collects an email or phone and a password, checks them against the login modes that userPrefs
 * enables, and posts a manual or social login. It also runs the forgot-password and
 * language-switch dialogs. The hint that updateEmailHint sets decides which pattern validateInputs
 * applies, so the two must stay in step. A successful login either opens home or returns RESULT_OK
 * to a caller that started LoginActivity for a result. Password reset runs as a chain: phone
 * dialog, forgotPassword request, OTP dialog, then reset dialog. Changing the language stores the
 * new code and restarts the app from the splash screen.
 */
package com.veldedor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daba.users.R;
import com.veldedor.LoginActivity;
import com.veldedor.component.CustomAlertDialog;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.LanguageDialog;
import com.veldedor.component.OtpVerificationDialog;
import com.veldedor.component.ResetPasswordDialog;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.models.responsemodels.UserDataResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;
import com.google.android.material.textfield.TextInputLayout;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click and editor-action listener. Both the button route and the Done-key route
 * run validateInputs and then login with an empty social id.
 */
public class LoginFragment extends Fragment implements TextView.OnEditorActionListener,
        View.OnClickListener {

    private CustomFontEditTextView emailField, passwordField;
    private CustomFontTextView languageView, forgotPasswordView;
    private CustomFontButton loginButton;
    private TextInputLayout emailLayout;
    private LinearLayout socialLayout;

    private LoginActivity activity;

    //------------------------------------------------------
    //************ OVERRIDE METHODS ************************
    //------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to LoginActivity. Hosting it anywhere else throws
        // ClassCastException here. Every later step reads userPrefs, apiManager and the social-login
        // setup through this field.
        activity = (LoginActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        emailField = view.findViewById(R.id.etLoginEmail);
        passwordField = view.findViewById(R.id.etLoginPassword);
        forgotPasswordView = view.findViewById(R.id.tvForgotPassword);
        loginButton = view.findViewById(R.id.btnLogin);
        emailLayout = view.findViewById(R.id.tilEmail);
        languageView = view.findViewById(R.id.tvLanguage);
        socialLayout = view.findViewById(R.id.llSocialButton);

        //set FB Login
        activity.initFBLogin(view);
        // The host wires Google and Twitter sign-in onto views inside this layout, so these calls
        // run on the inflated view before it is returned.
        activity.initGoogleLogin(view);
        activity.initTwitterLogin(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views exist. The hint set here is the text that validateInputs later
        // compares against.
        updateEmailHint();
        // show hide social login support button
        setSocialButtonsVisible(activity.userPrefs.isSocialLoginEnabled());
        // Shows the name that belongs to the stored language code on the language picker.
        setLanguageLabel();
        forgotPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        passwordField.setOnEditorActionListener(this);
        languageView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the password field submits. Returning true marks the action as
        // handled even when validation fails.
        if (v.getId() == R.id.etLoginPassword && actionId == EditorInfo.IME_ACTION_DONE) {
            if (validateInputs())
                login("");
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvForgotPassword) {
            showForgotPasswordDialog();
        } else if (v.getId() == R.id.btnLogin) {
            // An empty social id is what tells login to do a manual login with the typed email and
            // password.
            if (validateInputs())
                login("");
        } else if (v.getId() == R.id.tvLanguage) {
            showLanguageDialog();
        }
    }

    //------------------------------------------------------
    //************ PRIVATE METHODS  ************************
    //------------------------------------------------------
    private void setSocialButtonsVisible(boolean isVisible) {
        socialLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void updateEmailHint() {
        // With both modes enabled the hint is the combined one, and with phone only it is the
        // phone hint. Any other case, including neither mode enabled, falls back to the email
        // hint.
        if (activity.userPrefs.isEmailLoginEnabled() && activity.userPrefs.isPhoneLoginEnabled()) {
            emailLayout.setHint(getResources().getString(R.string.text_email_or_phone));
        } else if (activity.userPrefs.isPhoneLoginEnabled()) {
            emailLayout.setHint(getResources().getString(R.string.text_phone));
        } else {
            emailLayout.setHint(getResources().getString(R.string.text_email));
        }

    }

    private void requestPasswordReset(String phone) {

        // Shown before the request and dismissed by either callback.
        AppUtils.showProgressDialog(activity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            // The request carries only a type value and the phone number entered in the dialog.
            jsonObject.put("type", 7);
            jsonObject.put("phone", phone);

        } catch (JSONException e) {
            Logger.logThrowable("LOG_IN_FRAGMENT", e);
        }
        RequestBody requestBody = ApiClient.jsonObjectToRequestBody(jsonObject);
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);

        Call<IsSuccessResponse> responseCall = apiInterface.forgotPassword(requestBody);
        responseCall.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(@NotNull Call<IsSuccessResponse> call, @NotNull Response<IsSuccessResponse> response) {
                AppUtils.dismissProgressDialog();
                // The body is only read after apiManager accepts the response. In the accept path, the
                // progress dialog was already dismissed above, so no branch below needs to dismiss
                // it.
                if (activity.apiManager.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        // The phone dialog is closed only after the server accepts the number, so
                        // an error leaves it open for correction.
                        if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
                            forgotPasswordDialog.dismiss();
                        }
                        // The OTP dialog gets the same phone. Once it reports a verified code, the
                        // phone and code are passed to ResetPasswordDialog, where the new password
                        // is set.
                        new OtpVerificationDialog(activity, phone) {
                            @Override
                            public void onOtpVerified(String phone, String otpVerify) {
                                new ResetPasswordDialog(activity, phone, otpVerify) {

                                }.show();
                            }
                        }.show();
                    } else {
                        // A rejected request shows the server's error code and keeps the phone
                        // dialog on screen.
                        AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                Logger.logThrowable("LOG_IN_FRAGMENT", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Kept so that a second tap cannot stack another dialog and so that requestPasswordReset can
     * close it on success.
     */
    private CustomAlertDialog forgotPasswordDialog;

    private void showForgotPasswordDialog() {
        if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
            return;
        }
        forgotPasswordDialog = new CustomAlertDialog(activity,
                activity.getString(R.string.text_forgot_password),
                activity.getString(R.string.msg_forgot_password),
                activity.getString(R.string.text_cancel),
                activity.getString(R.string.text_ok),
                null,
                activity.getString(R.string.text_phone),
                false, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_PHONE) {
            @Override
            public void onClickLeftButton() {
                dismiss();
            }

            @Override
            public void onClickRightButton(CustomFontEditTextView customFontEditTextView,
                                           CustomFontEditTextView phoneView) {
                // A number that fails Patterns.PHONE sets an inline error and keeps the dialog
                // open. No request is sent.
                String phone = phoneView.getText().toString();
                if (!Patterns.PHONE.matcher(phone).matches()) {
                    phoneView.setError(activity.getString(R.string.msg_please_enter_valid_phone));
                    return;
                }
                requestPasswordReset(phone);
            }
        };
        forgotPasswordDialog.show();
    }

    /**
     * Held for the same duplicate-dialog guard as forgotPasswordDialog.
     */
    private LanguageDialog languageDialog;

    private void showLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }
        languageDialog = new LanguageDialog(activity) {
            @Override
            public void onLanguageSelected(String name, String code) {
                // The label changes even when the same language is picked again.
                languageView.setText(name);
                // Only a different code is saved. Its index is looked up in the booking's language
                // list, and the changed flag on the CurrentBooking singleton is set before the
                // restart.
                if (!TextUtils.equals(activity.userPrefs.getLanguageCode(), code)) {
                    activity.userPrefs.putLanguageCode(code);
                    activity.userPrefs.putLanguageIndex(activity
                            .findLanguageIndex(code, activity.currentBooking.getLangs(), false));
                    CurrentBooking.getInstance().setLanguageChanged(true);
                    // finishAffinity clears the task so that no screen survives in the old locale
                    // before openSplashScreen relaunches.
                    activity.finishAffinity();
                    activity.openSplashScreen();
                }
                // Dismissed in every case, including after the restart has begun.
                dismiss();
            }
        };
        languageDialog.show();
    }

    private void setLanguageLabel() {

        // language_code and language_name are read as parallel arrays: the name at index i belongs
        // to the code at index i.
        TypedArray langCodeTypedArray = activity.getResources()
                .obtainTypedArray(R.array.language_code);
        TypedArray langNameTypedArray = activity.getResources()
                .obtainTypedArray(R.array.language_name);
        int langCount = langCodeTypedArray.length();

        // The first matching code wins. If none matches, the label keeps the text it already has.
        for (int i = 0; i < langCount; i++) {
            if (TextUtils.equals(activity.userPrefs.getLanguageCode(),
                    langCodeTypedArray.getString(i))) {
                languageView.setText(langNameTypedArray.getString(i));
                break;
            }
        }
        // Both TypedArrays are recycled on every path, because the loop only breaks and never
        // returns.
        langCodeTypedArray.recycle();
        langNameTypedArray.recycle();
    }

    /**
     * Returns null when the password is acceptable, and otherwise the message it also put on the
     * field. For example, a five-character password is not empty but fails the length check of 6,
     * so msg_please_enter_valid_password is returned.
     */
    private String validatePassword() {
        String error = null;
        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            error = getString(R.string.msg_enter_password);
            passwordField.setError(error);
            passwordField.requestFocus();
        } else if (passwordField.getText().toString().length() < 6) {
            error = getString(R.string.msg_please_enter_valid_password);
            passwordField.setError(error);
            passwordField.requestFocus();
        }

        return error;
    }


    //------------------------------------------------------
    //************ PUBLIC METHODS  *************************
    //------------------------------------------------------


    public void clearErrors() {
        // emailField is null until onCreateView has run, so this check covers calls made before
        // the view exists. passwordField is assigned in the same step.
        if (emailField != null) {
            emailField.setError(null);
            passwordField.setError(null);
        }
    }

    /**
     * method to validate email & password
     */
    protected boolean validateInputs() {
        String error = null;
        // The rules are chosen by comparing the trimmed hint text with the three hint strings. For
        // example, with both modes enabled the hint is text_email_or_phone, so an entry matching
        // either the email or the phone pattern passes, and then only the password is checked.
        if (TextUtils.equals(emailLayout.getHint().toString().trim(), getResources()
                .getString(R.string.text_email_or_phone))) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()
                    && !Patterns.PHONE.matcher(emailField.getText().toString().trim()).matches()) {
                error = getString(R.string.msg_please_enter_valid_email_or_phone);
                emailField.setError(error);
                emailField.requestFocus();
            } else {
                error = validatePassword();
            }
        } else if (TextUtils.equals(emailLayout.getHint().toString().trim(),
                getResources().getString(R.string.text_phone))) {
            if (!Patterns.PHONE.matcher(emailField.getText().toString().trim()).matches()) {
                error = getString(R.string.msg_please_enter_valid_phone);
                emailField.setError(error);
                emailField.requestFocus();
            } else {
                error = validatePassword();
            }
        } else if (TextUtils.equals(emailLayout.getHint().toString().trim(),
                getResources().getString(R.string.text_email))) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                error = getString(R.string.msg_please_enter_valid_email);
                emailField.setError(error);
                emailField.requestFocus();
            } else {
                error = validatePassword();
            }
        }

        // Valid means no branch produced an error. A hint that matches none of the three strings
        // also leaves error null and returns true.
        return TextUtils.isEmpty(error);
    }


    //---------------------------------------------------------------------------------
    //******************************** User Login *************************************
    //---------------------------------------------------------------------------------
    public void login(String socialId) {
        String loginBy;
        JSONObject jsonObject = new JSONObject();
        try {

            // A non-empty socialId marks a social login, sent with empty email and password.
            // Otherwise the typed values are sent, with social_id as given, which is empty for a
            // manual login.
            if (!TextUtils.isEmpty(socialId)) {
                jsonObject.put("email", "");
                jsonObject.put("password", "");
                jsonObject.put("social_id", socialId);
                loginBy = "social";
            } else {
                jsonObject.put("email", emailField.getText().toString());
                jsonObject.put("password", passwordField.getText().toString());
                jsonObject.put("social_id", socialId);
                loginBy = "manual";
            }

            jsonObject.put("login_by", loginBy);
            // Cart token, device token and app version are sent for both kinds of login.
            jsonObject.put("cart_unique_token", activity.userPrefs.getCartUniqueToken());
            jsonObject.put("device_type", "android");
            jsonObject.put("device_token", activity.userPrefs.getDeviceToken());
            jsonObject.put("app_version", activity.getAppVersionName());

        } catch (JSONException e) {
            Logger.logThrowable("LOG_IN_FRAGMENT", e);
        }

        // On a valid login this dialog is not dismissed here. Closing it is left to the apiManager or
        // to the next screen.
        AppUtils.showProgressDialog(activity, false);
        RequestBody requestBody = ApiClient.jsonObjectToRequestBody(jsonObject);
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);

        Call<UserDataResponse> loginCall = apiInterface.login(requestBody);

        loginCall.enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(@NotNull Call<UserDataResponse> call,
                                   @NotNull Response<UserDataResponse> response) {
                // parseUserData decides whether the login succeeded. Only then is the server
                // message shown and the booking city id reset to empty.
                if (activity.apiManager.parseUserData(response)) {
                    AppUtils.showMessageCode(response.body().getMessage(), activity);
                    CurrentBooking.getInstance().setBookCityId("");
                    // A null calling activity means LoginActivity was not started for a result, so
                    // the user goes home. Otherwise RESULT_OK is returned to the caller and this
                    // screen closes.
                    if (activity.getCallingActivity() == null) {
                        activity.openHome();
                    } else {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                Logger.logThrowable("LOG_IN_FRAGMENT", t);
                // A network failure only logs and dismisses the dialog. The typed inputs stay in
                // place for another attempt.
                AppUtils.dismissProgressDialog();

            }
        });
    }

}
