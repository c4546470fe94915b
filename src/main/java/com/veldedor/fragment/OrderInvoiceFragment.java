/*
 * Shows a completed order's invoice and lets the user confirm it. onCreate takes the host as an
 * OrderCompleteActivity, onCreateView finds the views, and onActivityCreated requests the invoice
 * for activity.orderId. The response fills the payment method, order payment, currency and parsed
 * invoice list. The binding methods then read those fields to fill the invoice list, the time,
 * distance and payment rows, the wallet, cash or card and promo rows, the total and a payment
 * message. Tapping submit marks the invoice as shown on the server, then opens home or the
 * feedback screen.
 */
package com.veldedor.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.OrderCompleteActivity;
import com.veldedor.adapter.InvoiceAdapter;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.Invoice;
import com.veldedor.models.datamodels.InvoicePayment;
import com.veldedor.models.datamodels.OrderPayment;
import com.veldedor.models.datamodels.User;
import com.veldedor.models.responsemodels.InvoiceResponse;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderInvoiceFragment extends Fragment implements View.OnClickListener {
    private LinearLayout distanceContainer, paymentContainer;
    private CustomFontButton submitButton;
    private CustomFontTextViewTitle totalText;
    /**
     * The host is cast in onCreate and supplies the API manager, user prefs, order id, order and
     * navigation used throughout.
     */
    private OrderCompleteActivity activity;
    private String paymentMethod;
    private RecyclerView invoiceRecycler;
    /**
     * paymentMethod, orderPayment, currency and invoices are all null until a successful invoice
     * response assigns them, and every bind method reads them.
     */
    private OrderPayment orderPayment;
    private CustomFontTextView messageText;
    private String currency;
    private ArrayList<Invoice> invoices;

    /**
     * Formats with the API manager's shared decimal format and appends the unit with no space
     * between them.
     */
    private String convertDistance(Double distance, String unit) {
        return activity.apiManager.decimalFormat.format(distance) + unit;
    }

    /**
     * Puts the currency text first, then the formatted value, with no separator; the total in
     * bindPaymentItems is built the same way.
     */
    private String getOtherCurrencyValues(String currency, Double value) {
        return currency + activity.apiManager.decimalFormat.format(value);
    }

    /**
     * Posts the session token, user id and order id. A JSONException is only logged, and the
     * request is still sent with whatever keys were put. The progress dialog stays up until either
     * callback dismisses it.
     */
    private void loadInvoice(String orderId) {
        AppUtils.showProgressDialog(activity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", activity.userPrefs.getServerToken());
            jsonObject.put("user_id", activity.userPrefs.getUserId());
            jsonObject.put("order_id", orderId);
        } catch (JSONException e) {
            Logger.logException("ORDER_TRACK_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getInvoice(ApiClient.jsonObjectToRequestBody(jsonObject)).enqueue(new Callback<InvoiceResponse>() {
            @Override
            public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                AppUtils.dismissProgressDialog();
                // A reply after the user left the screen is dropped; an HTTP error is shown.
                if (!isAdded() || !activity.apiManager.isSuccessful(response)) {
                    return;
                }
                if (response.body().isSuccess()) {
                    paymentMethod = response.body().getPayment();
                    orderPayment = response.body().getOrderPayment();
                    currency = response.body().getCurrency();
                    invoices = activity.apiManager.parseInvoice(response.body().getOrderPayment(), currency, false);
                    // setupInvoiceList, bindDistanceItems, bindPaymentItems and
                    // buildPaymentMessage all read the fields assigned just above, so they must
                    // run after those assignments.
                    setupInvoiceList();
                    bindDistanceItems();
                    bindPaymentItems();
                    messageText.setText(buildPaymentMessage());

                    // update provider name and image
                    if (activity.order != null) {
                        User provider = response.body().getProviderDetail();
                        activity.order.setProviderFirstName(provider.getFirstName());
                        activity.order.setProviderLastName(provider.getLastName());
                        activity.order.setProviderImage(provider.getImageUrl());
                    }

                } else {
                    // A server-side failure is reported through its error code and leaves the
                    // fields and views unchanged.
                    AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                }
            }


            @Override
            public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                // A network failure is logged and only closes the dialog; nothing is shown or
                // retried.
                Logger.logException("INVOICE_FRAGMENT", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    private InvoicePayment buildPayment(String title, String value, int imageId) {
        InvoicePayment invoicePayment = new InvoicePayment();
        invoicePayment.setTitle(title);
        invoicePayment.setValue(value);
        invoicePayment.setImageId(imageId);
        return invoicePayment;
    }

    /**
     * Sets a new layout manager and a new adapter on each call, replacing any earlier list.
     */
    private void setupInvoiceList() {
        invoiceRecycler.setLayoutManager(new LinearLayoutManager(activity));
        InvoiceAdapter adapter = new InvoiceAdapter(invoices);
        invoiceRecycler.setAdapter(adapter);
    }

    /**
     * Fills three fixed rows by position: time as hours and minutes, distance in miles or
     * kilometres according to the order's unit flag, and the payment method with a cash or card
     * icon.
     */
    private void bindDistanceItems() {
        String distanceUnit;
        if (orderPayment.isDistanceUnitMile()) { // Mile
            distanceUnit = getResources().getString(R.string.unit_mile);
        } else { // Km
            distanceUnit = getResources().getString(R.string.unit_km);
        }

        ArrayList<InvoicePayment> invoicePayments = new ArrayList<>();
        invoicePayments.add(buildPayment(getResources().getString(R.string.text_time), AppUtils.formatDurationHrMin(orderPayment.getTotalTime()), R.drawable.ic_wall_clock));
        invoicePayments.add(buildPayment(getResources().getString(R.string.text_distance), convertDistance(orderPayment.getTotalDistance(), distanceUnit), R.drawable.ic_route));
        invoicePayments.add(buildPayment(getResources().getString(R.string.text_payment), paymentMethod, orderPayment.isPaymentModeCash() ? R.drawable.ic_cash : R.drawable.ic_credit_card_2));


        int invoicePaymentsCount = invoicePayments.size();
        // Bind distance layout
        for (int i = 0; i < invoicePaymentsCount; i++) {
            // Row i must be a LinearLayout whose child 0 is an ImageView and whose child 1 is a
            // LinearLayout holding the title text view and then the value text view. getChildAt
            // returns null past the last child, so the layout needs at least three such rows.
            LinearLayout distanceItem = (LinearLayout) distanceContainer.getChildAt(i);

            ImageView imageView = (ImageView) distanceItem.getChildAt(0);
            imageView.setImageDrawable(AppCompatResources.getDrawable(activity, invoicePayments.get(i).getImageId()));

            LinearLayout itemLayout = (LinearLayout) distanceItem.getChildAt(1);
            CustomFontTextView titleTextView = (CustomFontTextView) itemLayout.getChildAt(0);
            CustomFontTextView valueTextView = (CustomFontTextView) itemLayout.getChildAt(1);

            titleTextView.setText(invoicePayments.get(i).getTitle());
            valueTextView.setText(invoicePayments.get(i).getValue());
        }
    }

    /**
     * Picks one of four base messages from two flags: store pays delivery fees with cash, store
     * pays fees with another payment, cash only, or other. A promo amount above zero adds a second
     * line, with the delivery promo text when the promo is for delivery service and the order
     * promo text otherwise. For example, store-paid fees, cash and a delivery promo give the
     * free-and-cash message, a newline, then the delivery promo message.
     */
    private String buildPaymentMessage() {
        String msg;
        if (orderPayment.isStorePayDeliveryFees() && orderPayment.isPaymentModeCash()) {// is store pay delivery fee(cash)
            msg = getResources().getString(R.string.msg_delivery_fee_free_and_cash_pay);
        } else if (orderPayment.isStorePayDeliveryFees() && !orderPayment.isPaymentModeCash()) {// is store pay delivery fee(not cash)
            msg = getResources().getString(R.string.msg_delivery_fee_free_and_other_pay);
        } else if (orderPayment.isPaymentModeCash()) { // cash
            msg = getResources().getString(R.string.msg_pay_cash);
        } else { //other
            msg = getResources().getString(R.string.msg_pay_other);
        }

        // add promo msg
        if (orderPayment.getPromoPayment() > 0) {

            if (orderPayment.isPromoForDeliveryService()) {
                msg = msg + "\n" + getResources().getString(R.string.msg_delivery_promo);
            } else {
                msg = msg + "\n" + getResources().getString(R.string.msg_order_promo);
            }
        }
        return msg;
    }

    /**
     * Builds a wallet row, then a cash row for cash orders or a card row otherwise, then a promo
     * row when the promo amount is above zero. It binds them by index into paymentContainer with
     * the same child structure as bindDistanceItems, so the container needs a child for each
     * entry.
     */
    private void bindPaymentItems() {

        ArrayList<InvoicePayment> invoicePayments = new ArrayList<>();
        invoicePayments.add(buildPayment(getResources().getString(R.string.text_wallet),
                getOtherCurrencyValues(currency, orderPayment.getWalletPayment()), R.drawable.ic_wallet));

        if (orderPayment.isPaymentModeCash()) { // cash payments
            invoicePayments.add(buildPayment(
                    getResources().getString(R.string.text_cash),
                    getOtherCurrencyValues(currency, orderPayment.getCashPayment()),
                    R.drawable.ic_cash));
        } else {
            invoicePayments.add(buildPayment(getResources().getString(R.string.text_card),
                    getOtherCurrencyValues(currency, orderPayment.getCardPayment()), R.drawable.ic_credit_card_2));
        }

        if (orderPayment.getPromoPayment() > 0) {

            // An extra invoice item view is appended so the promo entry has a row to bind into; if
            // the container held two rows, the new one lands at index 2, which is the promo's
            // index.
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_invoice_item, null);
            paymentContainer.addView(view);

            invoicePayments.add(
                    buildPayment(getResources().getString(R.string.text_promo),
                            getOtherCurrencyValues(currency, orderPayment.getPromoPayment()),
                            R.drawable.ic_promo_code));
        }

        int invoicePaymentsCount = invoicePayments.size();
        // Bind payment layout
        for (int i = 0; i < invoicePaymentsCount; i++) {
            LinearLayout paymentItem = (LinearLayout) paymentContainer.getChildAt(i);

            ImageView imageView = (ImageView) paymentItem.getChildAt(0);
            imageView.setImageDrawable(AppCompatResources.getDrawable(activity, invoicePayments.get(i).getImageId()));

            LinearLayout itemLayout = (LinearLayout) paymentItem.getChildAt(1);
            CustomFontTextView titleTextView = (CustomFontTextView) itemLayout.getChildAt(0);
            CustomFontTextView valueTextView = (CustomFontTextView) itemLayout.getChildAt(1);

            titleTextView.setText(invoicePayments.get(i).getTitle());
            valueTextView.setText(invoicePayments.get(i).getValue());
        }
        // The total uses the same currency-then-value layout as the rows, formatted by the shared
        // decimal format.
        totalText.setText(currency + activity.apiManager.decimalFormat.format(orderPayment.getTotal()));
    }

    /**
     * Sends the same identifiers as loadInvoice, plus is_user_show_invoice set to true.
     */
    private void submitInvoice(String orderId) {
        AppUtils.showProgressDialog(activity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", activity.userPrefs.getServerToken());
            jsonObject.put("user_id", activity.userPrefs.getUserId());
            jsonObject.put("order_id", orderId);
            jsonObject.put("is_user_show_invoice", true);
        } catch (JSONException e) {
            Logger.logException("ORDER_TRACK_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).setShowInvoice(ApiClient.jsonObjectToRequestBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                AppUtils.dismissProgressDialog();
                if (!activity.apiManager.isSuccessful(response)) {
                    return;
                }
                if (response.body().isSuccess()) {
                    // Home opens only when an order is present and its provider id is empty; a
                    // null order, or an order with a provider, goes to the feedback screen.
                    if (activity.order != null && TextUtils.isEmpty(activity.order.getProviderId())) {
                        activity.openHome();
                    } else {
                        activity.goToFeedbackFragment();
                    }
                } else {
                    AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                Logger.logException("INVOICE_FRAGMENT", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is set before the load starts, so submit works even before the invoice
        // response arrives.
        submitButton.setOnClickListener(this);
        loadInvoice(activity.orderId);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnInvoiceSubmit) {
            submitInvoice(activity.orderId);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casting the host means this fragment throws ClassCastException when attached to any
        // activity other than OrderCompleteActivity.
        activity = (OrderCompleteActivity) getActivity();
        activity.setTitle(activity.getResources().getString(R.string.text_invoice));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_invoice, container, false);

        distanceContainer = view.findViewById(R.id.llInvoiceDistance);
        paymentContainer = view.findViewById(R.id.llInvoicePayment);
        submitButton = view.findViewById(R.id.btnInvoiceSubmit);
        totalText = view.findViewById(R.id.tvOderTotal);
        invoiceRecycler = view.findViewById(R.id.rcvInvoice);
        messageText = view.findViewById(R.id.tvInvoiceMsg);
        return view;
    }


}
