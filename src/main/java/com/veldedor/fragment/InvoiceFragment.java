/*
 * Shows the invoice for one past order, reading everything from historyActivity's
 * orderDetailResponse and formatting numbers with its apiManager.decimalFormat. onCreateView only
 * looks up views. onActivityCreated then parses the invoice lines into the RecyclerView, fills two
 * fixed row containers and sets a payment message. Both containers are filled by writing into
 * child rows that already exist, by index, so their layouts must hold rows of the expected shape
 * before the fill methods run. Amounts put the currency text before the number and units after it,
 * with no separator added.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.InvoiceAdapter;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.Invoice;
import com.veldedor.models.datamodels.InvoicePayment;
import com.veldedor.utils.AppUtils;

import java.util.ArrayList;

public class InvoiceFragment extends BaseFragment {

    private CustomFontButton submitButton;
    private RecyclerView invoiceRecycler;
    /**
     * Each child row is a LinearLayout with an icon at index 0 and, at index 1, a LinearLayout
     * holding the title text and then the value text.
     */
    private LinearLayout distanceContainer, paymentContainer;
    /**
     * Invoice lines from apiManager.parseInvoice; set once in onActivityCreated and handed to the
     * adapter.
     */
    private ArrayList<Invoice> invoices;
    private CustomFontTextViewTitle totalText;
    private CustomFontTextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_invoice, container, false);
        distanceContainer = view.findViewById(R.id.llInvoiceDistance);
        paymentContainer = view.findViewById(R.id.llInvoicePayment);
        submitButton = view.findViewById(R.id.btnInvoiceSubmit);
        totalText = view.findViewById(R.id.tvOderTotal);
        invoiceRecycler = view.findViewById(R.id.rcvInvoice);
        messageText = view.findViewById(R.id.tvInvoiceMsg);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No submit action is offered on this screen, so the button is hidden before anything is
        // filled.
        submitButton.setVisibility(View.GONE);

        // Must run before setupRecycler, which builds the adapter from this list.
        invoices = historyActivity.apiManager.parseInvoice(historyActivity.orderDetailResponse.getOrderPaymentDetail(),
                historyActivity.orderDetailResponse.getCurrency(), false);
        setupRecycler();

        // The three fill steps read separate parts of orderDetailResponse and write to different
        // views, so their order here does not change the result.
        populateDistanceRows();
        populatePaymentRows();
        showPaymentMessage();
    }

    /**
     * Sets up the RecyclerView with invoice items.
     */
    private void setupRecycler() {
        invoiceRecycler.setLayoutManager(new LinearLayoutManager(historyActivity));
        // Nothing here changes the invoices list after this point, so the adapter is never
        // notified.
        InvoiceAdapter invoiceAdapter = new InvoiceAdapter(invoices);
        invoiceRecycler.setAdapter(invoiceAdapter);
    }

    @Override
    public void onClick(View view) {
        // No click events in this fragment
    }

    /**
     * Formats a value with a unit suffix.
     * @param price The value.
     * @param unit The unit suffix.
     * @return Formatted string.
     */
    private String formatWithUnit(Double price, String unit) {
       // Puts the unit after the number with no separator: for 4.5 and a unit string U, the result
       // is the decimalFormat text for 4.5 followed directly by U. Any space must be part of the
       // unit resource.
       return historyActivity.apiManager.decimalFormat.format(price) + unit;
    }

    /**
     * Formats a price value with a currency prefix.
     * @param currency The currency symbol.
     * @param price The price value.
     * @return Formatted string.
     */
    private String formatWithCurrency(String currency, Double price) {
        // Same as formatWithUnit, but the currency goes before the number, again with no
        // separator.
        return currency + historyActivity.apiManager.decimalFormat.format(price);
    }

    /**
     * Creates an InvoicePayment item with the given details.
     * @param title The item title.
     * @param value The item value.
     * @param imageId The item icon resource ID.
     * @return Configured InvoicePayment object.
     */
    private InvoicePayment createPaymentItem(String title, String value, int imageId) {
        // Plain value holder; the fill loops read title, value and imageId back from it.
        InvoicePayment item = new InvoicePayment();
        item.setTitle(title);
        item.setValue(value);
        item.setImageId(imageId);
        return item;
    }

    /**
     * Populates the distance invoice container with time, distance, and payment mode.
     */
    private void populateDistanceRows() {
        // The unit label is chosen from the order's distance-unit flag, and the distance value
        // itself is shown as stored, without conversion.
        String distanceUnit = historyActivity.orderDetailResponse.getOrderPaymentDetail().isDistanceUnitMile()
                ? getResources().getString(R.string.unit_mile)
                : getResources().getString(R.string.unit_km);

        // The order of the adds decides the row each item goes to: time to row 0, distance to row
        // 1, payment to row 2. distanceContainer therefore needs at least three rows.
        ArrayList<InvoicePayment> payments = new ArrayList<>();
        payments.add(createPaymentItem(getResources().getString(R.string.text_time),
                AppUtils.formatDurationHrMin(historyActivity.orderDetailResponse.getOrderPaymentDetail().getTotalTime()),
                R.drawable.ic_wall_clock));

        payments.add(createPaymentItem(getResources().getString(R.string.text_distance),
                formatWithUnit( historyActivity.orderDetailResponse.getOrderPaymentDetail()
                        .getTotalDistance(), distanceUnit), R.drawable.ic_route));

        // The value is the order's payment text. Only the icon depends on isPaymentModeCash: the
        // cash icon when true, the card icon otherwise.
        payments.add(createPaymentItem(getResources().getString(R.string.text_payment),
                historyActivity.orderDetailResponse.getPayment(), historyActivity.orderDetailResponse.getOrderPaymentDetail().isPaymentModeCash()
                        ? R.drawable.ic_cash : R.drawable.ic_credit_card_2));

        // Populate the invoice views with payment details
        for (int i = 0; i < payments.size(); i++) {
            // The casts assume the row shape described on the container fields, so a missing child
            // or a different view type fails here at run time.
            LinearLayout itemLayout = (LinearLayout) distanceContainer.getChildAt(i);
            ImageView imgView = (ImageView) itemLayout.getChildAt(0);
            imgView.setImageDrawable(AppCompatResources.getDrawable(historyActivity, payments.get(i).getImageId()));

            LinearLayout itemContainer = (LinearLayout) itemLayout.getChildAt(1);
            CustomFontTextView titleText = (CustomFontTextView) itemContainer.getChildAt(0);
            titleText.setText(payments.get(i).getTitle());

            CustomFontTextView valueText = (CustomFontTextView) itemContainer.getChildAt(1);
            valueText.setText(payments.get(i).getValue());
        }
    }

    /**
     * Shows the payment message based on delivery fees and payment mode.
     */
    private void showPaymentMessage() {

        // Four exclusive cases are checked in order: store pays delivery with cash, store pays
        // delivery without cash, cash alone, and everything else. For example, store-pays false
        // with cash true skips the first two and shows the pay-cash message.
        if (historyActivity.orderDetailResponse.getOrderPaymentDetail().isStorePayDeliveryFees() && historyActivity.orderDetailResponse.getOrderPaymentDetail().isPaymentModeCash()) {
            messageText.setText(getResources().getString(R.string.msg_delivery_fee_free_and_cash_pay));
        } else if (historyActivity.orderDetailResponse.getOrderPaymentDetail().isStorePayDeliveryFees() && !historyActivity.orderDetailResponse.getOrderPaymentDetail().isPaymentModeCash()) {
            messageText.setText(getResources().getString(R.string.msg_delivery_fee_free_and_other_pay));
        } else if (historyActivity.orderDetailResponse.getOrderPaymentDetail().isPaymentModeCash()) {
            messageText.setText(getResources().getString(R.string.msg_pay_cash));
        } else {
            messageText.setText(getResources().getString(R.string.msg_pay_other));
        }
    }

    /**
     * Populates the payment invoice container with wallet, cash/card, and promo payments.
     */
    private void populatePaymentRows() {
        // Wallet always fills row 0, and cash or card fills row 1 depending only on
        // isPaymentModeCash, so paymentContainer must start with at least two rows.
        ArrayList<InvoicePayment> payments = new ArrayList<>();
        payments.add(createPaymentItem(getResources().getString(R.string.text_wallet),
                formatWithCurrency(historyActivity.orderDetailResponse.getCurrency(),
                        historyActivity.orderDetailResponse.getOrderPaymentDetail().getWalletPayment()),
                R.drawable.ic_wallet));

        if (historyActivity.orderDetailResponse.getOrderPaymentDetail().isPaymentModeCash()) {
            payments.add(createPaymentItem(getResources().getString(R.string.text_cash),
                    formatWithCurrency(historyActivity.orderDetailResponse.getCurrency(),
                            historyActivity.orderDetailResponse.getOrderPaymentDetail().getCashPayment()),
                    R.drawable.ic_cash));
        } else {
            payments.add(createPaymentItem(getResources().getString(R.string.text_card),
                    formatWithCurrency(historyActivity.orderDetailResponse.getCurrency(),
                            historyActivity.orderDetailResponse.getOrderPaymentDetail().getCardPayment()),
                    R.drawable.ic_credit_card_2));
        }

        // Only a positive promo amount adds a row. A new item layout is appended to
        // paymentContainer first, so index 2 exists when the loop below fills it; a zero or
        // negative promo leaves the container unchanged.
        if (historyActivity.orderDetailResponse.getOrderPaymentDetail().getPromoPayment() > 0) {
            paymentContainer.addView(LayoutInflater.from(historyActivity).inflate(R.layout.layout_invoice_item, null));
            payments.add(createPaymentItem(getResources().getString(R.string.text_promo),
                    formatWithCurrency(historyActivity.orderDetailResponse.getCurrency(),
                            historyActivity.orderDetailResponse.getOrderPaymentDetail().getPromoPayment()),
                    R.drawable.ic_promo_code));
        }

        // Populate the invoice views with payment details
        for (int i = 0; i < payments.size(); i++) {
            // The loop runs over payments, not over the container's children, so any rows beyond
            // the list are left as inflated.
            LinearLayout itemLayout = (LinearLayout) paymentContainer.getChildAt(i);
            ImageView imgView = (ImageView) itemLayout.getChildAt(0);
            imgView.setImageDrawable(AppCompatResources.getDrawable(historyActivity, payments.get(i).getImageId()));

            LinearLayout itemContainer = (LinearLayout) itemLayout.getChildAt(1);
            CustomFontTextView titleText = (CustomFontTextView) itemContainer.getChildAt(0);
            titleText.setText(payments.get(i).getTitle());

            CustomFontTextView valueText = (CustomFontTextView) itemContainer.getChildAt(1);
            valueText.setText(payments.get(i).getValue());
        }

        //Set the Order Total Value
        totalText.setText(historyActivity.orderDetailResponse.getCurrency() + historyActivity.apiManager.decimalFormat
                .format(historyActivity.orderDetailResponse.getOrderPaymentDetail().getTotal()));
    }
}
