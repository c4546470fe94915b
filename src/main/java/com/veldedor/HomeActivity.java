package com.veldedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.daba.users.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.veldedor.fragment.HomeFragment;
import com.veldedor.fragment.UserMenuFragment;
import com.veldedor.models.responsemodels.DeliveryStoreResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home: the delivery categories (HomeFragment) and the user menu (UserMenuFragment), switched by
 * the bottom navigation, whose orders item opens OrdersActivity. A guest who picks the user or
 * orders item is sent to log in first.
 */
public class HomeActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener {

    /**
     * Only results under this request code take the guest on to what they picked before the login.
     */
    private static final int REQUEST_LOGIN = 16;

    private BottomNavigationView bottomNavigation;
    // The address the shown HomeFragment was built for; a new one after the location changed
    private String shownAddress;
    // Login was asked for by this bottom navigation item, or by the courier category (0)
    private int loginForItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolbar();
        setBackIconVisible(false);
        bottomNavigation = findViewById(R.id.bottomNavigation);
        bottomNavigation.setOnItemSelectedListener(this);
        // After a recreation the fragment manager restores the shown fragment, and the location
        // screen is not opened a second time.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
            // Reached straight from start-up nothing has loaded the delivery categories yet.
            if (currentBooking.getDeliveryStoreList().isEmpty()) {
                // HomeFragment stays underneath; onStart rebuilds it when this screen comes back
                // with another address.
                startActivity(new Intent(this, DeliveryLocationActivity.class));
            } else if (TextUtils.isEmpty(currentBooking.getBookCityId())) {
                // Opened by a login, which cleared the book city id
                reloadDeliveryStores(null);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back from the delivery location screen with another address: rebuild the home list.
        if (getSupportFragmentManager().findFragmentById(R.id.flHomeContainer) instanceof HomeFragment
                && !TextUtils.equals(shownAddress, currentBooking.getCurrentAddress())) {
            // showFragment records the new address, so this runs once per change of address.
            showFragment(new HomeFragment());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.flHomeContainer);
        if (item.getItemId() == R.id.action_home) {
            if (!(current instanceof HomeFragment)) {
                showFragment(new HomeFragment());
            }
            return true;
        } else if (item.getItemId() == R.id.action_user) {
            if (!hasUserId()) {
                loginForItemId = R.id.action_user;
                openLoginForResult(this);
                // Returning false keeps the current item checked while the login screen is open;
                // onActivityResult selects this item once the login succeeds.
                return false;
            }
            if (!(current instanceof UserMenuFragment)) {
                showFragment(new UserMenuFragment());
            }
            return true;
        } else if (item.getItemId() == R.id.action_orders) {
            if (!hasUserId()) {
                loginForItemId = R.id.action_orders;
                openLoginForResult(this);
            } else {
                startActivity(new Intent(this, OrdersActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        // The orders item opens its own screen and is never left checked, so the item that was
        // checked stays checked.
        return false;
    }

    private void showFragment(Fragment fragment) {
        if (fragment instanceof HomeFragment) {
            // Recorded when the fragment is built, so that onStart can tell whether the address
            // has changed since.
            shownAddress = currentBooking.getCurrentAddress();
        }
        // Replaced without a back stack, so Back leaves the activity rather than returning to the
        // previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.flHomeContainer, fragment).commit();
    }

    /**
     * Marks the bottom navigation item as the selected one without switching screens; each
     * fragment calls it when it starts.
     */
    public void selectBottomNavItem(int itemId) {
        MenuItem item = bottomNavigation.getMenu().findItem(itemId);
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * Opens the courier order screen; callers check that the user is logged in.
     */
    public void goToCourierActivity() {
        startActivity(new Intent(this, CourierOrderActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logged in: the login cleared the book city id, so the delivery list is asked for again
        // before going on to what the guest asked for, the user menu, the orders or the courier order.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK && hasUserId()) {
                // Copied because loginForItemId is reset below, before the reload's callback runs.
                final int itemId = loginForItemId;
                reloadDeliveryStores(new Runnable() {
                    @Override
                    public void run() {
                        if (itemId != 0) {
                            // This calls onNavigationItemSelected again; now that there is a user
                            // id, it goes on to the user menu or the orders.
                            bottomNavigation.setSelectedItemId(itemId);
                        } else {
                            // 0 means the courier category asked for the login.
                            goToCourierActivity();
                        }
                    }
                });
            }
            // Reset on a cancelled or failed login as well, so a later login does not carry out an
            // earlier request.
            loginForItemId = 0;
        }
    }

    /**
     * Asks for the delivery list of the current delivery address again, with the request that
     * found it (kept by parseDeliveryStore), shows it, and then runs next when one is given.
     */
    private void reloadDeliveryStores(final Runnable next) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userPrefs.getUserId());
            jsonObject.put("cart_unique_token", userPrefs.getCartUniqueToken());
            jsonObject.put("server_token", userPrefs.getServerToken());
            jsonObject.put("country", currentBooking.getCountry());
            jsonObject.put("country_code_2", currentBooking.getCountryCode2());
            jsonObject.put("country_code", currentBooking.getCountryCode());
            jsonObject.put("latitude", currentBooking.getPaymentLatitude());
            jsonObject.put("longitude", currentBooking.getPaymentLongitude());
            jsonObject.put("city_code", currentBooking.getCityCode());
            jsonObject.put("city1", currentBooking.getCity1());
            jsonObject.put("city2", currentBooking.getCity2());
            jsonObject.put("city3", currentBooking.getCity3());
        } catch (JSONException e) {
            Logger.logThrowable("HOME_ACTIVITY", e);
        }
        AppUtils.showProgressDialog(this, false);
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getDeliveryStoreList(ApiClient.jsonObjectToRequestBody(jsonObject))
                .enqueue(new Callback<DeliveryStoreResponse>() {
                    @Override
                    public void onResponse(Call<DeliveryStoreResponse> call, Response<DeliveryStoreResponse> response) {
                        // Parsed first so that the rebuilt HomeFragment reads the new list.
                        apiManager.parseDeliveryStore(response);
                        // The list is rebuilt only when home is showing; the user menu is left as
                        // it is.
                        if (getSupportFragmentManager().findFragmentById(R.id.flHomeContainer) instanceof HomeFragment) {
                            showFragment(new HomeFragment());
                        }
                        // next runs only after a response; a failed reload does not go on to what
                        // was asked for.
                        if (next != null) {
                            next.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<DeliveryStoreResponse> call, Throwable t) {
                        Logger.logThrowable("HOME_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }
}
