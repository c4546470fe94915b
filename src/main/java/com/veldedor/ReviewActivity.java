/*
 * Hosts two tabbed pages, an overview and a review list, for a store passed in the intent.
 * onCreate binds the tab layout and pager, attaches a tab listener, fills the pager adapter with
 * the two fragments and links the tabs to the pager, and then reads the store. store is public and
 * stays null when the intent has no extras or no STORE_DETAIL entry.
 */
package com.veldedor;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;
import com.veldedor.adapter.HistoryPagerAdapter;
import com.veldedor.fragment.OverviewFragment;
import com.veldedor.fragment.ReviewFragment;
import com.veldedor.models.datamodels.Store;
import com.google.android.material.tabs.TabLayout;

public class ReviewActivity extends BaseActivity {
    public Store store;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HistoryPagerAdapter pagerAdapter;

    private void setupViewPager() {
        // The order in which fragments are added sets the page order: the overview first, then the
        // reviews. setupWithViewPager then builds one tab per page in that same order.
        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new OverviewFragment(), getResources().getString(R.string.text_over_view));
        pagerAdapter.addFragment(new ReviewFragment(), getResources().getString(R.string.text_review));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void readStoreFromIntent() {
        if (getIntent().getExtras() != null)
            store = getIntent().getExtras().getParcelable("STORE_DETAIL");
    }


    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void bindViews() {
        tabLayout = findViewById(R.id.reviewTabsLayout);
        viewPager = findViewById(R.id.reviewViewpager);
    }

    protected void bindTabListeners() {
        tabLayout.addOnTabSelectedListener
                (new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_orders));
        bindViews();
        bindTabListeners();
        setupViewPager();
        readStoreFromIntent();
    }
}
