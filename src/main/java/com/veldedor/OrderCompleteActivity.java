package com.veldedor;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.daba.users.R;
import com.veldedor.fragment.FeedbackFragment;
import com.veldedor.fragment.OrderInvoiceFragment;
import com.veldedor.models.datamodels.Order;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.datamodels.User;

/**
 * The end of an order: its invoice (extra GO_TO_INVOICE true), then the rating of the provider, the
 * courier (PROVIDER_DETAIL) or the store (STORE_DETAIL). With GO_TO_HOME, leaving goes to the home
 * screen instead of the previous one.
 */
public class OrderCompleteActivity extends BaseActivity {

    public String orderId;
    /**
     * The order when "order" holds one (an Order or an ActiveOrderResponse); the invoice writes the
     * provider's name and picture into it, and the feedback reads them from it.
     */
    public Order order;
    public User courier;
    public Store store;
    private boolean goToHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);
        setupToolbar();
        // The history screen puts an OrderPayment under "order"; only an Order is kept.
        Parcelable orderExtra = getIntent().getParcelableExtra("order");
        if (orderExtra instanceof Order) {
            order = (Order) orderExtra;
        }
        orderId = getIntent().getStringExtra("order_id");
        // Either of these is null when the intent does not carry it.
        courier = getIntent().getParcelableExtra("PROVIDER_DETAIL");
        store = getIntent().getParcelableExtra("STORE_DETAIL");
        goToHome = getIntent().getBooleanExtra("GO_TO_HOME", false);
        // The fields above are read from the intent on every creation. Only the first fragment
        // waits for a fresh start, because a recreation restores the fragment that was shown.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra("GO_TO_INVOICE", false)) {
                // A missing or false GO_TO_INVOICE goes straight to the rating.
                showFragment(new OrderInvoiceFragment());
            } else {
                goToFeedbackFragment();
            }
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flOrderComplete, fragment)
                .commit();
    }

    public void goToFeedbackFragment() {
        showFragment(new FeedbackFragment());
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Home is opened in place of the previous screen, without the slide-back animation.
        if (goToHome) {
            openHome();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View view) {
    }
}
