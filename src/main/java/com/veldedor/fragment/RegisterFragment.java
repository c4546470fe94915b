/*
 * Runs a sign-up screen hosted by LoginActivity. It collects name, email, password, address,
 * phone, country, city, an optional referral code and an optional profile picture, validates them,
 * can verify phone and/or email with a one-time code, and then posts a multipart registration
 * request. The host activity is captured in onCreate and the views in onCreateView.
 * onActivityCreated then wires the listeners and starts country loading, which uses the last known
 * location and a background geocoder to preselect a country, falling back to the first list entry.
 * A picture goes through a permission check, a camera-or-gallery chooser, a crop screen and
 * compression, and the resulting path feeds the upload. prefillSocialData switches the form to
 * social sign-up: it hides the password fields and sets socialId, which register uses to choose
 * the login type.
 */
package com.veldedor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.daba.users.R;
import com.veldedor.LoginActivity;
import com.veldedor.component.ChoosePictureDialog;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CountryPickerDialog;
import com.veldedor.component.CustomAlertDialog;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontCheckBox;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.Country;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.models.responsemodels.OtpResponse;
import com.veldedor.models.responsemodels.UserDataResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.ImageCompressTask;
import com.veldedor.utils.ImageFileHelper;
import com.veldedor.utils.Logger;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "REGISTER_FRAGMENT";
    /**
     * Request codes: 1 marks a gallery pick and 2 a camera capture in onActivityResult. 3 tags the
     * joint camera and storage permission request in onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int CAMERA_STORAGE_PERMISSION_REQ_CODE = 3;
    /**
     * Holds the country list. loadCountries replaces it with the list from apiManager. The picker,
     * selectCountry and the geocoding fallbacks read it, and several paths take element 0 as the
     * default country.
     */
    public ArrayList<Country> countries;
    private ImageView profileImage, successIcon;
    private FrameLayout profileImageSelect;
    private CustomFontEditTextView firstNameInput, lastNameInput, emailInput;
    private CustomFontEditTextView passwordInput, addressInput, mobileInput, countryInput, cityInput;
    private CustomFontButton registerButton;
    private CountryPickerDialog countryDialog;
    private TextInputLayout addressLayout, passwordLayout, retypePasswordLayout;
    private ImageFileHelper fileHelper;
    private CustomFontEditTextView referralInput, retypePasswordInput;
    private CustomFontTextView applyReferral;
    /**
     * Local path of the picture to upload. It is set from the crop result and then replaced by the
     * compressed file, or from the saved social profile bitmap. register sends no file part while
     * it is empty.
     */
    private String imagePath;
    /**
     * Current picture Uri: the camera output target, the gallery pick, the crop result or the
     * social profile image. validateInput checks it when prefs require a profile picture.
     */
    private Uri imageUri;
    private LoginActivity loginActivity;
    /**
     * Null until selectCountry applies a country. Validation, the referral check and register read
     * its code, name and first currency.
     */
    private Country selectedCountry;
    /**
     * Holds a code only after the server accepted it in checkReferralCode. selectCountry resets it
     * to empty on every country change.
     */
    private String referralCode = "";
    /**
     * Empty means manual sign-up. prefillSocialData sets it, and a non-empty value makes register
     * send login_by "social" with an empty password.
     */
    private String socialId = "";
    private Spinner phoneCodeSpinner;
    private LinearLayout referralLayout, socialButtonLayout;
    private CustomFontCheckBox termsCheckBox;
    private CustomFontTextView policyText;
    /**
     * Kept so a second rationale dialog is not stacked on a showing one, and so
     * dismissPermissionDialog can close and drop it.
     */
    private ConfirmDialog permissionDialog;


    /**
     * Handles the register button. After validation it builds the OTP request body, whose fields
     * depend on the activity's verification type, or it registers at once when the type is none of
     * 1 to 3.
     */
    private void submitOtpRequest() {
        if (validateInput()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The type is sent as the string "7"; checkReferralCode sends the same value as a
                // number.
                jsonObject.put("type", String.valueOf(7));
                // 1: phone only, 2: email only, 3: both, otherwise no verification
                switch (loginActivity.getOtpVerificationType()) {
                    case 1:
                        jsonObject.put("phone", mobileInput.getText().toString());
                        jsonObject.put("country_phone_code", phoneCodeSpinner.getSelectedItem().toString());
                        break;
                    case 2:
                        jsonObject.put("email", emailInput.getText().toString());
                        break;
                    case 3:
                        jsonObject.put("email", emailInput.getText().toString());
                        jsonObject.put("phone", mobileInput.getText().toString());
                        jsonObject.put("country_phone_code", phoneCodeSpinner.getSelectedItem().toString());
                        break;
                    default:
                        // With no verification configured, the OTP round trip is skipped. The
                        // return keeps sendOtpRequest from firing as well.
                        register();
                        return;
                }
                sendOtpRequest(jsonObject);
            } catch (JSONException e) {
                // A JSON failure is only logged; no request is sent and the form stays as it is.
                Logger.logThrowable(TAG, e);
            }
        }
    }

    /**
     * open gallery for getting required image from gallery.
     */

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private void dismissPermissionDialog() {
        // Only a showing dialog is dismissed and dropped, so the next showCameraPermissionDialog
        // builds a fresh one.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    private void loadCountries() {
        // The location callback decides the preselected country, so selectCountry, and through it
        // the bound views, are used as soon as a location or fallback arrives.
        countries = loginActivity.apiManager.getCountries();
        loginActivity.locationHelper.getLastLocation(loginActivity, this::onLocationReceived);
    }

    /**
     * @param bitmap bitmap of selected image
     * @return instance of image file
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        // Every call writes the same "name.jpg" in the app files directory, so each save
        // overwrites the previous copy. Quality 100 applies no JPEG size reduction at this step.
        File file = new File(loginActivity.getFilesDir(), "name.jpg");
        try {
            OutputStream os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Any exception is only logged. The File is still returned, so the caller gets a path
            // whether or not the write finished.
            Logger.logException(RegisterFragment.class.getSimpleName(), e);
        }
        return file;
    }

    /**
     * sending request on server for send otp on given number and email.
     *
     * @param jsonObject data which have to required in request.
     */
    private void sendOtpRequest(JSONObject jsonObject) {
        // The progress dialog opened here is dismissed in onFailure, or once apiManager accepts
        // the HTTP response.
        AppUtils.showProgressDialog(loginActivity, false);
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        Call<OtpResponse> otpResponseCall = apiService.getOtpVerify(ApiClient.jsonObjectToRequestBody(jsonObject));
        otpResponseCall.enqueue(new Callback<OtpResponse>() {
            @Override
            public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                if (loginActivity.apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    // Both OTP codes come back in the response body. They are handed to the
                    // dialog, which compares the typed input against them on the device.
                    if (response.body().isSuccess()) {
                        // Hints per type: a single field for phone (1) or email (2), two fields
                        // with the email first for type 3; any other type shows no dialog.
                        switch (loginActivity.getOtpVerificationType()) {
                            case 1:
                                showOtpVerifyDialog(response.body().getOtpForEmail(), response.body().getOtpForSms(), "", getResources().getString(R.string.text_phone_otp), false);
                                break;
                            case 2:
                                showOtpVerifyDialog(response.body().getOtpForEmail(), response.body().getOtpForSms(), "", getResources().getString(R.string.text_email_otp), false);
                                break;
                            case 3:
                                showOtpVerifyDialog(response.body().getOtpForEmail(), response.body().getOtpForSms(), getResources().getString(R.string.text_email_otp), getResources().getString(R.string.text_phone_otp), true);
                                break;
                        }
                    } else
                        AppUtils.showErrorCode(response.body().getErrorCode(), loginActivity);
                }
            }

            @Override
            public void onFailure(Call<OtpResponse> call, Throwable t) {
                // A network failure logs the error and closes the progress dialog, leaving the
                // form open for another attempt.
                Logger.logThrowable(TAG, t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted. Empty results and other request
        // codes are ignored.
        if (grantResults.length > 0 && requestCode == CAMERA_STORAGE_PERMISSION_REQ_CODE) {
            handlePermissionResult(grantResults);
        }
    }

    private void handlePermissionResult(int[] grantResults) {
        // Indexes follow the requested order: 0 is CAMERA and 1 is READ_EXTERNAL_STORAGE. If a
        // denied permission can still be explained, the rationale dialog offers a retry. After
        // "don't ask again" any open dialog is just closed. Only when both are granted does the
        // source chooser open.
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(loginActivity, Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(loginActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
            }
        } else {
            showImageSourceDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing the result up lets the base Fragment dispatch it to any child fragments.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult RequestCode = " + requestCode);
        // A crop error comes back with its own result code, handled with the crop result.
        if (resultCode == Activity.RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            switch (requestCode) {
                // A camera capture returns no Uri in data. The image is at the imageUri that
                // openCamera set before launching, so cropping starts from that field.
                case REQUEST_CAMERA:
                    cropCapturedImage();
                    break;
                case REQUEST_IMAGE:
                    onGalleryResult(data);
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    handleCropResult(resultCode, data);
                    break;
            }
        }
    }

    /**
     * On success it stores the cropped Uri and path, then compresses in the background.
     * onCompressed swaps imagePath to the compressed file, while the image view loads the cropped
     * Uri.
     */
    private void handleCropResult(int resultCode, Intent data) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
            imageUri = result.getUri();
            imagePath = imageUri.getPath();
            ImageCompressTask compressTask = new ImageCompressTask(loginActivity);
            compressTask.setOnCompressListener(new ImageCompressTask.OnCompressListener() {
                @Override
                public void onCompressed(String path) {
                    imagePath = path;
                    GlideHelper.with(loginActivity).load(imageUri).into(profileImage);
                }
            });
            // execute runs asynchronously, so until onCompressed fires imagePath still points at
            // the cropped file.
            compressTask.execute(imagePath);

        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // The crop library reports its own error code with an exception, whose message is
            // shown. Any other result code, such as a cancel, changes nothing.
            AppUtils.showToast(result.getError().getMessage(), loginActivity);
        }
    }

    private void onLocationReceived(Location location) {
        // A null location (none known) selects the first country directly. Otherwise reverse
        // geocoding runs off the main thread and applies its result later.
        if (location != null) {
            new GeocodeTask(location.getLatitude(), location.getLongitude()).execute();
        } else {
            selectCountry(countries.get(0));
        }
    }

    private void cropCapturedImage() {
        // The crop starts from the file the camera wrote to the Uri prepared in openCamera.
        startCrop(imageUri);
    }

    private void onGalleryResult(Intent data) {
        // A null intent means nothing was picked. Otherwise the picked Uri is stored in imageUri
        // as the crop starts, so imageUri stays set even if that crop is then cancelled.
        if (data != null) {
            startCrop(imageUri = data.getData());
        }
    }

    private void showCameraPermissionDialog() {
        // Returns early while a rationale dialog is already showing.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new ConfirmDialog(loginActivity,
                getResources().getString(R.string.text_attention),
                getResources().getString(R.string.msg_reason_for_camera_permission),
                getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {
            @Override
            public void onClickLeftButton() {
                dismissPermissionDialog();
            }

            @Override
            public void onClickRightButton() {
                // The right button asks for both permissions again. Requesting through the
                // fragment routes the answer to this fragment's onRequestPermissionsResult rather
                // than only to the activity.
                String[] permission = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                RegisterFragment.this.requestPermissions(permission, CAMERA_STORAGE_PERMISSION_REQ_CODE);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    private void showCountryPicker() {
        // The guard stops a second picker from opening while one is showing. Picking a country
        // applies it and then closes the dialog.
        if (countryDialog != null && countryDialog.isShowing()) {
            return;
        }
        countryDialog = new CountryPickerDialog(loginActivity, countries) {
            @Override
            public void onCountrySelected(Country country) {
                selectCountry(country);
                dismiss();
            }
        };
        countryDialog.show();
    }

    /**
     * Both inputs take digits only. For types 1 and 2, input2 holds the single code. For type 3,
     * input1 takes the email code and input2 the SMS code.
     */
    private void showOtpVerifyDialog(String emailOtp, String smsOtp, String hintOne, String hintTwo, boolean isBoth) {
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(loginActivity,
                getResources().getString(R.string.text_verify_detail),
                getResources().getString(R.string.msg_verify_detail),
                getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_ok),
                hintOne, hintTwo, isBoth, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER) {
            @Override
            public void onClickLeftButton() {
                dismiss();
            }

            @Override
            public void onClickRightButton(CustomFontEditTextView input1, CustomFontEditTextView input2) {
                // A matching code records the verified flag in userPrefs, which register then
                // sends. A mismatch puts an error on the field and keeps the dialog open for
                // another try.
                switch (loginActivity.getOtpVerificationType()) {
                    case 2:
                        if (TextUtils.equals(input2.getText().toString(), emailOtp)) {
                            loginActivity.userPrefs.putIsEmailVerified(true);
                            register();
                        } else {
                            input2.setError(getResources().getString(R.string.msg_email_otp_wrong));
                        }
                        break;
                    case 1:
                        if (TextUtils.equals(input2.getText().toString(), smsOtp)) {
                            loginActivity.userPrefs.putIsPhoneNumberVerified(true);
                            register();
                        } else {
                            input2.setError(getResources().getString(R.string.msg_sms_otp_wrong));
                        }
                        break;
                    case 3:
                        // Type 3 checks the email code first, so a wrong email code is reported
                        // before the SMS code is examined. Both must match before registration
                        // starts.
                        if (!TextUtils.equals(input1.getText().toString(), emailOtp)) {
                            input1.setError(getResources().getString(R.string.msg_email_otp_wrong));
                        } else if (TextUtils.equals(input2.getText().toString(), smsOtp)) {
                            loginActivity.userPrefs.putIsEmailVerified(true);
                            loginActivity.userPrefs.putIsPhoneNumberVerified(true);
                            register();
                        } else {
                            input2.setError(getResources().getString(R.string.msg_sms_otp_wrong));
                        }
                        break;

                }
            }
        };

        customAlertDialog.show();
    }


    /**
     * Builds the multipart form from the inputs, prefs and selectedCountry. selectedCountry must
     * be non-null with at least one currency and a selected calling code, which the validation
     * path checks for the null country and the phone.
     */
    private void register() {
        HashMap<String, RequestBody> hashMap = new HashMap<>();
        hashMap.put("first_name", ApiClient.toPlainRequestBody(firstNameInput.getText().toString()));
        hashMap.put("last_name", ApiClient.toPlainRequestBody(lastNameInput.getText().toString()));
        hashMap.put("email", ApiClient.toPlainRequestBody(emailInput.getText().toString()));
        hashMap.put("address", ApiClient.toPlainRequestBody(addressInput.getText().toString()));
        hashMap.put("phone", ApiClient.toPlainRequestBody(mobileInput.getText().toString()));
        // Only city is trimmed here; the other text fields are sent exactly as typed.
        hashMap.put("city", ApiClient.toPlainRequestBody(cityInput.getText().toString().trim()));
        hashMap.put("device_token", ApiClient.toPlainRequestBody(loginActivity.userPrefs.getDeviceToken()));
        hashMap.put("referral_code", ApiClient.toPlainRequestBody(referralCode));
        hashMap.put("app_version", ApiClient.toPlainRequestBody(loginActivity.getAppVersionName()));
        // The verification flags come from userPrefs. The OTP dialog sets them, and
        // prefillSocialData sets the email flag for a provider-supplied email.
        hashMap.put("is_phone_number_verified", ApiClient.toPlainRequestBody(loginActivity.userPrefs.isPhoneVerified()));
        hashMap.put("is_email_verified", ApiClient.toPlainRequestBody(loginActivity.userPrefs.isEmailVerified()));
        hashMap.put("device_type", ApiClient.toPlainRequestBody("android"));
        hashMap.put("social_id", ApiClient.toPlainRequestBody(socialId));
        hashMap.put("cart_unique_token", ApiClient.toPlainRequestBody(loginActivity.userPrefs.getCartUniqueToken()));
        String mPass, type;
        // A non-empty socialId selects social login, which sends an empty password; an empty or
        // null id means manual login with the typed password.
        if (TextUtils.isEmpty(socialId)) {
            type = "manual";
            mPass = passwordInput.getText().toString();
        } else {
            type = "social";
            mPass = "";
        }
        hashMap.put("password", ApiClient.toPlainRequestBody(mPass));
        hashMap.put("login_by", ApiClient.toPlainRequestBody(type));
        hashMap.put("country_phone_code", ApiClient.toPlainRequestBody(phoneCodeSpinner.getSelectedItem().toString()));
        hashMap.put("country_code", ApiClient.toPlainRequestBody(selectedCountry.getCode()));
        // Only the first currency listed for the country is sent.
        hashMap.put("currency", ApiClient.toPlainRequestBody(selectedCountry.getCurrencies().get(0)));
        hashMap.put("country_name", ApiClient.toPlainRequestBody(selectedCountry.getName()));
        AppUtils.showProgressDialog(loginActivity, false);
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        // The image part is null when imagePath is empty, for example when no picture was chosen.
        // Otherwise the file at imagePath is attached under the "image_url" part name.
        Call<UserDataResponse> userDataResponseCall = apiService.register(TextUtils.isEmpty(imagePath) ? null :
                ApiClient.createFilePart(loginActivity, imagePath, "image_url"), hashMap);
        userDataResponseCall.enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                if (loginActivity.apiManager.isSuccessful(response)) {
                    // parseUserData decides whether the body yields a logged-in user. An activity
                    // started for a result returns RESULT_OK to its caller and finishes; otherwise
                    // the home screen opens.
                    if (loginActivity.apiManager.parseUserData(response)) {
                        AppUtils.showMessageCode(response.body().getMessage(), loginActivity);
                        if (loginActivity.getCallingActivity() == null)
                            loginActivity.openHome();
                        else {
                            loginActivity.setResult(Activity.RESULT_OK);
                            loginActivity.finish();
                        }
                    }
                } else {
                    // When apiManager rejects the response, the stored session is cleared.
                    loginActivity.userPrefs.clearSession();
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                Logger.logThrowable(TAG, t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Select country from country holder dialog
     *
     * @param country from selected country
     */
    private void selectCountry(Country country) {
        // Applies a country only when the list is non-empty and its code differs from the current
        // one, so picking the same country again keeps the typed phone and referral. A change
        // clears the mobile number and any applied referral, because both are checked against the
        // country code, and it refills the calling-code spinner.
        if (!countries.isEmpty() && (selectedCountry == null || !TextUtils.equals(selectedCountry.getCode(), country.getCode()))) {
            selectedCountry = country;
            countryInput.setText(country.getName());
            mobileInput.getText().clear();
            countryInput.setError(null);
            referralInput.setEnabled(true);
            referralInput.getText().clear();
            successIcon.setVisibility(View.GONE);
            applyReferral.setVisibility(View.VISIBLE);
            referralCode = "";
            // The referral row shows only when prefs enable referrals.
            referralLayout.setVisibility(loginActivity.userPrefs.getIsReferralOn() ? View.VISIBLE : View.GONE);
            ArrayAdapter arrayAdapter = new ArrayAdapter<>(loginActivity, R.layout.item_calling_code, country.getCallingCodes());
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            phoneCodeSpinner.setAdapter(arrayAdapter);
        }
    }

    public void clearErrors() {
        // The first-name null check skips the whole block until onCreateView has bound the views,
        // since all fields are bound together there.
        if (firstNameInput != null) {
            lastNameInput.setError(null);
            firstNameInput.setError(null);
            emailInput.setError(null);
            passwordInput.setError(null);
            addressInput.setError(null);
            mobileInput.setError(null);
            countryInput.setError(null);
            cityInput.setError(null);
        }
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // imageUri is set before launch because the camera writes to EXTRA_OUTPUT. From Android N
        // a FileProvider content Uri with read and write grants is used, because file Uris cannot
        // be passed to other apps there. The authority here is the package name.
        File file = fileHelper.createImageFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(loginActivity, loginActivity.getPackageName(), file);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(file);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so every view field is bound. It applies the pref-driven
        // visibility, wires the click listeners, builds the legal links and starts country
        // loading.
        super.onActivityCreated(savedInstanceState);
        setAddressLayoutVisible(loginActivity.userPrefs.getIsAddressFieldVisible());
        setSocialButtonsVisible(loginActivity.userPrefs.isSocialLoginEnabled());
        fileHelper = new ImageFileHelper(loginActivity);
        applyReferral.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        countryInput.setOnClickListener(this);
        profileImageSelect.setOnClickListener(this);
        // The terms and policy URLs from prefs are wrapped in anchor tags, rendered with fromHtml,
        // and made clickable by LinkMovementMethod.
        String termsLink = "<a href=\"" + loginActivity.userPrefs.getTermsAndConditionUrl() + "\">" + getResources().getString(R.string.text_t_and_c) + "</a> ";
        String policyLink = "<a href=\"" + loginActivity.userPrefs.getPolicyUrl() + "\">" + getResources().getString(R.string.text_policy) + "</a>";
        String string = loginActivity.getResources().getString(R.string.text_link_sign_up_privacy) + " " + termsLink + loginActivity.getResources().getString(R.string.text_and) + " " + policyLink;
        policyText.setText(AppUtils.fromHtml(string));
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        countries = new ArrayList<>();
        loadCountries();
    }

    private void setAddressLayoutVisible(boolean isVisible) {
        // With the address row hidden, the mobile field is the last input, so its keyboard action
        // becomes Done.
        if (isVisible) {
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
            mobileInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    private void selectCountryByName(String countryName) {
        // Case-insensitive prefix match of each list name against the geocoder's name; the first
        // hit wins. A null name or no match keeps element 0. For example, a geocoder name "United
        // States" selects an entry "United States of America", because that entry starts with it.
        final int len = countries.size();
        Country country = countries.get(0);
        for (int i = 0; i < len; i++) {
            if (countryName != null && countries.get(i).getName().toUpperCase().startsWith(countryName.toUpperCase())) {
                country = countries.get(i);
                break;
            }
        }
        selectCountry(country);
    }

    private void checkReferralCode() {
        // Sends the trimmed code with the selected country's code, and country_id as an empty
        // string. Success locks the field and stores its text in referralCode; a rejection clears
        // the field.
        AppUtils.showProgressDialog(loginActivity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("referral_code", referralInput.getText().toString().trim());
            jsonObject.put("country_id", "");
            jsonObject.put("country_code", selectedCountry.getCode());
            jsonObject.put("type", 7);
        } catch (JSONException e) {
            // A JSON failure is only logged, and the request still goes out with whatever fields
            // were set.
            Logger.logThrowable(TAG, e);
        }
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        Call<IsSuccessResponse> responseCall = apiService.getCheckReferral(ApiClient.jsonObjectToRequestBody(jsonObject));
        responseCall.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (loginActivity.apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        applyReferral.setVisibility(View.GONE);
                        successIcon.setVisibility(View.VISIBLE);
                        referralInput.setEnabled(false);
                        referralCode = referralInput.getText().toString();
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), loginActivity);
                        referralInput.getText().clear();
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                Logger.logThrowable(TAG, t);
                AppUtils.dismissProgressDialog();
            }
        });

    }

    private void setSocialButtonsVisible(boolean isVisible) {
        // Follows the prefs flag read in onActivityCreated.
        socialButtonLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by the id of the clicked view; the ids come from the fragment_register
        // layout.
        switch (view.getId()) {
            case R.id.btnRegister:
                submitOtpRequest();
                break;
            case R.id.etSelectCountry:
                // countries is set in onActivityCreated, so the null check only matters before
                // that. An empty list still opens the picker.
                if (countries != null)
                    showCountryPicker();
                break;
            case R.id.tvReferralApply:
                // A referral check needs a non-blank code and a selected country, because the
                // request sends the country code.
                if (TextUtils.isEmpty(referralInput.getText().toString().trim())) {
                    AppUtils.showToast(loginActivity.getResources().getString(R.string.msg_plz_enter_valid_referral), loginActivity);
                } else if (selectedCountry != null) {
                    checkReferralCode();
                } else {
                    AppUtils.showToast(loginActivity.getResources().getString(R.string.msg_select_your_country_first), loginActivity);
                }
                break;
            case R.id.ivRegisterProfileImageSelect:
                onSelectImageClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to LoginActivity. All prefs, API helpers, the location helper and the
        // dialogs go through this reference.
        loginActivity = (LoginActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        profileImage = view.findViewById(R.id.ivRegisterProfileImage);
        profileImageSelect = view.findViewById(R.id.ivRegisterProfileImageSelect);
        lastNameInput = view.findViewById(R.id.etRegisterLastName);
        emailInput = view.findViewById(R.id.etRegisterEmail);
        passwordInput = view.findViewById(R.id.etRegisterPassword);
        firstNameInput = view.findViewById(R.id.etRegisterFirstName);
        addressInput = view.findViewById(R.id.etRegisterAddress);
        mobileInput = view.findViewById(R.id.etRegisterMobileNumber);
        countryInput = view.findViewById(R.id.etSelectCountry);
        cityInput = view.findViewById(R.id.etSelectCity);
        registerButton = view.findViewById(R.id.btnRegister);
        addressLayout = view.findViewById(R.id.tilRegisterAddress);
        referralInput = view.findViewById(R.id.etReferralCode);
        applyReferral = view.findViewById(R.id.tvReferralApply);
        successIcon = view.findViewById(R.id.ivSuccess);
        retypePasswordInput = view.findViewById(R.id.etRegisterPasswordRetype);
        referralLayout = view.findViewById(R.id.llReferral);
        passwordLayout = view.findViewById(R.id.tilPassword);
        retypePasswordLayout = view.findViewById(R.id.tilRetypePassword);
        socialButtonLayout = view.findViewById(R.id.llSocialButton);
        termsCheckBox = view.findViewById(R.id.cbTcPolicy);

        policyText = view.findViewById(R.id.tvPolicy);
        // The social login buttons are in this layout, so the activity binds its login handlers to
        // them here.
        loginActivity.initFBLogin(view);
        loginActivity.initGoogleLogin(view);
        loginActivity.initTwitterLogin(view);

        phoneCodeSpinner = view.findViewById(R.id.spinnerCountryPhoneCode);

        return view;
    }

    public void onSelectImageClick() {
        // Needs both camera and storage read permission. If either is missing, both are requested
        // together and the answer goes through handlePermissionResult.
        int hasCameraPermission = ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.CAMERA);
        int hasStoragePermission = ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        } else {
            String[] permission = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            requestPermissions(permission, CAMERA_STORAGE_PERMISSION_REQ_CODE);
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one error shows
     * at a time. Field failures set an error and move focus there. The picture and terms checks
     * have no field, so their message becomes a toast. Returns true only when no message was set.
     */
    protected boolean validateInput() {
        String errorMessage = null;
        EditText focusView = null;
        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            errorMessage = loginActivity.getString(R.string.msg_please_enter_valid_name);
            focusView = firstNameInput;
            firstNameInput.setError(errorMessage);
        } else if (TextUtils.isEmpty(lastNameInput.getText().toString().trim())) {
            errorMessage = loginActivity.getString(R.string.msg_please_enter_valid_name);
            focusView = lastNameInput;
            lastNameInput.setError(errorMessage);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
            errorMessage = loginActivity.getString(R.string.msg_please_enter_valid_email);
            focusView = emailInput;
            emailInput.setError(errorMessage);
        } else if (passwordInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            errorMessage = loginActivity.getString(R.string.msg_please_enter_password);
            focusView = passwordInput;
            passwordInput.setError(errorMessage);
        } else if (passwordInput.getVisibility() == View.VISIBLE && passwordInput.getText().toString().trim().length() < 6) {
            errorMessage = loginActivity.getString(R.string.msg_please_enter_valid_password);
            focusView = passwordInput;
            passwordInput.setError(errorMessage);
        } else if (passwordInput.getVisibility() == View.VISIBLE && !TextUtils.equals(retypePasswordInput.getText().toString().trim(),
                passwordInput.getText().toString().trim())) {
            errorMessage = loginActivity.getString(R.string.msg_enter_password_not_match);
            focusView = retypePasswordInput;
            retypePasswordInput.setError(errorMessage);
        } else if (selectedCountry == null) {
            errorMessage = loginActivity.getString(R.string.msg_please_select_country);
            focusView = countryInput;
            countryInput.setError(errorMessage);
        } else if (TextUtils.isEmpty(cityInput.getText().toString().trim())) {
            errorMessage = loginActivity.getString(R.string.msg_please_select_city);
            focusView = cityInput;
            cityInput.setError(errorMessage);
        } else if (!AppUtils.isValidPhoneNumber((phoneCodeSpinner.getSelectedItem().toString() + mobileInput.getText().toString()), selectedCountry.getCode())) {
            errorMessage = loginActivity.getString(R.string.msg_error_mobile_number);
            focusView = mobileInput;
            mobileInput.setError(errorMessage);
        } else if (loginActivity.userPrefs.getIsProfilePictureRequired() && imageUri == null) {
            errorMessage = getResources().getString(R.string.msg_plz_upload_profile_pic);
        } else if (!termsCheckBox.isChecked()) {
            errorMessage = getResources().getString(R.string.msg_plz_accept_tc);
        }
        // errors without an input field of their own are shown as a toast
        if (focusView == null && !TextUtils.isEmpty(errorMessage)) {
            AppUtils.showToast(errorMessage, loginActivity);
        }
        if (focusView != null) {
            focusView.requestFocus();
        }
        return TextUtils.isEmpty(errorMessage);
    }

    public void showImageSourceDialog() {
        // Each choice starts its intent and closes the chooser; the results come back to
        // onActivityResult.
        new ChoosePictureDialog(loginActivity, loginActivity.getResources().getString(R.string.text_set_profile_photos)) {
            @Override
            public void onCameraSelected() {
                openCamera();
                dismiss();
            }

            @Override
            public void onGallerySelected() {
                openGallery();
                dismiss();
            }
        }.show();
    }

    public void prefillSocialData(String email, String socialId, String first_name, String last_name, Uri imageUri) {
        // A provider-supplied email is locked and marked verified. The password fields are hidden,
        // so validation skips them. A profile image Uri is downloaded as a bitmap, shown, and
        // saved locally, and its path becomes imagePath for the upload.
        if (!TextUtils.isEmpty(email)) {
            this.emailInput.setText(email);
            emailInput.setEnabled(false);
            emailInput.setFocusableInTouchMode(false);
            loginActivity.userPrefs.putIsEmailVerified(true);
        }
        // Stored even when null or empty; register treats both as manual login.
        this.socialId = socialId;
        this.firstNameInput.setText(first_name);
        this.lastNameInput.setText(last_name);
        this.imageUri = imageUri;
        passwordInput.setVisibility(View.GONE);
        retypePasswordInput.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        retypePasswordLayout.setVisibility(View.GONE);
        if (this.imageUri != null) {
            AppUtils.showProgressDialog(loginActivity, false);
            GlideHelper.with(loginActivity.getApplicationContext())
                    .asBitmap()
                    .load(this.imageUri.toString())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.man_user)
                    .listener(new RequestListener<Bitmap>() {
                        // image could not be loaded
                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            Logger.logException(getClass().getSimpleName(), exception);
                            AppUtils.showToast(exception.getMessage(), loginActivity);
                            AppUtils.dismissProgressDialog();
                            // Returning true tells Glide the event is handled, so the target is
                            // not updated by Glide itself.
                            return true;
                        }

                        // image loaded; keep a local copy for the upload
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                                         boolean isFirstResource) {
                            // Copies the bitmap into the app files directory so register can
                            // attach it as a file part.
                            imagePath = saveBitmapToFile(resource).getPath();

                            // The bitmap is set by hand because returning true below stops Glide
                            // from delivering it to the target.
                            profileImage.setImageBitmap(resource);
                            AppUtils.dismissProgressDialog();
                            return true;
                        }
                    }).into(profileImage);
        }
    }

    public void startCrop(Uri imageUri) {
        // Guidelines are shown while cropping. Passing this fragment sends the result to its
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.ActivityBuilder builder = CropImage.activity(imageUri);
        builder.setGuidelines(CropImageView.Guidelines.ON);
        builder.start(loginActivity, this);
    }


    /**
     * Reverse-geocodes the given coordinates on a background thread and applies the found country
     * on the main thread.
     */
    private class GeocodeTask extends AsyncTask<String, Void, Address> {

        double latitude;
        double longitude;

        public GeocodeTask(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected Address doInBackground(String... strings) {
            // Requests names in the US locale.
            Geocoder geocoder = new Geocoder(loginActivity, Locale.US);
            try {
                // Asks for at most one address.
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                if (addressList != null && !addressList.isEmpty()) {
                    return addressList.get(0);
                }
            } catch (IOException e) {
                Logger.logException(RegisterFragment.class.getName(), e);
                // publishProgress runs onProgressUpdate on the main thread, which selects the
                // first country after a geocoder failure.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            // A null address (no match) leaves the country unselected.
            if (address != null) {
                String country = address.getCountryName();
                selectCountryByName(country);
                // The city falls back from locality to sub-admin area to admin area, and is only
                // logged, not written to cityInput.
                String city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getAdminArea();
                Logger.log(RegisterFragment.class.getName(), "countryName= " + country);
                Logger.log(RegisterFragment.class.getName(), "cityName= " + city);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs only after a geocoder IOException and selects the first country.
            selectCountry(countries.get(0));
        }
    }
}
