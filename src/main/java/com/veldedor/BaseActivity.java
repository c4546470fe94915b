/*
 * Serves as the abstract parent activity that sets up shared state, the toolbar, broadcast
 * handling and screen navigation for its subclasses. onCreate fills userPrefs, apiManager and
 * currentBooking from their singletons, registers ActionReceiver for the admin-approved,
 * admin-decline and order-status actions, and installs a connectivity listener that shows or hides
 * the internet dialog; onDestroy undoes the registration. On Lollipop and later, connectivity
 * changes come from NetworkMonitor, and below it from the CONNECTIVITY_ACTION broadcast routed
 * through the same receiver. setupToolbar needs the layout holding the toolbar views to be set
 * first, and the toolbar fields and setters depend on it having run.
 */
package com.veldedor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.daba.users.R;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.AppLanguage;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiInterface;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.ConnectionChecker;
import com.veldedor.utils.FontOverride;
import com.veldedor.utils.LocaleHelper;
import com.veldedor.utils.Logger;
import com.veldedor.utils.NetworkMonitor;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>BaseActivity</h1>
 * <p>
 * Common base class for the app's activities
 */
@SuppressWarnings("unchecked")
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One receiver instance, so the object registered in onCreate is the same one unregistered in
     * onDestroy.
     */
    private ActionReceiver actionReceiver = new ActionReceiver();

    public Toolbar toolbar;
    private ActionBar actionBar;
    public CurrentBooking currentBooking;
    /**
     * Filled in onCreate; logOut relies on its isSuccessful check before reading a response body.
     */
    public CurrencyFormatter apiManager;
    /**
     * Session and preference store filled in onCreate; attachBaseContext runs earlier and so
     * fetches its own instance instead of using this field.
     */
    public ConnectionChecker userPrefs;
    /**
     * Kept so a second dialog is not stacked on an open one; reset to null when dismissed.
     */
    private ConfirmDialog internetDialog;
    private ConfirmDialog adminDialog;
    private ConnectivityListener connectivityListener;
    private OrderStatusListener orderStatusListener;
    /**
     * Set only on Lollipop and later and stays null below, which onDestroy checks before use.
     */
    private NetworkMonitor networkMonitor;
    public ImageView backIcon;
    public ImageView rightIcon2;
    public ImageView rightIcon3;
    public CustomFontTextView cartCountView;
    public CustomFontTextView rightButton;
    public FrameLayout cartLayout;
    public CustomFontTextView titleView;

    public BaseActivity() {
    }

    /**
     * Invoked by the back icon's click listener installed in setupToolbar.
     */
    protected abstract void onBackClicked();

    /**
     * A check counts as pending only when it is required and not yet done.
     */
    private boolean isEmailVerificationPending() {
        return userPrefs.isEmailVerificationRequired() && !userPrefs.isEmailVerified();
    }

    private boolean isPhoneVerificationPending() {
        return userPrefs.isPhoneVerificationRequired() && !userPrefs.isPhoneVerified();
    }


    /**
     * <p>
     * This method opens Screen
     * DeliveryLocationActivity
     */

    public void openDeliveryLocation() {
        // Together these flags start the screen in a fresh task with earlier activities cleared,
        // so back does not return to them.
        Intent intent = new Intent( BaseActivity.this, DeliveryLocationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Looks up the toolbar's child views, hides the cart count until setCartCount is called, and
     * hands the toolbar to the support action bar.
     */
    protected void setupToolbar() {
        toolbar = findViewById(R.id.appToolbar);
        titleView = toolbar.findViewById(R.id.tvToolbarTitle);
        rightIcon2 = toolbar.findViewById(R.id.ivToolbarRightIcon2);
        rightIcon3 = toolbar.findViewById(R.id.ivToolbarRightIcon3);
        rightButton = toolbar.findViewById(R.id.tvToolbarRightBtn);
        cartLayout = toolbar.findViewById(R.id.flCart);
        // The back icon and cart count are looked up in the whole activity layout, not only inside
        // the toolbar.
        backIcon = findViewById(R.id.ivToolbarBack);
        cartCountView = findViewById(R.id.tvCartCount);
        cartCountView.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title and up arrow are turned off because titleView and backIcon take
            // their place.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
    }


    /**
     * <p>
     * This method checks whether a userId is stored; returns true if it is not empty
     *
     * @return boolean value
     */
    public boolean hasUserId() {
        // A null id and an empty id both count as no user.
        return !TextUtils.isEmpty(userPrefs.getUserId());
    }



    /**
     * <p>
     * Logs the user out on the server and opens the login screen on success
     */
    public void logOut() {
        // The progress dialog is shown before the request and dismissed on both the success and
        // failure paths.
        AppUtils.showProgressDialog(BaseActivity.this, false);
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", userPrefs.getUserId());
            obj.put("server_token", userPrefs.getServerToken());
        } catch (JSONException e) {
            // A JSON error is only logged; the request is still sent with whatever fields were
            // put.
            Logger.logThrowable("USER_FRAGMENT", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).logOut(ApiClient.jsonObjectToRequestBody(obj))
                .enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        // On success the session is cleared and a fresh random cart token stored,
                        // so getUserJson sends the new token as a guest, then the login screen
                        // opens.
                        userPrefs.clearSession();
                        userPrefs.putCartUniqueToken(AppUtils.generateRandomString());
                        openLogin();
                    } else {
                        // A reply whose isSuccess is false shows the server's error code and keeps
                        // the session.
                        AppUtils.showErrorCode(response.body().getErrorCode(), BaseActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                // On network failure the user stays logged in locally and only the dialog is
                // closed.
                Logger.logThrowable(BaseActivity.class.getName(), t);
                AppUtils.dismissProgressDialog();
            }
        });

    }


    /**
     * <p>
     * This inner class contains method
     * which is used to receive different broadCasts
     * in this Activity
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            // Dispatches by action to the admin dialogs, the order-status listener or the
            // connectivity listener; unknown actions are ignored.
            if (data != null) {
                switch (data.getAction()) {
                    case "veldedor.ACTION_ADMIN_APPROVED":
                        // Approval closes any open admin dialog and restarts at the home screen in
                        // a new task.
                        dismissAdminDialog();
                        openHome();
                        break;
                    case "veldedor.ACTION_ADMIN_DECLINE":
                        showNotApprovedDialog();
                        break;
                    case "veldedor.ACTION_ORDER_STATUS":
                        // Does nothing unless a subclass has set a listener through
                        // setOrderStatusListener.
                        if (orderStatusListener != null) {
                            orderStatusListener.onOrderStatusChanged();
                        }
                        break;
                    // Delivered only below Lollipop, where onCreate adds this action to the
                    // filter.
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        if (connectivityListener != null) {
                            connectivityListener.onConnectivityChanged(AppUtils.isNetworkAvailable(context));
                        }
                        break;
                }
            }
        }
    }


    /**
     * <p>
     * This method is used to open the Splash Screen
     */
    public void openSplashScreen() {
        Intent intent = new Intent( BaseActivity.this, SplashScreenActivity.class);
        startActivity(intent);
    }

    /**
     * <p>
     * Method to set listener for connectivity changed
     */
    public void setConnectivityListener(ConnectivityListener connectivityListener) {
        // The field serves the broadcast path; from Lollipop on the listener is also given to
        // NetworkMonitor, which requires networkMonitor to be set, as onCreate does before calling
        // this.
        this.connectivityListener = connectivityListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkMonitor.setConnectivityListener(connectivityListener);
        }
    }

    public void setOrderStatusListener(OrderStatusListener orderStatusListener) {
        this.orderStatusListener = orderStatusListener;
    }

    public void setTitle(String title) {
        // titleView stays null until setupToolbar runs, so earlier calls are ignored.
        if (titleView != null) {
            titleView.setText(title);
        }

    }

    public void setCartCount(int cartCount) {
        // Shows the count even when it is zero; only setupToolbar hides the view.
        cartCountView.setText(String.valueOf(cartCount));
        cartCountView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            // Copies the base context's configuration into the override but restores the
            // override's uiMode, so uiMode is the only field the override changes.
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(this.getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the stored language code is read from newBase and the context
        // is wrapped with that locale.
        ConnectionChecker checker = ConnectionChecker.getInstance(newBase);
        super.attachBaseContext(LocaleHelper.wrap(newBase, checker.getLanguageCode()));

    }

    public void setRightIcon2(int res, View.OnClickListener onClickListener) {
        // An id of zero or below hides the icon; any positive id sets the drawable and listener
        // and shows it.
        if (res <= 0) {
            rightIcon2.setVisibility(View.GONE);
        } else {
            rightIcon2.setVisibility(View.VISIBLE);
            rightIcon2.setImageDrawable(AppCompatResources.getDrawable(this, res));
            rightIcon2.setOnClickListener(onClickListener);
        }
    }

    public void setRightIcon3(int res, View.OnClickListener onClickListener) {
        // rightIcon3 is null-checked, so layouts without this view are accepted.
        if (rightIcon3 != null) {
            if (res <= 0) {
                rightIcon3.setVisibility(View.GONE);
            } else {
                rightIcon3.setVisibility(View.VISIBLE);
                rightIcon3.setImageDrawable(AppCompatResources.getDrawable(this, res));
                rightIcon3.setOnClickListener(onClickListener);
            }
        }
    }

    protected void setBackIconVisible(boolean visibility) {
        if (visibility) {
            backIcon.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(View.GONE);
        }
    }

    /**
     * <p>
     * This method returns the account state:
     * 3 if both checks are pending, 1 or 2 if only one is, else 0
     *
     * @return the state of Account
     */
    public int getAccountState() {
        // Phone is tested before email, so 1 means only phone is pending and 2 only email; for
        // example, email required and unverified with phone verified skips the first two tests and
        // returns 2.
        if (isEmailVerificationPending() && isPhoneVerificationPending()) {
            return 3;
        } else if (isPhoneVerificationPending()) {
            return 1;
        } else if (isEmailVerificationPending()) {
            return 2;
        }
        return 0;
    }


    /**
     * <p>
     * This method is used to show
     * dialog for not approved
     * by admin
     */
    protected void showNotApprovedDialog() {
        // Skipped while the activity is finishing, and an already showing admin dialog is left as
        // it is.
        if (!isFinishing()) {
            if (adminDialog != null && adminDialog.isShowing()) {
                return;
            }
            adminDialog = new ConfirmDialog(this, getResources().getString(R.string.text_alert),
                    getResources().getString(R.string.msg_not_approved_by_admin),
                    getResources().getString(R.string.text_log_out), getResources().getString(R.string.text_email)) {
                @Override
                public void onClickLeftButton() {
                    // The log-out button only dismisses and opens login; it does not call logOut
                    // or clear the session.
                    dismiss();
                    openLogin();
                }

                @Override
                public void onClickRightButton() {
                    // The dialog stays open while the mail app is launched.
                    sendEmailToAdmin();
                }
            };
            adminDialog.show();
        }
    }

    /**
     * <p>
     * This method is used to dismiss Admin
     * dialog
     */
    protected void dismissAdminDialog() {
        if (adminDialog != null && adminDialog.isShowing()) {
            adminDialog.dismiss();
        }
    }

    /**
     * <p>
     * This method is used to show no internet
     * dialog
     *
     * @param mContext activity in which dialog is to be shown
     */
    protected void showInternetDialog(final Activity mContext) {
        // Skipped while finishing; an already showing internet dialog is not replaced.
        if (!isFinishing()) {
            if (internetDialog != null && internetDialog.isShowing()) {
                return;
            }

            internetDialog = new ConfirmDialog(this, getString(R.string.text_internet),
                    getString(R.string.msg_internet_enable), getString(R.string.text_cancel),
                    getString(R.string.text_ok)) {
                @Override
                public void onClickLeftButton() {
                    dismissInternetDialog();
                    // Cancel finishes this activity and those below it in the same task with the
                    // same affinity.
                    mContext.finishAffinity();
                }

                @Override
                public void onClickRightButton() {
                    // Opens system settings with request code 4 and leaves the dialog showing; the
                    // connectivity listener dismisses it once the network returns.
                    mContext.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 4);
                }
            };
            internetDialog.show();
        }
    }

    /**
     * <p>
     * This method is used to dismiss no internet
     * dialog
     */
    protected void dismissInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            internetDialog.dismiss();
            // Cleared so the next showInternetDialog builds a new dialog.
            internetDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontOverride.overrideFont(this, "MONOSPACE", "fonts/ClanPro-News.otf");
        userPrefs = ConnectionChecker.getInstance(this);
        // The shared formatter is given this activity as its context each time an activity is
        // created.
        apiManager = CurrencyFormatter.getInstance();
        apiManager.setContext(this);
        currentBooking = CurrentBooking.getInstance();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("veldedor.ACTION_ADMIN_APPROVED");
        intentFilter.addAction("veldedor.ACTION_ADMIN_DECLINE");
        intentFilter.addAction("veldedor.ACTION_ORDER_STATUS");
        // Connectivity comes from NetworkMonitor on Lollipop and later, otherwise from the
        // broadcast added to this filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkMonitor = NetworkMonitor.getInstance();
            networkMonitor.register(this);
        } else {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Tiramisu on, the receiver is registered as not exported, so only broadcasts
            // from this app reach it.
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter);
        }
        // Called after networkMonitor is set, since setConnectivityListener passes the listener on
        // to it; going offline also closes any progress dialog.
        setConnectivityListener(new ConnectivityListener() {
            @Override
            public void onConnectivityChanged(boolean isOnline) {
                if (isOnline) {
                    dismissInternetDialog();
                } else {
                    showInternetDialog(BaseActivity.this);
                    AppUtils.dismissProgressDialog();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate registration and removes only this activity's listener from the
        // shared monitor.
        unregisterReceiver(actionReceiver);
        if (networkMonitor != null) {
            networkMonitor.removeConnectivityListener(connectivityListener);
        }
        super.onDestroy();
    }

    /**
     * <p>
     * This method is used to send email
     * from User to Admin
     */
    public void sendEmailToAdmin() {
        // Builds a mailto link to the stored admin address with a fixed subject and body.
        Uri uri = Uri.parse("mailto:" + userPrefs.getAdminEmail()
                + "?subject=" + "Request to Admin " + "&body=" + "Hello sir");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is limited to one mail app package; if nothing in it can handle the intent, a
        // toast reports that the app is missing.
        intent.setPackage("com.google.android.gm");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            AppUtils.showToast(getResources().getString(R.string.msg_google_mail_app_not_installed), this);
        }
    }


    /**
     * <p>
     * This method returns App
     * Version name
     *
     * @return App version name
     */
    public String getAppVersionName() {
        PackageInfo pInfo = null;
        String version = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(BaseActivity.class.getName(), e);
        }
        // Returns null when the package lookup fails.
        return version;
    }

    /**
     * Fills exactly one identity field: a logged-in user sends user_id with an empty
     * cart_unique_token, a guest sends the stored cart token with an empty user_id; server_token
     * is added in both cases.
     */
    public JSONObject getUserJson() {
        JSONObject json = new JSONObject();
        try {
            if (hasUserId()) {
                json.put("user_id", userPrefs.getUserId());
                json.put("cart_unique_token", "");
            } else {
                json.put("cart_unique_token", userPrefs.getCartUniqueToken());
                json.put("user_id", "");

            }
            json.put("server_token", userPrefs.getServerToken());
        } catch (JSONException e) {
            Logger.logThrowable(BaseActivity.class.getName(), e);
        }
        return json;
    }

    /**
     * Returns the index of the first language whose code matches, skipping hidden matches when
     * checkVisible is set; no match, null or empty list give 0. Example: codes en, fr, fr with the
     * first fr hidden return 2 when checkVisible is true and 1 when false.
     */
    public int findLanguageIndex(String selectedLanguage, List<AppLanguage> languages, boolean checkVisible) {
        int index = 0;
        if (languages == null || languages.isEmpty()) {
            return 0;
        } else {
            for (int i = 0, count = languages.size(); i < count; i++) {
                if (TextUtils.equals(selectedLanguage, languages.get(i).getCode())) {
                    if (checkVisible) {
                        if (languages.get(i).isVisible()) {
                            index = i;
                            break;
                        }
                    } else {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    protected void openCart() {
        startActivity(new Intent(BaseActivity.this, CartActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openDocuments(boolean checkAdminApproval) {
        Intent intent = new Intent(BaseActivity.this, DocumentActivity.class);
        // The admin-approval flag is passed under the DOCUMENT_ACTIVITY extra.
        intent.putExtra("DOCUMENT_ACTIVITY", checkAdminApproval);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openDocumentsForResult(AppCompatActivity activity, boolean checkAdminApproval) {
        Intent intent = new Intent(BaseActivity.this, DocumentActivity.class);
        intent.putExtra("DOCUMENT_ACTIVITY", checkAdminApproval);
        // Started from the given activity with request code 17, so that activity's
        // onActivityResult gets the result.
        activity.startActivityForResult(intent, 17);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openHome() {
        // Same flags as openDeliveryLocation: home opens as the only screen in a new task.
        Intent intent = new Intent( BaseActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * <p>
     * This method is used to open Screen
     * LoginActivity
     */
    public void openLogin() {
        Intent intent = new Intent( BaseActivity.this, LoginActivity.class);
        // No flags, so the current screen stays on the back stack below login.
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openLoginForResult(AppCompatActivity activity) {
        Intent intent = new Intent( BaseActivity.this, LoginActivity.class);
        // Request code 16 identifies the login result in the given activity's onActivityResult.
        activity.startActivityForResult(intent, 16);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * <p>
     * Interface to listen changes in network connectivity
     */
    public interface ConnectivityListener {
        /**
         * Receives true when the network is available and false when it is lost.
         */
        void onConnectivityChanged(boolean isOnline);
    }

    public interface OrderStatusListener {
        void onOrderStatusChanged();
    }
}
