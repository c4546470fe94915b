/*
 * Confirmation screen shown after an order is placed, titled accordingly, with a single button
 * that opens the orders list. Both system back and toolbar back go to home instead of returning to
 * the previous screen.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daba.users.R;
import com.veldedor.component.CustomFontButton;

public class ThankYouActivity extends BaseActivity {
    private CustomFontButton trackOrderButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_order_placed));
        bindViews();
        setupListeners();
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void bindViews() {
        trackOrderButton = findViewById(R.id.btnTrackYourOrder);
    }

    protected void setupListeners() {
        trackOrderButton.setOnClickListener(this);
    }

    /**
     * Overridden without calling super, so this activity is not simply popped; openHome decides
     * where the user lands.
     */
    @Override
    public void onBackPressed() {
        openHome();
    }

    private void openOrdersScreen() {
        Intent intent = new Intent(this, OrdersActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View view) {
        // Only the track-order button is registered as a click target, so its id is the only one
        // handled.
        switch (view.getId()) {
            case R.id.btnTrackYourOrder:
                openOrdersScreen();
                break;
        }
    }
}
