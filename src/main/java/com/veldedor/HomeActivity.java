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

/**
 * Home: the delivery categories (HomeFragment) and the user menu (UserMenuFragment), switched by
 * the bottom navigation. A guest who picks the user tab is sent to log in first.
 */
public class HomeActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener {

    private static final int REQUEST_LOGIN = 16;

    private BottomNavigationView bottomNavigation;
    // The address the shown HomeFragment was built for; a new one after the location changed
    private String shownAddress;
    // Login was asked for by the user tab (true) or by the courier category (false)
    private boolean loginForUserTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolbar();
        setBackIconVisible(false);
        bottomNavigation = findViewById(R.id.bottomNavigation);
        bottomNavigation.setOnItemSelectedListener(this);
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
            // Reached straight from start-up nothing has loaded the delivery categories yet.
            if (currentBooking.getDeliveryStoreList().isEmpty()) {
                startActivity(new Intent(this, DeliveryLocationActivity.class));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back from the delivery location screen with another address: rebuild the home list.
        if (getSupportFragmentManager().findFragmentById(R.id.flHomeContainer) instanceof HomeFragment
                && !TextUtils.equals(shownAddress, currentBooking.getCurrentAddress())) {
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
                loginForUserTab = true;
                openLoginForResult(this);
                return false;
            }
            if (!(current instanceof UserMenuFragment)) {
                showFragment(new UserMenuFragment());
            }
            return true;
        }
        return false;
    }

    private void showFragment(Fragment fragment) {
        if (fragment instanceof HomeFragment) {
            shownAddress = currentBooking.getCurrentAddress();
        }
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
        // Logged in: go on to what the guest asked for, the user menu or the courier order.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK && hasUserId()) {
                if (loginForUserTab) {
                    bottomNavigation.setSelectedItemId(R.id.action_user);
                } else {
                    goToCourierActivity();
                }
            }
            loginForUserTab = false;
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }
}
