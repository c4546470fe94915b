/*
 * Runs the launch sequence: it saves a device token if none is stored, asks for location
 * permission, then checks the network and Google Play Services before requesting app settings from
 * the server. Control re-enters startAppFlow from four places: directly when permission is already
 * held, the permission result, a connectivity change, and a resolved Play Services dialog (request
 * code 4, seen in onActivityResult). The settings response stores the language list and may show
 * an update dialog. Otherwise it routes to the welcome, home or delivery-location screen based on
 * login state and location permission.
 */
package com.veldedor;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daba.users.R;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.models.responsemodels.AppSettingDetailResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends BaseActivity implements BaseActivity.ConnectivityListener {
    /**
     * Request code that ties the prompt in requestLocationPermission to the check in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST_CODE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal has to come before setContentView; together with the full-screen flag, the
        // splash layout covers the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        // Runs before any flow step, so the token is already stored when the app flow starts.
        storeDeviceTokenIfMissing();
        // The rest of the launch chain starts from here, either at once if permission is held or
        // after the user answers the prompt.
        requestLocationPermission();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls see the newest launch intent rather
        // than the one that created the activity.
        setIntent(intent);
    }

    /**
     * Without network it shows the dialog and registers this activity as the listener, so
     * onConnectivityChanged calls back in here. Once online, the dialog is dismissed and settings
     * are fetched only if the Play Services check passes.
     */
    private void startAppFlow() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showInternetDialog(this);
            setConnectivityListener(this);
        } else {
            dismissInternetDialog();
            if (isPlayServicesAvailable()) {
                fetchAppSettings();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void requestLocationPermission() {
        // Either coarse or fine permission is enough to skip the prompt; otherwise both are
        // requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startAppFlow();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the request is interrupted, is
        // ignored and leaves the splash waiting.
        if (grantResults.length > 0 && requestCode == LOCATION_REQUEST_CODE) {
            handlePermissionGrant(grantResults);
        }
    }

    private void handlePermissionGrant(int[] grantResults) {
        // Only the first result is read, and it is either granted or denied, so the flow starts in
        // both cases and refusing location does not block launch; the later routing checks
        // permission again.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            startAppFlow();
        }
    }

    private void storeDeviceTokenIfMissing() {
        // isEmpty treats null and empty alike, so a token is generated only when none is stored;
        // an existing one is kept.
        if (TextUtils.isEmpty(userPrefs.getDeviceToken())) {
            String token = AppUtils.generateRandomString();
            userPrefs.setDeviceToken(token);
        }
    }

    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS stops the flow here. A resolvable problem shows the system
        // dialog with request code 4, which onActivityResult matches to restart the flow; an
        // unresolvable one closes the splash.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, 4).show();
            } else {
                Logger.log("Google Paly Service", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void fetchAppSettings() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 7);
            jsonObject.put("device_type", "android");
        } catch (JSONException e) {
            Logger.logException("SPLASH_SCREEN_ACTIVITY", e);
        }

        ApiClient.getRetrofit().create(ApiInterface.class).getAppSettingDetail(ApiClient.jsonObjectToRequestBody(jsonObject)).enqueue(new Callback<AppSettingDetailResponse>() {
            @Override
            public void onResponse(Call<AppSettingDetailResponse> call, Response<AppSettingDetailResponse> response) {
                // parseAppSettings decides whether the body is usable; when it returns false
                // nothing else happens and the splash stays on screen.
                if (apiManager.parseAppSettings(response)) {
                    currentBooking.setLangs(response.body().getLang());
                    // Maps the saved language code to its position in the server's language list
                    // and stores that index.
                    userPrefs.putLanguageIndex(findLanguageIndex(userPrefs.getLanguageCode(),
                            currentBooking.getLangs(), false));
                    // The update dialog needs both the server flag and an installed versionCode
                    // lower than the server's; returning here hands all further navigation to the
                    // dialog buttons.
                    if (response.body().isOpenUpdateDialog() && isUpdateRequired(response.body().getVersionCode())) {
                        showUpdateDialog(response.body().isForceUpdate());
                        return;
                    }
                    if (!userPrefs.isLoggedIn()) {
                        openWelcomeActivity();
                    } else {
                        // Logged-in users with either location permission go home; without it they
                        // are sent to pick a delivery location.
                        if (ContextCompat.checkSelfPermission(SplashScreenActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            openHome();
                        } else {
                            openDeliveryLocation();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AppSettingDetailResponse> call, Throwable th) {
                Logger.logThrowable("SPLASH_SCREEN_ACTIVITY", th);
                // On failure the only handling is the log and closing any progress dialog; the
                // splash does not retry on its own.
                AppUtils.dismissProgressDialog();
            }
        });
    }

    private void openWelcomeActivity() {
        Intent intent = new Intent(SplashScreenActivity.this,
                WelcomeActivity.class);
        // Clearing the task removes the splash from the back stack, so pressing back on the
        // welcome screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    boolean isUpdateRequired(String serverVersion) {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Compares the installed versionCode with serverVersion parsed as an integer:
            // installed 12 and server "13" gives true, while server "12" gives false. If the
            // package lookup fails, the method falls through to false.
            return pInfo.versionCode < (Integer.valueOf(serverVersion));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(SplashScreenActivity.class.getName(), e);
        }
        return false;
    }

    void showUpdateDialog(final boolean isForceUpdate) {
        // A forced update labels the left button Exit, otherwise Later; the right button always
        // starts the update.
        String negativeButton = getResources().getString(isForceUpdate
                ? R.string.text_exit : R.string.text_later);
        new ConfirmDialog(this, getResources().getString(R.string.text_update_app),
                getResources().getString(R.string.msg_new_app_update_available),
                negativeButton, getResources().getString(R.string.text_update)) {
            @Override
            public void onClickRightButton() {
                final String appPackageName = getPackageName();
                try {
                    // Tries the Play Store app link first and falls back to the web page when no
                    // activity handles the market scheme. Either way, the app's activities are
                    // then finished.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    Logger.logException(SplashScreenActivity.class.getName(), e);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                dismiss();
                finishAffinity();
            }

            @Override
            public void onClickLeftButton() {
                dismiss();
                // Exit on a forced update closes the app. Later continues to welcome or home
                // without the location permission check used in the response path.
                if (isForceUpdate) {
                    finishAffinity();
                } else if (!userPrefs.isLoggedIn()) {
                    openWelcomeActivity();
                } else {
                    openHome();
                }
            }
        }.show();
    }

    @Override
    protected void onBackClicked() {
        // this functionality not for this activity
    }

    /**
     * Ignores isConnected and re-runs startAppFlow, which checks the network again itself.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        startAppFlow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 matches the Play Services error dialog; only a RESULT_OK return restarts
        // the flow.
        if (resultCode == RESULT_OK && requestCode == 4) {
            startAppFlow();
        }
    }

    @Override
    public void onClick(View view) {
        //  empty body as there is no need to press to any button
    }
}
