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
    protected void onBackAction() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_orders));
        initViews();
        setupTabListener();
        // The tab listener is registered before the pager and tabs are linked, so it is already
        // attached when setupWithViewPager creates and selects the tabs.
        setupPager();

    }

    protected void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.ordersTabsLayout);
        viewPager = (ViewPager) findViewById(R.id.ordersViewpager);
        // Elevation is only set on Lollipop and later, because setElevation does not exist on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.setElevation(getResources().getDimension(R.dimen.dimen_app_tab_elevation));
        }
    }


    private void setupPager() {

        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());

        pagerAdapter.addFragment(new CurrentOrderFragment(),
                getResources().getString(R.string.text_current_orders));

        pagerAdapter.addFragment(new OrderHistoryFragment(),
                getResources().getString(R.string.text_order_history));

        // The page order set here, current orders then history, fixes the positions that
        // updateFilterIcon handles.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }


    protected void setupTabListener() {
        tabLayout.c(new TabLayout.d_2() {
            @Override
            public void a(TabLayout.g_2 tab) {

            }

            @Override
            public void b(TabLayout.g_2 tab) {

            }

            @Override
            public void c(TabLayout.g_2 tab) {
                updateFilterIcon(tab.f());
            }
        });
    }

    // Sets the toolbar's right icon to match the page shown at the given position.
    private void updateFilterIcon(int position) {
        switch (position) {
            case 0:
                setRightIcon(R.drawable.filter_store, null);
                // The first page shows the filter icon but clears the filter image and passes no
                // fragment.
                filterIcon.setImageDrawable(null);
                break;
            case 1:
                // The cast assumes the history fragment was added second in setupPager; changing
                // the add order there breaks this case.
                OrderHistoryFragment historyFragment = (OrderHistoryFragment) pagerAdapter.getFragment(position);
                // getFragment may return null, and then the right icon is left unchanged.
                if (historyFragment != null)
                    setRightIcon(historyFragment.headerView.getVisibility() == View.VISIBLE ? R.drawable.ic_cancel : R.drawable.filter_store, historyFragment);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishActivity rather than the default back behaviour.
        finishActivity();
    }

    @Override
    public void onClick(View v) {

    }

}
