/*
 * Shows how much cash the user must pay for the current booking. The message view is bound in
 * onCreateView and filled in later by updatePayCashAmount.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.CurrencyFormatter;

public class CashPaymentFragment  extends PaymentFragment {


    private CustomFontTextView payCashMessage;

    /**
     * Shows the cash amount to pay, or a no-payment message when there is nothing to pay.
     */
    public void updatePayCashAmount(double amount) {
          // Only a positive amount shows a figure, prefixed with the booking's currency string;
          // zero or a negative amount gets the no-payment text. Call this only after onCreateView
          // has bound payCashMessage.
          if (amount > 0){
            payCashMessage.setText(paymentActivity.getResources().getString(R.string.text_pay_cash_amount,CurrentBooking.getInstance().getCurrency() +
                    CurrencyFormatter.getInstance().decimalFormat.format(amount)));
          }else {
              payCashMessage.setText(paymentActivity.getResources().getString(R.string.text_no_pay_cash_amount));
          }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
      }

    /**
     * Click events are ignored here.
     */
    @Override
    public void onClick(final View v) {
       }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cash, container, false);

        // Bound here so that updatePayCashAmount has a view to write into.
        payCashMessage = view.findViewById(R.id.tvPayCashMessage);

        return view;
    }
}
