/*
 * Shows the orders screen, with a current-orders page and an order-history page in a ViewPager
 * linked to a TabLayout. onCreate loads the layout and toolbar, finds the views, attaches the tab
 * listener, then builds the pager. Choosing a tab swaps the toolbar's third right icon to fit that
 * page. Back, from the toolbar or the system, closes the screen with a slide animation.
 */
package com.veldedor;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;
import com.veldedor.adapter.HistoryPagerAdapter;
import com.veldedor.fragment.CurrentOrderFragment;
import com.veldedor.fragment.OrderHistoryFragment;
import com.google.android.material.tabs.TabLayout;

public class OrdersActivity extends BaseActivity {

    private HistoryPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_orders));
        // Must run before setupTabListener and setupPager, which both use the tabLayout and
        // viewPager fields set here.
        initViews();
        setupTabListener();
        setupPager();

    }

    protected void initViews() {
        tabLayout = findViewById(R.id.ordersTabsLayout);
        viewPager = findViewById(R.id.ordersViewpager);
        // setElevation only exists from Lollipop, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.appBar).setElevation(getResources().getDimension(R.dimen.dimen_app_tab_elevation));
        }
    }


    private void setupPager() {

        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());

        // Order matters: updateFilterIcon treats position 0 as current orders and casts position 1
        // to OrderHistoryFragment.
        pagerAdapter.addFragment(new CurrentOrderFragment(),
                getResources().getString(R.string.text_current_orders));

        pagerAdapter.addFragment(new OrderHistoryFragment(),
                getResources().getString(R.string.text_order_history));

        viewPager.setAdapter(pagerAdapter);
        // Builds one tab per adapter page, titled from the strings passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);

    }


    protected void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateFilterIcon(tab.getPosition());
            }
        });
    }

    // Sets the toolbar's right icon to match the page shown at the given position.
    private void updateFilterIcon(int position) {
        switch (position) {
            case 0:
                setRightIcon3(R.drawable.filter_store, null);
                // Sets the filter drawable and then clears it, so the current-orders tab shows no
                // icon.
                rightIcon3.setImageDrawable(null);
                break;
            case 1:
                // Throws ClassCastException if the page at 1 is not an OrderHistoryFragment.
                OrderHistoryFragment historyFragment = (OrderHistoryFragment) pagerAdapter.getItem(position);
                if (historyFragment != null)
                    setRightIcon3(historyFragment.dateFilterLayout.getVisibility() == View.VISIBLE ? R.drawable.ic_cancel : R.drawable.filter_store, historyFragment);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishScreen rather than the default back behaviour.
        finishScreen();
    }

    /**
     * Clicks routed here do nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /** Closes the screen, sliding back the way it came in. */
    private void finishScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
