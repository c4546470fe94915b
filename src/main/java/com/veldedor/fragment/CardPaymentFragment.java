/*
 * Manages the user's saved payment cards for the hosting PaymentActivity. It loads the cards from
 * the server into a RecyclerView, lets the user add or delete a card or make one the default, and
 * copies the default card into paymentActivity.selectedCard. Adding a card is a chain: the dialog
 * input is validated, the server returns a client secret, and Stripe confirms a PaymentIntent
 * built from the card widget. When onActivityResult sees a Succeeded status, the payment method id
 * and the last four digits are sent to the server. Every successful server change ends with
 * updateDefaultCard, so the activity's selection follows the cards list. setupPaymentLauncher runs
 * in onActivityCreated, before the add flow can use paymentLauncher.
 */
package com.veldedor.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.PaymentActivity;
import com.veldedor.adapter.CardAdapter;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.Card;
import com.veldedor.models.responsemodels.CardsResponse;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.ConnectionChecker;
import com.veldedor.utils.Logger;
import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardMultilineWidget;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardPaymentFragment extends PaymentFragment {


    /**
     * Created by refreshCardList on the first successful load or add, then reused. deleteCard and
     * selectCard call notifyDataSetChanged on it directly.
     */
    private CardAdapter cardsAdapter;
    /**
     * Rebound each time the add-card dialog is shown. fetchSetupIntent, addCreditCard and
     * onActivityResult all read it later, so it always refers to the most recently shown dialog.
     */
    private CardMultilineWidget cardWidget;
    /**
     * The Stripe client built in setupPaymentLauncher. It confirms the payment in fetchSetupIntent
     * and decodes the outcome in onActivityResult.
     */
    private Stripe paymentLauncher;
    private CustomFontTextView addCardButton;
    /**
     * Kept so showAddCardDialog will not open a second copy, and so dismissAddCardDialog can close
     * it after the card is saved.
     */
    private Dialog addCardDialog;
    /**
     * Created in onActivityCreated and handed to the adapter, so changing this list and then
     * notifying the adapter updates the screen. The positions given to confirmDeleteCard and
     * selectCard index into it.
     */
    public ArrayList<Card> cards;
    private CustomFontEditTextView cardHolderNameEdit;
    private TextInputLayout cardHolderNameLayout;
    /**
     * Supplies the email, phone, server token and user id for the Stripe billing details and the
     * add-card request. deleteCard, loadCards and selectCard read the token and id from
     * paymentActivity.userPrefs instead.
     */
    private ConnectionChecker sessionManager;
    private RecyclerView cardsRecyclerView;
    public static final String TAG = CardPaymentFragment.class.getName();
    private static final Pattern pattern = Pattern.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");

    /**
     * Returns true only when the trimmed holder name is non-empty and the Stripe widget reports
     * all fields valid. A blank name sets the field error and focus, and returns before the widget
     * is checked. Otherwise the name error is cleared even when the card then fails, and a bad
     * card is reported by a toast.
     */
    private boolean validateCardInput() {
        if (cardHolderNameEdit.getText().toString().trim().isEmpty()) {
            cardHolderNameLayout.setError(getString(R.string.msg_please_enter_valid_name));
            cardHolderNameEdit.requestFocus();
            return false;
        }

        String message = null;
        if (!cardWidget.validateAllFields()) {
            message = getString(R.string.msg_card_invalid);
        }
        cardHolderNameLayout.setError(null);
        if (message != null) {
            AppUtils.showToast(message, paymentActivity);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a new dialog on each call unless one is already showing, and rebinds cardWidget and
     * the name fields to its views. The right button starts the add flow only after validation
     * passes. Because the dialog is not cancelable, it closes only through the left button or
     * through dismissAddCardDialog after a successful save.
     */
    private void showAddCardDialog() {
        if (addCardDialog != null && addCardDialog.isShowing()) {
            return;
        }
        addCardDialog = new Dialog(paymentActivity);
        // Window features must be requested before setContentView, so these two lines cannot swap.
        addCardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addCardDialog.setContentView(R.layout.dialog_add_credit_card);
        addCardDialog.findViewById(R.id.btnDialogAlertRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateCardInput()) {
                    fetchSetupIntent(paymentActivity.selectedGateway.getId());
                }
            }
        });
        addCardDialog.findViewById(R.id.btnDialogAlertLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCardDialog.dismiss();
            }
        });
        cardWidget = addCardDialog.findViewById(R.id.stripeCard);
        cardHolderNameEdit = addCardDialog.findViewById(R.id.etCardHolderName);
        cardHolderNameLayout = addCardDialog.findViewById(R.id.tiCardholderName);
        // Widens the dialog window to match its parent; only the width attribute is changed.
        WindowManager.LayoutParams params = addCardDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        addCardDialog.getWindow().setAttributes(params);
        addCardDialog.setCancelable(false);
        addCardDialog.show();
    }

    /**
     * Asks the server for a client secret for the given gateway, then has Stripe confirm a
     * PaymentIntent with a new payment method built from the widget's card and the billing
     * details. The progress dialog shown here stays up through the confirmation and is closed in
     * onActivityResult or addCreditCard. This method closes it only when the server call fails or
     * does not report success.
     */
    private void fetchSetupIntent(String paymentId) {
        AppUtils.showProgressDialog(paymentActivity, false);

        // Create JSON object for API call
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException is only logged, so the request is still sent with whatever the
            // object holds.
            jsonObject.put("payment_id", paymentId);
        } catch (JSONException e) {
            Logger.logThrowable(TAG, e);
        }
        // Call the API to create the SetupIntent
        Call<CardsResponse> call = ApiClient.getRetrofit().create(ApiInterface.class).getStripSetupIntent(ApiClient.jsonObjectToRequestBody(jsonObject));
        call.enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                // Parse the API response to get the client secret

                if (response.isSuccessful() && response.body().isSuccess()) {

                    // The card is read from the widget when the response arrives, not when the
                    // button was pressed, so any edits made while the request was in flight are
                    // what gets sent.
                    PaymentMethodCreateParams.Card cardData = cardWidget.getCard().toPaymentMethodParamsCard();

                    // The phone is the country code and the number joined as plain strings with no
                    // separator.
                    PaymentMethod.BillingDetails billingDetails = new PaymentMethod.BillingDetails.Builder()
                            .setName(cardHolderNameEdit.getText().toString().trim())
                            .setEmail(sessionManager.getEmail())
                            .setPhone(sessionManager.getCountryPhoneCode() + sessionManager.getPhoneNumber())
                            .build();

                    PaymentMethodCreateParams createParams = PaymentMethodCreateParams.create(cardData, billingDetails);


                    ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(
                            createParams,
                            response.body().getClientSecret() // Use the client secret from the response
                    );

                    // Stripe starts any authentication it needs from this fragment, and the
                    // outcome comes back through onActivityResult.
                    paymentLauncher.confirmPayment(
                            CardPaymentFragment.this,
                            confirmParams
                    );
                } else {
                    AppUtils.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                AppUtils.dismissProgressDialog();
                Logger.logThrowable(CardPaymentFragment.class.getSimpleName(), t);
            }
        });
    }

    /**
     * Sets selectedCard to the first card flagged as default, or to null when no card is flagged
     * or the list is empty. If several cards are flagged, the earliest one in the list wins.
     */
    private void updateDefaultCard() {
        paymentActivity.selectedCard = null;
        for (Card card : cards) {
            if (card.isIsDefault()) {
                paymentActivity.selectedCard = card;
                break;
            }
        }
    }

    /**
     * Registers the confirmed Stripe payment method with the server, sending the last four digits,
     * the brand name from getCardBrand and the holder name still in the dialog. On success the
     * returned card is appended, the list and the default selection are refreshed, and the dialog
     * closes. On a server error code the dialog stays open so the user can try again.
     */
    private void addCreditCard(String paymentMethodId, String lastFour) {
        AppUtils.showProgressDialog(paymentActivity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 7);
            jsonObject.put("server_token", sessionManager.getServerToken());
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("payment_method", paymentMethodId);
            jsonObject.put("last_four", lastFour);
            // requireNonNull throws here when the widget no longer yields a card, instead of
            // sending a null brand.
            jsonObject.put("card_type", getCardBrand(Objects.requireNonNull(cardWidget.getCard()).getBrand()));
            jsonObject.put("payment_id", paymentActivity.selectedGateway.getId());
            jsonObject.put("name", cardHolderNameEdit.getText().toString().trim());
        } catch (JSONException e) {
            Logger.logThrowable(TAG, e);
        }
        Call<CardsResponse> call = ApiClient.getRetrofit().create(ApiInterface.class).getAddCreditCard(ApiClient.jsonObjectToRequestBody(jsonObject));
        call.enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                if (paymentActivity.apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        // The card is appended as the server returns it. If it is flagged default,
                        // updateDefaultCard picks it only when no earlier card is also flagged.
                        cards.add(response.body().getCard());
                        refreshCardList();
                        updateDefaultCard();
                        dismissAddCardDialog();
                    } else {
                        AppUtils.showErrorCode(response
                                .body().getErrorCode(), paymentActivity);
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                Logger.logThrowable(TAG, t);
                AppUtils.dismissProgressDialog();
            }
        });
    }


    private void dismissAddCardDialog() {
        if (addCardDialog != null && addCardDialog.isShowing()) {
            addCardDialog.dismiss();
        }
    }

    /**
     * Reads the card id at the given position when the request is built. The local list changes
     * only after the server reports success, so a failed delete leaves the list as it was.
     */
    private void deleteCard(final int position) {
        AppUtils.showProgressDialog(paymentActivity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", paymentActivity.userPrefs.getServerToken());
            jsonObject.put("user_id", paymentActivity.userPrefs.getUserId());

            jsonObject.put("card_id", cards.get(position).getId());
            jsonObject.put("type", 7);
        } catch (JSONException e) {
            Logger.logThrowable(TAG, e);
        }
        Call<IsSuccessResponse> call = ApiClient.getRetrofit().create(ApiInterface.class).deleteCreditCard(ApiClient.jsonObjectToRequestBody(jsonObject));
        call.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (paymentActivity.apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        // position was captured when the delete was confirmed, so this assumes
                        // cards has not been reordered or shrunk since. If the removed card was
                        // the default, updateDefaultCard clears the selection at once and
                        // selectCard(0) makes the first remaining card the default on the server.
                        if (cards.get(position).isIsDefault()) {
                            cards.remove(position);
                            updateDefaultCard();
                            if (!cards.isEmpty()) {
                                selectCard(0);
                            }
                        } else {
                            cards.remove(position);
                            updateDefaultCard();
                        }
                        // The adapter is notified once for either branch. When selectCard(0) runs,
                        // it refreshes again when its own response arrives.
                        cardsAdapter.notifyDataSetChanged();
                    } else {
                        AppUtils.showErrorCode(response
                                .body().getErrorCode(), paymentActivity);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                Logger.logThrowable(TAG, t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Replaces the whole local list with the server's cards. Using clear and addAll keeps the same
     * list object, which the adapter holds a reference to. The default selection is recomputed
     * before the RecyclerView is refreshed or first set up.
     */
    private void loadCards() {
        AppUtils.showProgressDialog(paymentActivity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", paymentActivity.userPrefs.getServerToken());
            jsonObject.put("user_id", paymentActivity.userPrefs.getUserId());

        } catch (JSONException e) {
            Logger.logThrowable(TAG, e);
        }
        Call<CardsResponse> call = ApiClient.getRetrofit().create(ApiInterface.class).getAllCreditCards(ApiClient.jsonObjectToRequestBody(jsonObject));
        call.enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                if (paymentActivity.apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        cards.clear();
                        cards.addAll(response.body().getCards());
                        updateDefaultCard();
                        refreshCardList();
                    } else {
                        AppUtils.showErrorCode(response
                                .body().getErrorCode(), paymentActivity);
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                Logger.logThrowable(TAG, t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Maps the widget's brand string to a display name by prefix, trying the Card prefix groups in
     * a fixed order. The first group that matches wins, so the order decides the result if two
     * groups share a prefix. Blank input or no match gives "Unknown".
     */
    @NonNull
    private String getCardBrand(String brand) {
        String typeBrand;
        if (AppUtils.isBlank(brand)) {
            typeBrand = "Unknown";
        } else if (AppUtils.startsWithAny(brand, Card.PREFIXES_AMERICAN_EXPRESS)) {
            typeBrand = "American Express";
        } else if (AppUtils.startsWithAny(brand, Card.PREFIXES_DISCOVER)) {
            typeBrand = "Discover";
        } else if (AppUtils.startsWithAny(brand, Card.PREFIXES_JCB)) {
            typeBrand = "JCB";
        } else if (AppUtils.startsWithAny(brand, Card.PREFIXES_DINERS_CLUB)) {
            typeBrand = "Diners Club";
        } else if (AppUtils.startsWithAny(brand, Card.PREFIXES_VISA)) {
            typeBrand = "Visa";
        } else if (AppUtils.startsWithAny(brand, Card.PREFIXES_MASTERCARD)) {
            typeBrand = "MasterCard";
        } else {
            typeBrand = "Unknown";
        }
        return typeBrand;
    }

    /**
     * The first call attaches the layout manager, adapter and divider; later calls only notify the
     * adapter. The divider is added only in that first branch, so repeated refreshes do not stack
     * decorations.
     */
    private void refreshCardList() {
        if (cardsAdapter != null) {
            cardsAdapter.notifyDataSetChanged();
        } else {
            cardsRecyclerView.setLayoutManager(new LinearLayoutManager(paymentActivity));
            cardsAdapter = new CardAdapter(this, cards);
            cardsRecyclerView.setAdapter(cardsAdapter);
            cardsRecyclerView.addItemDecoration(new DividerItemDecoration(paymentActivity, DividerItemDecoration.VERTICAL));
        }
    }

    /**
     * Configures Stripe 3DS2 with the default UI and a timeout value of 5, then initialises
     * PaymentConfiguration with the activity's key. The Stripe client is created from the key read
     * back from that configuration. Both init calls set process-wide configuration, so they must
     * run before paymentLauncher is used.
     */
    private void setupPaymentLauncher() {
        PaymentAuthConfig.Stripe3ds2UiCustomization uiCustomization = new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder().build();
        PaymentAuthConfig.Builder authConfigBuilder = new PaymentAuthConfig.Builder();
        PaymentAuthConfig.Stripe3ds2Config.Builder builder = new PaymentAuthConfig.Stripe3ds2Config.Builder();
        builder.setTimeout(5);
        builder.setUiCustomization(uiCustomization);
        authConfigBuilder.set3ds2Config(builder.build());
        PaymentAuthConfig.init(authConfigBuilder.build());

        PaymentConfiguration.init(paymentActivity, paymentActivity.paymentKeyId);

        paymentLauncher = new Stripe(
                paymentActivity,
                PaymentConfiguration.getInstance(paymentActivity).getPublishableKey()
        );
    }

    /**
     * deleteCard runs only when the OK (right) button is pressed. Both buttons dismiss the dialog
     * first.
     */
    public void confirmDeleteCard(final int position) {
        new ConfirmDialog(paymentActivity, paymentActivity.getResources().getString(R.string.text_delete_card), paymentActivity.getResources().getString(R.string.msg_are_you_sure), paymentActivity.getResources().getString(R.string.text_cancel), paymentActivity.getResources().getString(R.string.text_ok)) {
            @Override
            public void onClickRightButton() {
                dismiss();
                deleteCard(position);
            }

            @Override
            public void onClickLeftButton() {
                dismiss();
            }
        }.show();
    }

    /**
     * Makes the card at the given position the default on the server. The card id is read from the
     * list before the call, and nothing local changes until the server reports success.
     */
    public void selectCard(final int position) {


        AppUtils.showProgressDialog(paymentActivity, false);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("server_token", paymentActivity.userPrefs.getServerToken());
            jsonObject.put("user_id", paymentActivity.userPrefs.getUserId());
            jsonObject.put("card_id", cards.get(position).getId());
            jsonObject.put("type", 7);

        } catch (JSONException e) {
            Logger.logThrowable(TAG, e);
        }
        Call<CardsResponse> call = ApiClient.getRetrofit().create(ApiInterface.class).selectCreditCard(ApiClient.jsonObjectToRequestBody(jsonObject));
        call.enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                if (paymentActivity.apiManager
                        .isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        for (Card card : cards) {
                            card.setIsDefault(false);
                        }
                        // All local flags were just cleared, so this card takes the server's
                        // returned flag. If the server returns false, no card is left as default
                        // and selectedCard becomes null.
                        cards.get(position).setIsDefault(response.body().getCard().isIsDefault());
                        updateDefaultCard();
                        cardsAdapter.notifyDataSetChanged();
                    } else {
                        AppUtils.showErrorCode(response
                                .body().getErrorCode(), paymentActivity);
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                Logger.logThrowable(TAG, t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * The order here matters: cards must exist before loadCards fills it, sessionManager must be
     * set before any add-card request, and the Stripe launcher must be ready before the add dialog
     * can confirm. addCardButton was found in onCreateView, which runs earlier in the lifecycle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cards = new ArrayList<>();
        addCardButton.setOnClickListener(this);
        sessionManager = ConnectionChecker.getInstance(paymentActivity);
        setupPaymentLauncher();
        loadCards();

    }

    /**
     * Hands each result to Stripe to decode. Only a Succeeded status goes on to addCreditCard; an
     * error or any other status closes the progress dialog here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        paymentLauncher.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
            @Override
            public void onError(@NonNull Exception e) {
                AppUtils.dismissProgressDialog();
                AppUtils.showToast(e.getMessage(), paymentActivity);
            }

            @Override
            public void onSuccess(@NonNull PaymentIntentResult paymentResult) {
                PaymentIntent paymentIntent = paymentResult.getIntent();
                // Handle payment statuses
                StripeIntent.Status status = paymentIntent.getStatus();

                // The last four digits come from the widget again, so the dialog's widget must
                // still hold the card used for the intent.
                if (status == StripeIntent.Status.Succeeded) {
                    // Payment succeeded
                    addCreditCard(paymentIntent.getPaymentMethodId(), Objects.requireNonNull(cardWidget.getCard()).getLast4());
                } else if (status == StripeIntent.Status.Canceled) {
                    // Payment canceled
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(getString(R.string.error_payment_cancel), paymentActivity);
                } else if (status == StripeIntent.Status.Processing) {
                    // Payment processing
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(getString(R.string.error_payment_processing), paymentActivity);
                } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                    // Payment authentication failed
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(getString(R.string.error_payment_auth), paymentActivity);
                } else if (status == StripeIntent.Status.RequiresAction || status == StripeIntent.Status.RequiresConfirmation) {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(getString(R.string.error_payment_action), paymentActivity);
                } else {
                    // Any remaining status ends the flow here. Only RequiresCapture shows a
                    // message; the others close without one.
                    AppUtils.dismissProgressDialog();
                    if (status == StripeIntent.Status.RequiresCapture) {
                        AppUtils.showToast(getString(R.string.error_payment_capture), paymentActivity);
                    }
                }
            }
        });
    }

    /**
     * This fragment is the click listener for addCardButton, set in onActivityCreated, and only
     * that view id is handled.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvAddCard) {
            showAddCardDialog();
        }
    }

    /**
     * Only looks up the views. Listeners and data loading wait until onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_stripe, viewGroup, false);
        cardsRecyclerView = view.findViewById(R.id.rcvStripCards);
        addCardButton = view.findViewById(R.id.tvAddCard);
        return view;
    }

    /**
     * Needs a default card. selectedCard is set only by updateDefaultCard, so a user who has cards
     * but none flagged default is still asked to add a card.
     */
    public void proceedToPayment() {
        if (paymentActivity.selectedCard != null) {
            paymentActivity.startWalletTopUpPayment();
        } else {
            AppUtils.showToast(paymentActivity.getResources().getString(R.string.msg_plz_add_card_first), paymentActivity);
        }
    }
}
