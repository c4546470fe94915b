/*
 * Builds a two-tab notification screen: a HistoryPagerAdapter gets an order-notification page and
 * a general list page, each with a title string, and is set on the ViewPager. The TabLayout is
 * then bound to that pager, so its tabs follow the pager's pages and swiping or tapping a tab
 * changes both.
 */
package com.veldedor;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;
import com.google.android.material.tabs.TabLayout;
import com.veldedor.adapter.HistoryPagerAdapter;
import com.veldedor.fragment.NotificationListFragment;
import com.veldedor.fragment.OrderNotificationFragment;

/**
 * The notifications the app has received, order notifications and the others in two tabs.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_notifications));
        HistoryPagerAdapter pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        // The order of these two addFragment calls sets the order of the pages, with order
        // notifications first.
        pagerAdapter.addFragment(new OrderNotificationFragment(),
                getResources().getString(R.string.text_order_notifications));
        pagerAdapter.addFragment(new NotificationListFragment(),
                getResources().getString(R.string.text_other_notifications));
        ViewPager viewPager = findViewById(R.id.notificationViewpager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.notificationTabsLayout)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onBackClicked() {
        // The toolbar's back button behaves the same as the system back key.
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }
}
