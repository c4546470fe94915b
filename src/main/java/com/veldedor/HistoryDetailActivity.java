/*
 * Fetches one order's history detail from the server and shows it in three tabs: other detail,
 * invoice, and either courier detail or cart. The fetch starts in onStart, which reads the order
 * id from the intent extras. The response is kept in the public orderDetailResponse field, and
 * isCourierOrder records whether the delivery type equals 2. The tabs are built only once, the
 * first time a successful response arrives; each later fetch replaces the stored response and the
 * title. The title shows the order's unique id.
 */
package com.veldedor;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;
import com.veldedor.adapter.HistoryPagerAdapter;
import com.veldedor.fragment.CourierDetailFragment;
import com.veldedor.fragment.HistoryDetailFragment;
import com.veldedor.fragment.InvoiceFragment;
import com.veldedor.fragment.OrderHistoryFragment;
import com.veldedor.models.responsemodels.OrderHistoryDetailResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDetailActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Created on the first successful fetch and kept for the activity's lifetime, so the tabs are
     * never rebuilt.
     */
    public HistoryPagerAdapter pagerAdapter;
    /**
     * Null until the first successful fetch, then replaced by each later successful one.
     */
    public OrderHistoryDetailResponse orderDetailResponse;
    /**
     * Chooses the third tab's title and is exposed through isCourierOrder().
     */
    private boolean isCourierOrder;

    /**
     * If building the JSON fails, the error is logged and the request is still sent with whatever
     * keys were already added.
     */
    private void fetchOrderDetail(String orderId) {

        AppUtils.showProgressDialog(this, false);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("order_id", orderId);
            jsonObject.put("user_id", userPrefs.getUserId());
            jsonObject.put("server_token", userPrefs.getServerToken());
        } catch (JSONException e) {
            Logger.logException(OrderHistoryFragment.class.getName(), e);
        }

        Call<OrderHistoryDetailResponse> detailCall = ApiClient.getRetrofit().create(ApiInterface.class).getOrderHistoryDetail(ApiClient.jsonObjectToRequestBody(jsonObject));

        detailCall.enqueue(new Callback<OrderHistoryDetailResponse>() {
            @Override
            public void onResponse(Call<OrderHistoryDetailResponse> call, Response<OrderHistoryDetailResponse> response) {
                // isSuccessful dismisses the progress dialog itself when it rejects the response.
                if (apiManager.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        orderDetailResponse = response.body();
                        // Must be set before setupTabs, because the third tab's title is read from
                        // it.
                        isCourierOrder=(orderDetailResponse.getOrderDetail().getDeliveryType()==2);
                        setupTabs(viewPager);
                        setTitle(HistoryDetailActivity.this.getResources().getString(R.string.text_order_number) + " #" + orderDetailResponse.getOrderDetail().getUniqueId());
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), HistoryDetailActivity.this);
                    }
                    // Reached for both a true and a false success flag, so the dialog is hidden
                    // once the reply has been handled.
                    AppUtils.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<OrderHistoryDetailResponse> call, Throwable t) {
                Logger.logThrowable(OrderHistoryFragment.class.getName(), t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * The null check makes this build the adapter only once. It adds the three fragments in tab
     * order and links the tab strip to the pager.
     */
    private void setupTabs(ViewPager viewPager) {
        if (pagerAdapter == null) {
            pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(new HistoryDetailFragment(), getString(R.string.text_other_detail));
            pagerAdapter.addFragment(new InvoiceFragment(), getString(R.string.text_invoice));
            // The fragment class is the same either way; only the title differs, for example the
            // courier detail label when the delivery type is 2 and the cart label otherwise.
            pagerAdapter.addFragment(new CourierDetailFragment(), getString(isCourierOrder? R.string.text_courier_detail : R.string.text_cart));
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

        }
    }


    protected void onViewsReady() {

    }

    private void fetchOrderFromIntent() {
        // With no extras nothing is fetched, and the screen stays empty apart from the toolbar.
        if (getIntent().getExtras() != null) {
            String orderId = getIntent().getExtras().getString("order_id");
            fetchOrderDetail(orderId);
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void bindViews() {

        tabLayout = findViewById(R.id.historyTabsLayout);
        viewPager = findViewById(R.id.historyViewpager);

        // setElevation only exists from API 21 (Lollipop), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.appBar).setElevation(getResources().getDimension(R.dimen.dimen_app_tab_elevation));
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        setupToolbar();
        bindViews();
        onViewsReady();
        setRightIcon3(R.drawable.ic_icon_info, this);
    }


    /**
     * Fetching here rather than in onCreate repeats the request each time the activity becomes
     * visible again, which refreshes the stored response and the title.
     */
    @Override
    protected void onStart() {
        super.onStart();
        fetchOrderFromIntent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public boolean isCourierOrder() {
        return isCourierOrder;
    }
}
