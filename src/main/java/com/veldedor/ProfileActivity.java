package com.veldedor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.daba.users.R;
import com.veldedor.component.ChoosePictureDialog;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CountryPickerDialog;
import com.veldedor.component.CustomAlertDialog;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.Country;
import com.veldedor.models.responsemodels.OtpResponse;
import com.veldedor.models.responsemodels.UserDataResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.ImageCompressTask;
import com.veldedor.utils.ImageFileHelper;
import com.veldedor.utils.Logger;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen with a view mode and an edit mode, switched by the toolbar button. Saving
 * validates the fields and asks for OTPs when the email or phone changed and needs verification.
 * It then asks manual-login users for their current password and sends a multipart update.
 */
public class ProfileActivity extends BaseActivity {

    private ScrollView scrollView;
    private CustomFontEditTextView etProfileFirstName, etProfileLastName, etProfileEmail, etProfileAddress, etProfileMobileNumber, etNewPassword, etConfirmPassword, etSelectCountry;
    private ImageView ivProfileImage;
    private FrameLayout ivProfileImageSelect;
    private TextInputLayout tilProfileAddress;
    private CustomFontTextView tvChangePassword;
    private LinearLayout llChangePassword;
    private ArrayList<Country> countries;
    private Country selectedCountry;
    private ImageFileHelper imageFileHelper;
    private Spinner spinnerCountryPhoneCode;
    private String imagePath;
    private Uri imageUri;
    private ConfirmDialog attentionDialog;
    private CustomAlertDialog verifyDialog;
    private CountryPickerDialog countryDialog;

    private void setAddressVisible(boolean isAddressVisible) {
        tilProfileAddress.setVisibility(isAddressVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Change-password is offered only to manual-login users, meaning those without a social id.
     * validateInputs bases its password rules on this visibility.
     */
    private void setChangePasswordVisible() {
        tvChangePassword.setVisibility(TextUtils.isEmpty(userPrefs.getSocialId()) ? (View.VISIBLE) : (View.GONE));
    }

    private int getOtpVerificationType() {

        // A change only counts when that kind of verification is required. For example, a new
        // email with email verification off gives 0, and the save skips OTP entirely.
        int verificationType = 0; // 1 = phone, 2 = email, 3 = email and phone
        if (isEmailChanged() && isPhoneChanged()) {
            verificationType = 3;
        } else if (isPhoneChanged()) {
            verificationType = 1;
        } else if (isEmailChanged()) {
            verificationType = 2;
        }

        return verificationType;
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * The reference is cleared only when the dialog was showing, so the next rationale builds a
     * fresh dialog.
     */
    private void dismissAttentionDialog() {
        if (attentionDialog != null && attentionDialog.isShowing()) {
            attentionDialog.dismiss();
            attentionDialog = null;
        }
    }

    private void onSaveClicked() {

        // Disabled fields mean view mode. The first tap only unlocks the fields and relabels the
        // button; later taps validate and save.
        if (!etProfileFirstName.isEnabled()) {
            setFieldsEnabled(true);
            rightButton.setText(getResources().getString(R.string.text_save));
        } else {

            if (!validateInputs())
                return;


            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", userPrefs.getUserId());
                jsonObject.put("type", String.valueOf(7));


                // Type 0 means nothing that needs an OTP has changed. The return skips requestOtp
                // and goes straight to the password check or the update.
                switch (getOtpVerificationType()) {

                    case 1: // mobile changed
                        jsonObject.put("phone", etProfileMobileNumber.getText().toString());
                        // The spinner items are the selected country's calling codes, set in
                        // setSelectedCountry.
                        jsonObject.put("country_phone_code", spinnerCountryPhoneCode.getSelectedItem().toString());
                        break;
                    case 2: // email changed
                        jsonObject.put("email", etProfileEmail.getText().toString());
                        break;
                    case 3: // email and mobile changed

                        jsonObject.put("email", etProfileEmail.getText().toString());
                        jsonObject.put("phone", etProfileMobileNumber.getText().toString());
                        jsonObject.put("country_phone_code", spinnerCountryPhoneCode.getSelectedItem().toString());
                        break;
                    default:
                        verifyPasswordOrUpdate();
                        return;
                }
                requestOtp(jsonObject);

            } catch (JSONException e) {
                Logger.logThrowable("REGISTER_FRAGMENT", e);
            }


        }
    }

    /**
     * Picks the first country whose calling codes contain the stored phone code and selects that
     * code in the spinner. With no match, selectedCountry stays null and the spinner has no
     * adapter.
     */
    private void preselectCountry() {
        countries = apiManager.getCountries();
        for (Country country : countries) {

            for (String callingCode : country.getCallingCodes()) {
                if (TextUtils.equals(userPrefs.getCountryPhoneCode(), callingCode)) {
                    etSelectCountry.setText(country.getName());
                    // setSelectedCountry replaces the spinner adapter, so the calling-code
                    // selection must be applied after it or it would be lost with the old adapter.
                    setSelectedCountry(country);
                    spinnerCountryPhoneCode.setSelection(country.getCallingCodes().indexOf(callingCode));
                    return;
                }
            }
        }
    }

    private void requestOtp(JSONObject jsonObject) {
        AppUtils.showProgressDialog(this, false);
        Call<OtpResponse> otpResponseCall = ApiClient.getRetrofit().create(ApiInterface.class).getOtpVerify(ApiClient.jsonObjectToRequestBody(jsonObject));
        otpResponseCall.enqueue(new Callback<OtpResponse>() {
            @Override
            public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        // The type is worked out again from the current fields rather than carried
                        // over from the request. A type of 0 here shows no dialog.
                        switch (getOtpVerificationType()) {
                            case 1:
                                // This is a single-input case: the first hint is empty and the
                                // code goes into the second input. Case 2 uses that same second
                                // input for the email code.
                                showOtpVerification(response.body().getOtpForEmail(), response.body().getOtpForSms(), "", getResources().getString(R.string.text_phone_otp), false);
                                break;
                            case 2:
                                showOtpVerification(response.body().getOtpForEmail(), response.body().getOtpForSms(), "", getResources().getString(R.string.text_email_otp), false);
                                break;
                            case 3:
                                showOtpVerification(response.body().getOtpForEmail(), response.body().getOtpForSms(), getResources().getString(R.string.text_email_otp), getResources().getString(R.string.text_phone_otp), true);
                                break;
                        }
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), ProfileActivity.this);
                    }

                }
            }

            @Override
            public void onFailure(Call<OtpResponse> call, Throwable t) {
                Logger.logThrowable("REGISTER_FRAGMENT", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    // Method to handle permission result
    private void handlePermissionResult(int[] grantResults) {
        // Check if camera and storage permissions were granted
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) { // Camera permission denied
            // grantResults follow the request order {CAMERA, READ_EXTERNAL_STORAGE}. When the
            // camera is denied, the storage result is not checked. When the system will not show a
            // rationale, the flow falls through and only dismisses the attention dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this, Manifest.permission.CAMERA)) {
                // Show permission rationale if needed
                showCameraPermissionRationale();
                return;
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) { // Storage permission denied
            // A storage denial reuses the camera rationale dialog, which asks for both permissions
            // again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show permission rationale for storage
                showCameraPermissionRationale();
                return;
            }
        } else {
            // If all permissions granted, show the image source dialog
            showImageSourceDialog();
            return;
        }

        // Dismiss attention dialog
        dismissAttentionDialog();
    }

    // Method to handle crop result and image compression
    private void handleCropResult(int resultCode, Intent data) {
        // Fetch cropped image result
        CropImageView.CropResult result = CropImage.getActivityResult(data);

        // If crop was successful
        if (resultCode == RESULT_OK) {
                // imagePath starts as the cropped file and is replaced by the compressed file only
                // when compression finishes. A save before then uploads the cropped file as it is.
                imageUri = result.getUri();
                imagePath = imageUri.getPath();

            // Compress the image and handle it
            ImageCompressTask compressTask = new ImageCompressTask(this);
            compressTask.setOnCompressListener(new ImageCompressTask.OnCompressListener() {
                @Override
                public void onCompressed(String filePath) {
                    imagePath = filePath; // Store the compressed image path
                    // The preview shows the cropped imageUri, not the compressed file.
                    GlideHelper.with(ProfileActivity.this)
                            .load(imageUri) // Load the cropped image
                            .into(ivProfileImage); // Display the image in the profile view
                }
            });
            compressTask.execute(imagePath); // Start the compression task

        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // If cropping failed, show the error message
            AppUtils.showToast(result.getError().getMessage(), ProfileActivity.this);
        }
    }

    // Method to set up the edit button
    private void setupEditButton() {
        rightButton.setVisibility(View.VISIBLE);     // Make the edit button visible
        ((ImageView) toolbar.findViewById(R.id.ivToolbarRightIcon1)).setImageDrawable(null);           // Remove any current image from the header
        rightButton.setText(getResources().getString(R.string.text_edit));  // Set the button text to the edit label
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_app_text_small));  // Set text size of the button
        rightButton.setOnClickListener(this);     // Set the click listener to handle clicks
    }

    // Method to check if email is changed
    private boolean isEmailChanged() {
        // If email verification is on and email is different, return true
        return userPrefs.isEmailVerificationRequired() && !TextUtils.equals(etProfileEmail.getText().toString(), userPrefs.getEmail());
    }

    // Method to check if phone number is changed
    private boolean isPhoneChanged() {
        // If SMS verification is on and phone is different, return true
        return userPrefs.isPhoneVerificationRequired() && !TextUtils.equals(etProfileMobileNumber.getText().toString(), userPrefs.getPhoneNumber());
    }

    // Method to crop the captured image
    private void cropCapturedImage() {
        // The camera was given imageUri as its output target, so the stored value is what gets
        // cropped. onCreate restores it if the activity was recreated while the camera was open.
        startCrop(imageUri); // Call the crop function with the image URI
    }

    // Method to crop the picked image from gallery
    private void cropPickedImage(Intent data) {
        if (data != null) {
            imageUri = data.getData(); // Extract the image URI from the intent
            startCrop(imageUri); // Call the crop function with the image URI
        }
    }

    // Method to show rationale for camera permission
    private void showCameraPermissionRationale() {
        // If an attention dialog is already shown, don't show another one
        if (attentionDialog != null && attentionDialog.isShowing()) {
            return;
        }

        // Create and show a confirmation dialog with a message explaining why the permission is needed
        attentionDialog = new ConfirmDialog(ProfileActivity.this, getResources().getString(R.string.text_attention),
                getResources().getString(R.string.msg_reason_for_camera_permission),
                getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onClickLeftButton() {
                // Dismiss the dialog when the user cancels
                dismissAttentionDialog();
            }

            @Override
            public void onClickRightButton() {
                // Request the camera and storage permissions
                ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                // Dismiss the dialog after confirming
                dismissAttentionDialog();
            }
        };
        // Show the attention dialog
        attentionDialog.show();
    }

    // Method to show the country picker dialog
    private void showCountryPicker() {
        // If a country picker dialog is already showing, don't show another one
        if (countryDialog != null && countryDialog.isShowing()) {
            return;
        }

        // Create a new country picker dialog with the available countries list
        countryDialog = new CountryPickerDialog(this, countries) {
            @Override
            public void onCountrySelected(Country country) {
                // When a country is selected, perform actions (e.g., setting it on the profile)
                setSelectedCountry(country);
                AppUtils.hideKeyboard(ProfileActivity.this);
                dismiss();  // Dismiss the dialog after selection
            }
        };

        // Show the country picker dialog
        countryDialog.show();
    }

    // Method to show OTP verification dialog
    private void showOtpVerification(String emailOtp, String phoneOtp, String emailHint, String phoneHint, boolean hasEmailAndPhone) {
        // Create a custom alert dialog to enter the OTPs
        new CustomAlertDialog(ProfileActivity.this, getResources().getString(R.string.text_verify_detail),
                getResources().getString(R.string.msg_verify_detail),
                getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_ok),
                emailHint, phoneHint, hasEmailAndPhone,
                InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER) {

            @Override
            public void onClickLeftButton() {
                // On cancel, just dismiss the dialog
                dismiss();
            }

            @Override
            public void onClickRightButton(CustomFontEditTextView emailOtpInput, CustomFontEditTextView otpInput) {
                // Validate the OTPs based on verification type
                switch (getOtpVerificationType()) {
                    case 1:
                        // The entered code is compared on the device against the value returned by
                        // the OTP request. No further call is made to check it.
                        if (TextUtils.equals(otpInput.getText().toString(), phoneOtp)) {
                            // These flags are sent later as is_phone_number_verified and
                            // is_email_verified in updateProfile.
                            userPrefs.putIsPhoneNumberVerified(true); // Mark phone OTP as verified
                            this.dismiss();
                            verifyPasswordOrUpdate(); // Proceed to update password or profile
                        } else {
                            otpInput.setError(getResources().getString(R.string.msg_sms_otp_wrong)); // Error if OTP is wrong
                        }
                        break;
                    case 2:
                        if (TextUtils.equals(otpInput.getText().toString(), emailOtp)) {
                            userPrefs.putIsEmailVerified(true); // Mark email OTP as verified
                            this.dismiss();
                            verifyPasswordOrUpdate(); // Proceed to update password or profile
                        } else {
                            otpInput.setError(getResources().getString(R.string.msg_email_otp_wrong)); // Error if OTP is wrong
                        }
                        break;
                    case 3:
                        // The email code is checked first, and the method returns with the dialog
                        // still open. Neither verified flag is stored until both codes match.
                        if (!TextUtils.equals(emailOtpInput.getText().toString(), emailOtp)) {
                            emailOtpInput.setError(getResources().getString(R.string.msg_email_otp_wrong)); // Error if email OTP is wrong
                            return;
                        }
                        if (TextUtils.equals(otpInput.getText().toString(), phoneOtp)) {
                            userPrefs.putIsEmailVerified(true); // Mark email OTP as verified
                            userPrefs.putIsPhoneNumberVerified(true); // Mark phone OTP as verified
                            this.dismiss();
                            verifyPasswordOrUpdate(); // Proceed to update password or profile
                        } else {
                            otpInput.setError(getResources().getString(R.string.msg_sms_otp_wrong)); // Error if phone OTP is wrong
                        }
                        break;
                }
            }
        }.show(); // Show the custom dialog
    }

    // Method to verify password and proceed with profile update
    private void verifyPasswordOrUpdate() {
        // Manual login users confirm their current password before the update
        if (TextUtils.isEmpty(userPrefs.getSocialId())) {
            // Stops a second password dialog from stacking on top of the first.
            if (verifyDialog != null && verifyDialog.isShowing()) {
                return;
            }

            // Create a password input dialog to confirm the current password
            verifyDialog = new CustomAlertDialog(ProfileActivity.this,
                    getResources().getString(R.string.text_verify_account),
                    getResources().getString(R.string.msg_enter_password_which_used_in_register),
                    getResources().getString(R.string.text_cancel),
                    getResources().getString(R.string.text_ok),
                    "",
                    getResources().getString(R.string.text_password),
                    false,
                    InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) {

                @Override
                public void onClickLeftButton() {
                    dismiss();  // Dismiss the dialog if cancelled
                }

                @Override
                public void onClickRightButton(CustomFontEditTextView firstInput, CustomFontEditTextView passwordInput) {
                    // If password is entered, proceed to update profile
                    if (!passwordInput.getText().toString().isEmpty()) {
                        dismiss();
                        updateProfile(passwordInput.getText().toString());  // Update the profile with the password
                    } else {
                        passwordInput.setError(getString(R.string.msg_enter_password));  // Display error if password is not entered
                    }
                }
            };
            verifyDialog.show();  // Show the dialog
        } else {
            // Social login users proceed directly with the profile update
            updateProfile("");
        }
    }

    // Method to set the selected country and update the UI
    private void setSelectedCountry(Country country) {
        // Ensure countries list is not empty, and selectedCountry is not the same
        if (!countries.isEmpty() && (selectedCountry == null || !TextUtils.equals(selectedCountry.getCode(), country.getCode()))) {
            selectedCountry = country;  // Set the new selected country

            // Update the country name in the UI
            etSelectCountry.setText(country.getName());

            // Update the dropdown for country calling codes
            ArrayAdapter<String> callingCodeAdapter = new ArrayAdapter<String>(this, R.layout.item_calling_code, country.getCallingCodes());
            callingCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountryPhoneCode.setAdapter(callingCodeAdapter);  // Set the updated list of calling codes
        }
    }

    // Method to enable or disable all profile fields based on user permissions
    private void setFieldsEnabled(boolean isEnabled) {
        // Enable/disable input fields based on the passed boolean
        etProfileFirstName.setEnabled(isEnabled);
        etProfileMobileNumber.setEnabled(isEnabled);
        etProfileLastName.setEnabled(isEnabled);
        etProfileAddress.setEnabled(isEnabled);
        spinnerCountryPhoneCode.setEnabled(isEnabled);
        etNewPassword.setEnabled(isEnabled);
        etConfirmPassword.setEnabled(isEnabled);
        tvChangePassword.setEnabled(isEnabled);
        etSelectCountry.setEnabled(isEnabled);

        // Enable/disable focus on fields
        etProfileFirstName.setFocusableInTouchMode(isEnabled);
        etProfileMobileNumber.setFocusableInTouchMode(isEnabled);
        etProfileLastName.setFocusableInTouchMode(isEnabled);
        etProfileAddress.setFocusableInTouchMode(isEnabled);
        etNewPassword.setFocusableInTouchMode(isEnabled);
        etConfirmPassword.setFocusableInTouchMode(isEnabled);
        tvChangePassword.setFocusableInTouchMode(isEnabled);
        // This field stays non-focusable in both modes, so a tap opens the country picker through
        // onClick instead of the keyboard.
        etSelectCountry.setFocusableInTouchMode(false);  // Country field is always non-focusable

        // Handle email and social login cases
        if (TextUtils.isEmpty(userPrefs.getSocialId())) {
            // If the user is using normal login (non-social login)
            etProfileEmail.setEnabled(isEnabled);
            etProfileEmail.setFocusableInTouchMode(isEnabled);
        } else {
            // If the user is using social login, disable email field
            etProfileEmail.setEnabled(false);
            etProfileEmail.setFocusableInTouchMode(false);
        }

        // Manage the click listeners for the profile image selection
        if (isEnabled) {
            // The image picker can only be reached in edit mode.
            ivProfileImageSelect.setOnClickListener(this);  // Enable image selection by attaching click listener
        } else {
            ivProfileImageSelect.setOnClickListener(null);  // Disable image selection by removing the click listener
        }
    }

    // Method to populate profile fields with data from the user profile
    private void populateFields() {
        // Set profile field values from the session data
        etProfileFirstName.setText(userPrefs.getFirstName());
        etProfileMobileNumber.setText(userPrefs.getPhoneNumber());
        etProfileLastName.setText(userPrefs.getLastName());
        etProfileAddress.setText(userPrefs.getAddress());
        etProfileEmail.setText(userPrefs.getEmail());

        // Construct the full image URL by appending the profile image path to the base URL
        String baseUrl = "https://api.storefront.example/";
        String imageUrl = baseUrl + userPrefs.getImageUrl();

        // Load the profile image
        GlideHelper.with(ProfileActivity.this)
                .load(imageUrl)  // Use the full image URL
                .centerCrop()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.man_user, null))
                .error(ResourcesCompat.getDrawable(getResources(), R.drawable.man_user, null))
                .into(ivProfileImage);
    }


    // Method to launch the camera and take a picture
    private void launchCamera() {
        // Create an intent to open the camera
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create a new image file using the helper class
        File imageFile = imageFileHelper.createImageFile();

        // Handle file URI based on the API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For Android N (API 24) and above, use FileProvider for content URI
            imageUri = FileProvider.getUriForFile(this, getPackageName(), imageFile);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // For older versions, use the file URI directly
            imageUri = Uri.fromFile(imageFile);
        }

        // Put the captured image URI into the intent extra
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Start the camera activity to capture an image
        startActivityForResult(cameraIntent, 2);
    }


    private void updateProfile(String dialogPassword) {
        // Map to hold the request parameters as multipart.
        HashMap<String, RequestBody> params = new HashMap<>();

        // Add common parameters for the profile update API call.
        params.put("server_token", ApiClient.toPlainRequestBody(userPrefs.getServerToken()));
        params.put("user_id", ApiClient.toPlainRequestBody(userPrefs.getUserId()));
        params.put("first_name", ApiClient.toPlainRequestBody(etProfileFirstName.getText().toString()));
        params.put("last_name", ApiClient.toPlainRequestBody(etProfileLastName.getText().toString()));
        params.put("phone", ApiClient.toPlainRequestBody(etProfileMobileNumber.getText().toString()));
        params.put("address", ApiClient.toPlainRequestBody(etProfileAddress.getText().toString()));
        params.put("email", ApiClient.toPlainRequestBody(etProfileEmail.getText().toString()));
        params.put("is_phone_number_verified", ApiClient.toPlainRequestBody(userPrefs.isPhoneVerified()));
        params.put("is_email_verified", ApiClient.toPlainRequestBody(userPrefs.isEmailVerified()));

        String loginBy;

        // If the user does not have a social login id, they use a manual login
        if (TextUtils.isEmpty(userPrefs.getSocialId())) {
            loginBy = "manual";

            // For manual login, set old and new password parameters
            params.put("old_password", ApiClient.toPlainRequestBody(dialogPassword));
            params.put("new_password", ApiClient.toPlainRequestBody(etNewPassword.getText().toString()));
            params.put("social_id", ApiClient.toPlainRequestBody(""));
        } else {
            // For social login, set empty passwords and social ID
            loginBy = "social";
            params.put("old_password", ApiClient.toPlainRequestBody(""));
            params.put("new_password", ApiClient.toPlainRequestBody(""));
            params.put("social_id", ApiClient.toPlainRequestBody(userPrefs.getSocialId()));
        }

        // Set the login method in the parameters
        params.put("login_by", ApiClient.toPlainRequestBody(loginBy));

        // Add country-related information to the parameters
        params.put("country_phone_code", ApiClient.toPlainRequestBody(spinnerCountryPhoneCode.getSelectedItem().toString()));
        // A selected country is required here. The currency is the first one listed, so a country
        // with no currencies throws at get(0).
        params.put("country_code", ApiClient.toPlainRequestBody(selectedCountry.getCode()));
        params.put("currency", ApiClient.toPlainRequestBody(selectedCountry.getCurrencies().get(0)));
        params.put("country_name", ApiClient.toPlainRequestBody(selectedCountry.getName()));

        // Show progress dialog while making API call
        AppUtils.showProgressDialog(this, false);

        // Create a network request to update the profile
        Call<UserDataResponse> call = ApiClient.getRetrofit().create(ApiInterface.class).updateProfile(
                TextUtils.isEmpty(imagePath) ? null : ApiClient.createFilePart(this, imagePath, "image_url"),
                params);

        // Make the request to update the profile
        call.enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserDataResponse> call, @NonNull Response<UserDataResponse> response) {
                if (apiManager.parseUserData(response)) {
                    // Show success message if profile update is successful
                    AppUtils.showMessageCode(response.body().getMessage(), ProfileActivity.this);
                    // Success leaves the screen, so the toolbar button never has to switch back
                    // from save to edit.
                    onBackPressed();  // Go back after successful update
                } else {
                    // Handle error response
                    AppUtils.showErrorCode(response.body().getErrorCode(), ProfileActivity.this);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserDataResponse> call, @NonNull Throwable t) {
                // Log any failure in the network call
                Logger.logThrowable("PROFILE_ACTIVITY", t);
                AppUtils.dismissProgressDialog();  // Dismiss the progress dialog
            }
        });
    }


    @Override
    protected void onBackClicked() {
        AppUtils.hideKeyboard(this);
        onBackPressed();
    }

    public void startCrop(Uri imageUri) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    public void checkPermissionsAndPick() {
        // Both permissions are required before the source dialog appears, even if the user then
        // picks the gallery.
        if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 3 is the only one onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            showImageSourceDialog();

        }
    }

    protected void bindViews() {
        etProfileFirstName = findViewById(R.id.etProfileFirstName);
        etProfileLastName = findViewById(R.id.etProfileLastName);
        etProfileEmail = findViewById(R.id.etProfileEmail);
        etProfileAddress = findViewById(R.id.etProfileAddress);
        etProfileMobileNumber = findViewById(R.id.etProfileMobileNumber);

        ivProfileImage = findViewById(R.id.ivProfileImage);
        ivProfileImageSelect = findViewById(R.id.ivProfileImageSelect);

        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        tilProfileAddress = findViewById(R.id.tilProfileAddress);
        llChangePassword = findViewById(R.id.llChangePassword);
        tvChangePassword = findViewById(R.id.tvChangePassword);
        etSelectCountry = findViewById(R.id.etSelectCountry);
        scrollView = findViewById(R.id.scrollView);

        spinnerCountryPhoneCode = findViewById(R.id.spinnerCountryPhoneCode);
    }


    protected boolean validateInputs() {
        String errorMsg = null;
        View focusView = null;

        // Checks run in order and stop at the first failure, so only one field gets an error and
        // focus at a time.
        if (android.text.TextUtils.isEmpty(etProfileFirstName.getText().toString().trim())) {
            errorMsg = getResources().getString(R.string.msg_please_enter_valid_name);
            etProfileFirstName.setError(errorMsg);
            focusView = etProfileFirstName;
            focusView.requestFocus();
        } else if (android.text.TextUtils.isEmpty(etProfileLastName.getText().toString().trim())) {
            errorMsg = getResources().getString(R.string.msg_please_enter_valid_name);
            etProfileLastName.setError(errorMsg);
            focusView = etProfileLastName;
            focusView.requestFocus();

        } else if (!AppUtils.isValidPhoneNumber(spinnerCountryPhoneCode.getSelectedItem().toString() + etProfileMobileNumber.getText().toString(), selectedCountry.getCode())) {
            errorMsg = getString(R.string.msg_error_mobile_number);
            etProfileMobileNumber.setError(errorMsg);
            focusView = etProfileMobileNumber;
            focusView.requestFocus();

        } else if (tvChangePassword.getVisibility() == View.VISIBLE && !android.text.TextUtils.isEmpty(etNewPassword.getText().toString().trim())
                && etNewPassword.getText().toString().trim().length() < 6) {
            errorMsg = getString(R.string.msg_enter_valid_password);
            etNewPassword.setError(errorMsg);
            focusView = etNewPassword;
            focusView.requestFocus();

        } else if (tvChangePassword.getVisibility() == View.VISIBLE && !etNewPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_incorrect_confirm_password);
            etConfirmPassword.setError(errorMsg);
            focusView = etConfirmPassword;
            focusView.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(etProfileEmail.getText().toString().trim()).matches()) {
            errorMsg = getResources().getString(R.string.msg_please_enter_valid_email);
            etProfileEmail.setError(errorMsg);
            focusView = etProfileEmail;
            focusView.requestFocus();
        }
        return android.text.TextUtils.isEmpty(errorMsg);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log("PROFILE_ACTIVITY", "" + requestCode);

        // A crop error comes back with its own result code, handled with the crop result.
        if (resultCode == RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            switch (requestCode) {

                // Request codes 1 and 2 match openGallery and launchCamera.
                case 1:
                    cropPickedImage(data);

                    break;
                case 2:
                    cropCapturedImage();

                    break;

                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    handleCropResult(resultCode, data);
                    break;
            }

        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tvChangePassword:
                if (llChangePassword.getVisibility() == View.VISIBLE) {
                    llChangePassword.setVisibility(View.GONE);
                } else {
                    llChangePassword.setVisibility(View.VISIBLE);
                    // Posted so the scroll runs after the newly visible section has been laid out.
                    // Scrolling at once would stop short of it.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
                break;
            case R.id.ivProfileImageSelect:

                checkPermissionsAndPick();

                break;
            case R.id.etSelectCountry:
                // countries is set by preselectCountry in onCreate. The picker is skipped while it
                // is null.
                if (countries != null)
                    showCountryPicker();


                break;
            case R.id.tvToolbarRightBtn:
                onSaveClicked();

                break;

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_profile));
        setupEditButton();
        // Views must be bound before any of the steps below use them.
        bindViews();
        setClickListeners();
        populateFields();
        imageFileHelper = new ImageFileHelper(ProfileActivity.this);
        setAddressVisible(userPrefs.getIsAddressFieldVisible());
        // The screen starts in view mode. This must run after bindViews, since it touches every
        // field.
        setFieldsEnabled(false);
        preselectCountry();
        setChangePasswordVisible();
        // The camera writes to imageUri; the activity may be recreated while the camera is open.
        if (savedInstanceState != null) {
            // Restores the camera output target so cropCapturedImage can find the photo after
            // recreation.
            imageUri = savedInstanceState.getParcelable("image_uri");
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the pending camera output URI survives recreation.
        outState.putParcelable("image_uri", imageUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted permission request delivers an empty array, which is ignored here.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 3:
                    handlePermissionResult(grantResults);
                    break;
            }
        }

    }

    public void showImageSourceDialog() {
        ChoosePictureDialog choosePictureDialog = new ChoosePictureDialog(this, getResources().getString(R.string.text_set_profile_photos)) {
            @Override
            public void onCameraSelected() {
                launchCamera();
                dismiss();
            }

            @Override
            public void onGallerySelected() {
                openGallery();
                this.dismiss();
            }
        };
        choosePictureDialog.show();
    }

    protected void setClickListeners() {
        tvChangePassword.setOnClickListener(this);
        etSelectCountry.setOnClickListener(this);
    }
}
