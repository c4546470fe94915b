/*
 * Loads the payment gateways available for the current booking and shows one tab per supported
 * gateway, then lets the user either pay for the cart's order or top up the wallet. An order
 * payment goes from the pay button to payOrderPayment: if the server reports the order already
 * paid, createOrder runs at once; if it returns a client secret, Stripe confirms the payment and
 * onActivityResult passes the intent id on. A wallet top-up goes through startWalletTopUpPayment,
 * Stripe and then addWalletAmount, with isWalletTopUp telling onActivityResult which of the two
 * flows is finishing. The wallet switch and balance changes feed updatePayAmountLabels, which
 * splits the invoice between wallet and payable amount. Gateway selection, the Stripe launcher and
 * the pager adapter are shared state that exists only after the gateway list has loaded, so pay
 * and top-up actions do nothing until then.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;
import com.veldedor.adapter.HistoryPagerAdapter;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.fragment.CardPaymentFragment;
import com.veldedor.fragment.CashPaymentFragment;
import com.veldedor.fragment.GatewayPaymentFragment;
import com.veldedor.models.datamodels.Card;
import com.veldedor.models.datamodels.PaymentGateway;
import com.veldedor.models.responsemodels.CardsResponse;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.models.responsemodels.PaymentGatewayResponse;
import com.veldedor.models.responsemodels.WalletResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;
import com.google.android.material.tabs.TabLayout;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles paying for an order and topping up the wallet.
 */
public class PaymentActivity extends BaseActivity {

    /**
     * Created in setupGatewayTabs in the same order as the tabs, so getItem(selected tab position)
     * returns the fragment shown in that tab.
     */
    private HistoryPagerAdapter pagerAdapter;
    private SwitchCompat walletSwitch;
    private CustomFontTextView walletAmountText, addWalletAmountText, tagPayText, payMessageText;
    /**
     * Holds the top-up amount text; it stays hidden until the add label is tapped, and
     * submitAddWallet, addWalletAmount and startWalletTopUpPayment read it.
     */
    public CustomFontEditTextView walletAmountInput;
    private CustomFontButton payNowButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Null until the gateway response arrives; when cash mode is on, a locally built cash entry
     * with id "0" comes first.
     */
    public List<PaymentGateway> paymentGateways;
    /**
     * Copied from the card gateway's entry just before initPaymentLauncher, which hands it to
     * PaymentConfiguration.
     */
    public String paymentKeyId;
    /**
     * isFromPaymentIntent comes from the "PAYMENT_ACTIVITY" extra: true means an order is being
     * paid, false means the screen only manages the wallet. isWalletTopUp decides where a
     * confirmed Stripe intent id goes.
     */
    private boolean isFromPaymentIntent, isWalletTopUp;
    /**
     * Last known balance, reused when the wallet switch is toggled without reloading.
     */
    private double walletBalance;
    /**
     * Defaults to 1; the value 2 adds a store delivery id to the payment request, plus a vehicle
     * id and courier item parts to the order request.
     */
    private int deliveryType;
    /**
     * Only created when the gateway list contains the card gateway id; it both starts confirmation
     * and parses the result.
     */
    private Stripe paymentLauncher;
    /**
     * Only read in this class, for last_four in addWalletAmount, so it must be assigned before
     * that method runs.
     */
    public Card selectedCard;
    /**
     * Set by selectGatewayByName when a tab is selected; the pay and add-wallet actions do nothing
     * while it is null.
     */
    public PaymentGateway selectedGateway;


    // Initialize the UI components
    protected void bindViews() {
        // These fields must be bound before setupPaymentHeader and setListeners run, because both
        // dereference them.
        walletSwitch = findViewById(R.id.switchIsWalletUse);
        walletAmountText = findViewById(R.id.tvWalletAmount);
        addWalletAmountText = findViewById(R.id.tvAddWalletAmount);
        walletAmountInput = findViewById(R.id.etWalletAmount);
        tabLayout = findViewById(R.id.paymentTabsLayout);
        viewPager = findViewById(R.id.paymentViewpager);
        payNowButton = findViewById(R.id.btnPayNow);
        tagPayText = findViewById(R.id.tvTagPay);
        payMessageText = findViewById(R.id.tvPayMessage);
        CustomFontTextView tag1Text = findViewById(R.id.tag1);
        CustomFontTextView tag2Text = findViewById(R.id.tag2);
        // The two tag views are only styled here and are not kept as fields.
        AppUtils.setRoundRectBackground(this, tag1Text);
        AppUtils.setRoundRectBackground(this, tag2Text);
    }

    // set listener
    protected void setListeners() {
        addWalletAmountText.setOnClickListener(this);
        walletSwitch.setOnClickListener(this);
        payNowButton.setOnClickListener(this);
        // Tabs carry gateway names rather than ids, so a selection is mapped back to a gateway by
        // its title.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Card and other gateway tabs are titled with the gateway name, and the cash tab
                // with the cash string, which is also the name given to the local cash entry, so
                // every tab title matches a list entry.
                selectGatewayByName(tab.getText().toString());

            }
        });


        walletAmountInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Intercepts the back key only while the amount input has focus, and only on
                // key-up so one press acts once. Returning true consumes it, so back leaves edit
                // mode instead of closing the screen.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    toggleWalletInputMode(false);
                    return true;

                }
                // Every other key reaches the input normally.
                return false;
            }
        });


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: setupPaymentHeader sets pay-button visibility and
        // isFromPaymentIntent, which loadPaymentGateways reads for city_id and setupGatewayTabs
        // reads for the cash tab.
        setContentView(R.layout.activity_payment);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_payments));
        setRightIcon3(R.drawable.ic_history, this);
        bindViews();
        setupPaymentHeader();
        setListeners();
        loadPaymentGateways();

    }

    private void setupPaymentHeader() {
        if (getIntent() != null) {
            // true means an order is being paid, so the pay button and prompt are shown; false
            // leaves a wallet-only screen.
            isFromPaymentIntent = getIntent().getExtras().getBoolean("PAYMENT_ACTIVITY");
            if (isFromPaymentIntent) {
                payNowButton.setVisibility(View.VISIBLE);
                tagPayText.setVisibility(View.VISIBLE);
                // The currency and total are joined without decimalFormat, unlike the pay button
                // label built in updatePayAmountLabels.
                tagPayText.setText(getResources().getString(R.string.text_how_would_you_lick_to_pay, currentBooking.getCurrency() + currentBooking.getTotalInvoiceAmount()));
                // Falls back to delivery type 1 when the extra is absent.
                deliveryType = getIntent().getExtras().getInt("delivery_type", 1);

            } else {
                payNowButton.setVisibility(View.GONE);
                tagPayText.setVisibility(View.GONE);
            }
        }
    }


    private void loadPaymentGateways() {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObjectUrl = new JSONObject();

        try {
            // A JSONException here is only logged; the request is still sent with whatever fields
            // were put before it.
            jsonObjectUrl.put("server_token", userPrefs.getServerToken());
            jsonObjectUrl.put("user_id", userPrefs.getUserId());
            jsonObjectUrl.put("country", currentBooking.getCountry());
            jsonObjectUrl.put("country_code", currentBooking.getCountryCode());
            jsonObjectUrl.put("country_code_2", currentBooking.getCountryCode2());
            jsonObjectUrl.put("latitude", currentBooking.getPaymentLatitude());
            jsonObjectUrl.put("longitude", currentBooking.getPaymentLongitude());
            jsonObjectUrl.put("city1", currentBooking.getCity1());
            jsonObjectUrl.put("city2", currentBooking.getCity2());
            jsonObjectUrl.put("city3", currentBooking.getCity3());
            jsonObjectUrl.put("city_code", currentBooking.getCityCode());
            // The same type value 7 is also sent by addWalletAmount and startWalletTopUpPayment.
            jsonObjectUrl.put("type", 7);
            // The cart's city id is sent only when the pay button is visible, that is when an
            // order is being paid; otherwise an empty string is sent.
            jsonObjectUrl.put("city_id", payNowButton.getVisibility() == View.VISIBLE ? currentBooking.getCartCityId() : "");

        } catch (JSONException e) {
            Logger.logThrowable("PAYMENT_ACTIVITY", e);
        }

        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        Call<PaymentGatewayResponse> call = apiService.getPaymentGateway(ApiClient.jsonObjectToRequestBody(jsonObjectUrl));
        call.enqueue(new Callback<PaymentGatewayResponse>() {
            @Override
            public void onResponse(Call<PaymentGatewayResponse> call, Response<PaymentGatewayResponse> response) {
                // The progress dialog is dismissed only inside the successful-response branch.
                // Other response paths depend on apiManager.
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    Logger.log("PAYMENT_GATEWAY", ApiClient.toJson(response.body()));
                    if (response.body().isSuccess()) {
                        // A fresh list replaces any earlier one, so repeated loads do not
                        // duplicate gateways.
                        paymentGateways = new ArrayList<>();
                        // The switch takes the server's stored preference before
                        // updateWalletBalance reads isChecked to compute the labels.
                        walletSwitch.setChecked(response.body().isUseWallet());
                        currentBooking.setCurrencyCode(response.body().getWalletCurrencyCode());
                        currentBooking.setCashPaymentMode(response.body().isCashPaymentMode());
                        // In cash mode a local cash entry with id "0", cash flag true and empty
                        // keys is inserted first, so it leads the tab order when setupGatewayTabs
                        // gives it a tab.
                        if (currentBooking.isCashPaymentMode()) {
                            PaymentGateway paymentGateway = new PaymentGateway();
                            paymentGateway.setName(getResources().getString(R.string.text_cash));
                            paymentGateway.setId("0");
                            paymentGateway.setPaymentModeCash(true);
                            paymentGateway.setPaymentKey("");
                            paymentGateway.setPaymentKeyId("");
                            paymentGateways.add(paymentGateway);
                        }
                        // A null server list leaves only the cash entry, if any.
                        if (response.body().getPaymentGateway() != null)
                            paymentGateways.addAll(response.body().getPaymentGateway());
                        // Tabs are built before the balance update because updatePayAmountLabels
                        // looks for the cash fragment at tab 0.
                        setupGatewayTabs(viewPager);
                        updateWalletBalance(response.body().getWalletAmount(), response.body().getWalletCurrencyCode());
                    } else {
                        // The server replied but reported failure; the error code is shown and no
                        // tabs are built.
                        AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentGatewayResponse> call, Throwable t) {
                // On a network failure nothing is retried and the screen keeps no gateway tabs.
                Logger.logThrowable("PAYMENT_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One click listener serves all views; the toolbar history icon was registered through
        // setRightIcon3 in onCreate.
        switch (view.getId()) {

            case R.id.ivToolbarRightIcon3:
                openWalletHistory();
                break;
            case R.id.tvAddWalletAmount:
                submitAddWallet();
                break;
            case R.id.switchIsWalletUse:
                // SwitchCompat flips its checked state before onClick fires, so toggleWalletUse
                // reads the state the user just asked for.
                toggleWalletUse();
                break;
            case R.id.btnPayNow:
                onPayNowClicked();
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse of the slide used when screens are opened from here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void onPayNowClicked() {
        // Nothing happens until a gateway tab has been selected.
        if (selectedGateway != null) {
            boolean isCashPayment = false;
            // Only the card gateway id and the cash id "0" lead to payment; any other gateway,
            // such as the one shown with GatewayPaymentFragment, returns without paying.
            switch (selectedGateway.getId()) {
                case "586f7db95847c8704f537bd5":
                    // The cast assumes the selected tab holds a CardPaymentFragment. That holds because
                    // tabs are only added for this id with that fragment type.
                    CardPaymentFragment currentFragment = ((CardPaymentFragment) pagerAdapter.getItem(tabLayout.getSelectedTabPosition()));
                    // A card payment needs at least one saved card in the card tab; otherwise the
                    // user is asked to add one and no request is made.
                    if (currentFragment.cards.isEmpty()) {
                        AppUtils.showToast(getResources().getString(R.string.msg_plz_add_card_first), this);
                        return;
                    }
                    break;
                case "0":
                    isCashPayment = true;
                    break;
                default:
                    return;
            }
            // Card payments pass false and cash passes true; the flag later forces contactless
            // delivery off in createOrder.
            payOrderPayment(isCashPayment);
        }
    }

    private void openWalletHistory() {
        // Opens the wallet history screen, reached from the toolbar icon, with a forward slide.
        Intent intent = new Intent(this, WalletHistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    private void initPaymentLauncher() {
        // An empty builder keeps the SDK's default challenge UI.
        PaymentAuthConfig.Stripe3ds2UiCustomization options = new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
                .build();
        PaymentAuthConfig.Builder config = new PaymentAuthConfig.Builder();
        PaymentAuthConfig.Stripe3ds2Config.Builder settingsBuilder = new PaymentAuthConfig.Stripe3ds2Config.Builder();
        settingsBuilder.setTimeout(5);
        settingsBuilder.setUiCustomization(options);
        config.set3ds2Config(settingsBuilder.build());
        // These builder values configure the SDK before PaymentAuthConfig.init is called. The order of these
        // calls is kept as is.
        PaymentAuthConfig.init(config.build());
        // Initialize the payment SDK with the gateway's public key
        PaymentConfiguration.init(this, paymentKeyId);
        // The launcher is built with the key just stored in PaymentConfiguration, which is
        // paymentKeyId.
        paymentLauncher = new Stripe(this, PaymentConfiguration.getInstance(this).getPublishableKey());
    }

    private void setupGatewayTabs(ViewPager viewPager) {
        // With an empty list no adapter or tabs are created and pagerAdapter stays null.
        if (!paymentGateways.isEmpty()) {
            pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
            // Iteration order becomes tab order; gateways whose id matches none of the three
            // checks get no tab.
            for (PaymentGateway paymentGateway : paymentGateways) {
                if (TextUtils.equals(paymentGateway.getId(), "0")) {
                    if (isFromPaymentIntent)
                        pagerAdapter.addFragment(new CashPaymentFragment(),  getResources().getString(R.string.text_cash));
                }

                // The card gateway gets a tab and also sets up the Stripe launcher with its key;
                // if the id appeared twice, the last entry's key would win.
                if (TextUtils.equals(paymentGateway.getId(), "586f7db95847c8704f537bd5")) {
                    pagerAdapter.addFragment(new CardPaymentFragment(), paymentGateway.getName());
                    paymentKeyId = paymentGateway.getPaymentKeyId();
                    initPaymentLauncher();
                }
                // This gateway gets a tab, but onPayNowClicked does not pay through it.
                if (TextUtils.equals(paymentGateway.getId(), "586f7db95847c8704f537bd6")) {
                    pagerAdapter.addFragment(new GatewayPaymentFragment(), paymentGateway.getName());
                }

            }
            // setupWithViewPager builds the tabs from the adapter's page titles, which are the
            // names passed to addFragment.
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Places the order after payment; the fields go out as multipart parts rather than a JSON
     * body.
     */
    private void createOrder(int deliveryType, String clientSecretID, boolean isCashPayment) {
        AppUtils.showProgressDialog(this, false);
        HashMap<String, RequestBody> map = new HashMap<>();
        JSONObject jsonObjectUrl = new JSONObject();
        // Each value is wrapped as a plain-text request body so it can travel as a multipart part.
        map.put("server_token", ApiClient.toPlainRequestBody(userPrefs.getServerToken()));
        map.put("user_id", ApiClient.toPlainRequestBody(userPrefs.getUserId()));
        map.put("cart_id", ApiClient.toPlainRequestBody(currentBooking.getCartId()));
        map.put("delivery_type", ApiClient.toPlainRequestBody(deliveryType));
        // Empty when the server already marked the payment paid, or the Stripe payment intent id
        // after confirmation.
        map.put("payment_intent_id", ApiClient.toPlainRequestBody(clientSecretID));
        map.put("order_payment_id", ApiClient.toPlainRequestBody(currentBooking.getOrderPaymentId()));
        // Cash orders always send contactless delivery as false; other payments send the booking's
        // setting.
        map.put("is_allow_contactless_delivery", ApiClient.toPlainRequestBody(isCashPayment ? false : currentBooking.isAllowContaclLessDelivery()));
        // Delivery type 2 also sends the vehicle id, and the call below attaches the courier
        // items.
        if (2 == deliveryType) {
            map.put("vehicle_id", ApiClient.toPlainRequestBody(currentBooking.getVehicleId()));
        }
        // Scheduled orders always send a start time; the end time goes as order_start_at2 only
        // when a time slot was picked.
        if (currentBooking.isFutureOrder()) {
            map.put("is_schedule_order", ApiClient.toPlainRequestBody(currentBooking.isFutureOrder()));
            if (currentBooking.getSchedule().isTimeSelected()) {
                map.put("order_start_at", ApiClient.toPlainRequestBody(currentBooking.getSchedule().getStartTimeMillis()));
                map.put("order_start_at2", ApiClient.toPlainRequestBody(currentBooking.getSchedule().getEndTimeMillis()));
            } else {
                map.put("order_start_at", ApiClient.toPlainRequestBody(currentBooking.getSchedule().getStartTimeMillis()));
            }

        }
        Logger.log("CREATE_ORDER", jsonObjectUrl.toString());
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        // Courier item parts are attached only for delivery type 2; other types pass null parts.
        Call<IsSuccessResponse> call = 2 == deliveryType ? apiService.createOrder(map, ApiClient.buildMultipartParts(CurrentBooking.getInstance().getCourierItems())) : apiService.createOrder(map, null);
        call.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        AppUtils.showMessageCode(response.body().getMessage(), PaymentActivity.this);
                        // A new cart token and a cleared cart and schedule make the next order
                        // start fresh before the thank-you screen opens.
                        userPrefs.putCartUniqueToken(AppUtils.generateRandomString());
                        currentBooking.clearCart();
                        currentBooking.setSchedule(null);
                        openThankYouScreen();
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                Logger.logThrowable("PAYMENT_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }


    private void openThankYouScreen() {
        Intent intent = new Intent(this, ThankYouActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void payOrderPayment(boolean isCashPayment) {
        // Resetting the flag makes a later Stripe result from this flow go to createOrder instead
        // of addWalletAmount.
        isWalletTopUp = false;
        if (selectedGateway != null) {
            AppUtils.showProgressDialog(this, false);
            JSONObject jsonObjectUrl = new JSONObject();
            try {
                jsonObjectUrl.put("server_token", userPrefs.getServerToken());
                jsonObjectUrl.put("user_id", userPrefs.getUserId());
                // The local cash entry has this flag set to true; server gateways send their own
                // value.
                jsonObjectUrl.put("is_payment_mode_cash", selectedGateway.isPaymentModeCash());
                jsonObjectUrl.put("payment_id", selectedGateway.getId());
                jsonObjectUrl.put("order_payment_id", currentBooking.getOrderPaymentId());
                jsonObjectUrl.put("delivery_type", deliveryType);
                // Only delivery type 2 sends the selected store delivery id.
                if (deliveryType == 2) {
                    jsonObjectUrl.put("store_delivery_id", CurrentBooking.getInstance().getSelectedDeliveryId());
                }

            } catch (JSONException e) {
                Logger.logThrowable("PAYMENT_ACTIVITY", e);
            }

            ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
            Call<IsSuccessResponse> call = apiService.payOrderPayment(ApiClient.jsonObjectToRequestBody(jsonObjectUrl));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (apiManager.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // Already paid means no card step is needed, so createOrder runs with
                            // an empty intent id and shows its own progress dialog.
                            if (response.body().isPaymentPaid()) {
                                AppUtils.showMessageCode(response.body().getMessage(), PaymentActivity.this);
                                createOrder(deliveryType, "", isCashPayment);
                            } else if (!TextUtils.isEmpty(response.body().getClientSecret())) {
                                // The server supplies both the payment method and the client
                                // secret; the progress dialog stays up until onActivityResult
                                // dismisses it.
                                ConfirmPaymentIntentParams params = ConfirmPaymentIntentParams.createWithPaymentMethodId(response.body().getPaymentMethod(), response.body().getClientSecret());
                                paymentLauncher.confirmPayment(PaymentActivity.this, params);
                            } else {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showToast(getResources().getString(R.string.msg_payment_flied), PaymentActivity.this);
                            }

                        } else {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    Logger.logThrowable("PAYMENT_ACTIVITY", t);
                    AppUtils.dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Shows the wallet amount input, or submits the entered amount with the selected gateway.
     */
    private void submitAddWallet() {
        // The if below has no braces, so the whole if/else chain runs only when a gateway is
        // selected.
        if (selectedGateway != null)
            if (walletAmountInput.getVisibility() == View.GONE) {
                toggleWalletInputMode(true);
            } else if (AppUtils.isPositiveNumber(walletAmountInput.getText().toString())) {
                switch (selectedGateway.getId()) {
                    case "586f7db95847c8704f537bd5":
                        ((CardPaymentFragment) pagerAdapter.getItem(tabLayout.getSelectedTabPosition())).proceedToPayment();
                        break;
                    case "0":
                        // Cash cannot be used for a wallet top-up.
                        AppUtils.showToast(getResources().getString(R.string.msg_plz_select_other_payment_gateway), this);
                        break;
                    default:
                        break;
                }
            } else {
                AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid_amount), this);
            }


    }

    private void updatePayAmountLabels(boolean isWalletUse, double walletAmount, double invoiceAmount) {
        // Worked example: invoice 50 with wallet 20 gives remaining 30, so 20 comes from the
        // wallet and 30 is payable. Invoice 50 with wallet 80 gives remaining -30, so the wallet
        // covers all 50 and 0 is payable.
        double remainingAmount = invoiceAmount - walletAmount;
        double payableAmount = invoiceAmount;
        String walletPayLabel = "";
        // Without the wallet, the button shows the full invoice.
        String payNowLabel = getResources().getString(R.string.text_pay, currentBooking.getCurrency() + apiManager.decimalFormat.format(invoiceAmount));
        if (isWalletUse) {
            String payAmountWalletTitle = getResources().getString(R.string.text_pay_amount_from_wallet, currentBooking.getCurrency() + apiManager.decimalFormat.format(remainingAmount > 0 ? invoiceAmount - remainingAmount : invoiceAmount));
            payableAmount = remainingAmount > 0 ? remainingAmount : 0.0;
            payNowLabel = getResources().getString(R.string.text_pay, currentBooking.getCurrency() + apiManager.decimalFormat.format(payableAmount));
            walletPayLabel = payAmountWalletTitle;
        }
        // The wallet share message is shown only on the order-paying screen and only when the
        // wallet is in use.
        if (!TextUtils.isEmpty(walletPayLabel) && isFromPaymentIntent) {
            payMessageText.setText(walletPayLabel);
            payMessageText.setVisibility(View.VISIBLE);
        } else {
            payMessageText.setVisibility(View.GONE);
        }
        payNowButton.setText(payNowLabel);
        // The cash tab exists only in order mode and always comes first, so a first tab titled
        // with the cash string means getItem(0) is the CashPaymentFragment.
        if (tabLayout != null && tabLayout.getTabCount() > 0 && TextUtils.equals(tabLayout.getTabAt(0).getText(), getResources().getString(R.string.text_cash))) {
            CashPaymentFragment cashPaymentFragment = (CashPaymentFragment) pagerAdapter.getItem(0);
            // The cash tab receives the amount still payable after the wallet share.
            cashPaymentFragment.updatePayCashAmount(payableAmount);
        }
    }

    private void selectGatewayByName(String gatewayName) {
        // The first gateway whose name matches wins; if none matches, the previous selection
        // stays. Tabs only exist once paymentGateways is filled.
        for (PaymentGateway gateway : paymentGateways) {
            if (TextUtils.equals(gateway.getName(), gatewayName)) {
                selectedGateway = gateway;
                break;
            }
        }
    }

    private void updateWalletBalance(double walletBalance, String currencyCode) {
        this.walletBalance = walletBalance;
        // The balance is stored in preferences as a float.
        userPrefs.putWalletAmount((float) walletBalance);
        userPrefs.putWalletCurrencyCode(currencyCode);
        walletAmountText.setText(apiManager.decimalFormat.format(walletBalance) + " " + currencyCode);
        // A zero or negative balance disables the switch and keeps the wallet out of the label
        // calculation.
        walletSwitch.setEnabled(walletBalance > 0);
        // The wallet counts only when the switch is on and the balance is positive.
        updatePayAmountLabels(walletSwitch.isChecked() && walletBalance > 0, this.walletBalance, currentBooking.getTotalInvoiceAmount());
    }

    private void toggleWalletUse() {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObjectUrl = new JSONObject();
        try {
            jsonObjectUrl.put("server_token", userPrefs.getServerToken());
            jsonObjectUrl.put("user_id", userPrefs.getUserId());
            // This is already the new state the user asked for, since the switch flipped before
            // onClick.
            jsonObjectUrl.put("is_use_wallet", walletSwitch.isChecked());
        } catch (JSONException e) {
            Logger.logThrowable("PAYMENT_ACTIVITY", e);
        }

        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        Call<IsSuccessResponse> call = apiService.toggleWalletUse(ApiClient.jsonObjectToRequestBody(jsonObjectUrl));
        call.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        // The switch follows the server's answer rather than the local click.
                        walletSwitch.setChecked(response.body().isWalletUse());
                        updatePayAmountLabels(walletSwitch.isChecked(), walletBalance, currentBooking.getTotalInvoiceAmount());
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                        // On an error reply, and below on a network failure, the click is undone
                        // so the switch matches the server again.
                        walletSwitch.setChecked(!walletSwitch.isChecked());
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                Logger.logThrowable("PAYMENT_ACTIVITY", t);
                walletSwitch.setChecked(!walletSwitch.isChecked());
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * true swaps the balance text for the amount input and turns the add label into submit; false
     * reverses that.
     */
    private void toggleWalletInputMode(boolean isEditing) {
        if (isEditing) {
            walletAmountText.setVisibility(View.GONE);
            walletAmountInput.setVisibility(View.VISIBLE);
            walletAmountInput.requestFocus();
            addWalletAmountText.setText(getResources().getString(R.string.text_submit));
        } else {
            // The typed amount is cleared on exit so an old amount is not submitted next time.
            walletAmountInput.getText().clear();
            walletAmountInput.setVisibility(View.GONE);
            walletAmountText.setVisibility(View.VISIBLE);
            addWalletAmountText.setText(getResources().getString(R.string.text_add));
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * Credits the wallet after Stripe confirms a top-up, identified by the given payment intent
     * id.
     */
    public void addWalletAmount(String clientSecretID) {
        JSONObject jsonObjectUrl;
        try {
            jsonObjectUrl = new JSONObject();
            jsonObjectUrl.put("server_token", userPrefs.getServerToken());
            jsonObjectUrl.put("user_id", userPrefs.getUserId());
            jsonObjectUrl.put("type", 7);
            jsonObjectUrl.put("payment_id", selectedGateway.getId());
            jsonObjectUrl.put("last_four", selectedCard.getLastFour());
            // Non-numeric text throws NumberFormatException here, before the progress dialog or
            // request, and the catch below marks the input instead.
            jsonObjectUrl.put("wallet", Double.valueOf(walletAmountInput.getText().toString()));
            jsonObjectUrl.put("payment_intent_id", clientSecretID);
            AppUtils.showProgressDialog(this, false);
            ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
            Call<WalletResponse> call = apiService.getAddWalletAmount(ApiClient.jsonObjectToRequestBody(jsonObjectUrl));
            call.enqueue(new Callback<WalletResponse>() {
                @Override
                public void onResponse(Call<WalletResponse> call, Response<WalletResponse> response) {
                    if (apiManager.isSuccessful(response)) {
                        AppUtils.dismissProgressDialog();
                        if (response.body().isSuccess()) {
                            // A successful top-up closes the input and refreshes the balance,
                            // switch and labels from the server's new wallet value.
                            toggleWalletInputMode(false);
                            updateWalletBalance(response.body().getWallet(), response.body().getWalletCurrencyCode());
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<WalletResponse> call, Throwable t) {
                    Logger.logThrowable("PAYMENT_ACTIVITY", t);
                    AppUtils.dismissProgressDialog();
                }
            });

        } catch (NumberFormatException e) {
            walletAmountInput.setError(getResources().getString(R.string.msg_enter_valid_amount));
        } catch (JSONException e) {
            Logger.logThrowable("PAYMENT_ACTIVITY", e);
        }

    }

    /**
     * Starts a Stripe top-up by asking the server for a payment intent for the typed amount, then
     * confirming it.
     */
    public void startWalletTopUpPayment() {
        // The flag must be set before the launcher returns, because onActivityResult reads it to
        // route the payment intent id. payOrderPayment resets it to false.
        isWalletTopUp = true;
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObjectUrl = new JSONObject();
        try {
            jsonObjectUrl.put("type", 7);
            jsonObjectUrl.put("user_id", userPrefs.getUserId());
            jsonObjectUrl.put("server_token", userPrefs.getServerToken());
            jsonObjectUrl.put("payment_id", selectedGateway.getId());
            if (isWalletTopUp) {
                // Text that fails to parse throws NumberFormatException, and the catch below marks
                // the input as invalid.
                jsonObjectUrl.put("amount", Double.parseDouble(walletAmountInput.getText().toString()));
            } else {
                jsonObjectUrl.put("order_payment_id", currentBooking.getOrderPaymentId());
            }

            ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
            // Top-ups use the wallet intent endpoint, which receives an amount instead of an order
            // payment id.
            Call<CardsResponse> call = isWalletTopUp ? apiService.getStripPaymentIntentWallet(ApiClient.jsonObjectToRequestBody(jsonObjectUrl)) : apiService.getStripPaymentIntent(ApiClient.jsonObjectToRequestBody(jsonObjectUrl));
            call.enqueue(new Callback<CardsResponse>() {
                @Override
                public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                    if (apiManager.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // Confirmation continues in the Stripe UI, and the progress dialog
                            // stays up until onActivityResult dismisses it.
                            ConfirmPaymentIntentParams params = ConfirmPaymentIntentParams.createWithPaymentMethodId(response.body().getPaymentMethod(), response.body().getClientSecret());
                            paymentLauncher.confirmPayment(PaymentActivity.this, params);
                        } else {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);

                        }
                    }
                }

                @Override
                public void onFailure(Call<CardsResponse> call, Throwable t) {
                    AppUtils.dismissProgressDialog();
                    Logger.logThrowable(PaymentActivity.class.getSimpleName(), t);
                }
            });

        } catch (NumberFormatException e) {
            walletAmountInput.setError(getResources().getString(R.string.msg_enter_valid_amount));
        } catch (JSONException e) {
            Logger.logException("PAYMENT_ACTIVITY", e);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the launcher together with its request code.
        paymentLauncher.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
            @Override
            public void onSuccess(PaymentIntentResult result) {
                AppUtils.dismissProgressDialog();
                final PaymentIntent paymentIntent = result.getIntent();
                final StripeIntent.Status status = paymentIntent.getStatus();
                // Both Succeeded and RequiresCapture count as paid; isWalletTopUp then sends the
                // intent id to the wallet or to order creation.
                if (status == StripeIntent.Status.Succeeded || status == StripeIntent.Status.RequiresCapture) {
                    if (isWalletTopUp) {
                        addWalletAmount(paymentIntent.getId());
                    } else {
                        // This path only runs for card payments, so the cash flag is false.
                        createOrder(deliveryType, paymentIntent.getId(), false);
                    }
                } else if (status == StripeIntent.Status.Canceled) {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(getString(R.string.error_payment_cancel), PaymentActivity.this);
                } else if (status == StripeIntent.Status.Processing) {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(getString(R.string.error_payment_processing), PaymentActivity.this);
                } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(getString(R.string.error_payment_auth), PaymentActivity.this);
                } else if (status == StripeIntent.Status.RequiresAction || status == StripeIntent.Status.RequiresConfirmation) {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(getString(R.string.error_payment_action), PaymentActivity.this);
                } else {
                    AppUtils.dismissProgressDialog();
                }
            }

            @Override
            public void onError(Exception e) {
                AppUtils.dismissProgressDialog();
                // SDK errors are shown to the user with the exception's own message.
                AppUtils.showToast(e.getMessage(), PaymentActivity.this);
            }
        });
    }
}
