package com.veldedor.fragment;

import android.view.View;

/**
 * Tab of a payment gateway that has no in-app flow: it shows nothing and pays nothing (Pay Now
 * ignores gateways other than card and cash).
 */
public class GatewayPaymentFragment extends PaymentFragment {

    /**
     * Clicks on this tab do nothing, so no payment starts from here.
     */
    @Override
    public void onClick(View view) {
    }
}
