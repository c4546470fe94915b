/*
 * Shows the live progress of one order as a row of steps, and offers cancellation, chat and proof
 * images. It also hands off to other screens as the order advances. onCreate binds views,
 * registers click handlers and loads the order from the launching intent, either as a parcelled
 * Order or as a push payload. On each onResume, and on each status push while the listener is
 * registered, it posts the order id to the server. The reply is kept in activeOrder and drives the
 * step icons, the estimate, cancel availability and the dates, so most tap handlers only act fully
 * after the first successful fetch.
 */
package com.veldedor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.daba.users.R;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.models.datamodels.Order;
import com.veldedor.models.datamodels.Status;
import com.veldedor.models.responsemodels.ActiveOrderResponse;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.models.responsemodels.PushDataResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.Logger;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OrderStatusListener so the base activity can ask for a refetch; this screen registers
 * itself in onResume and clears the listener in onStop.
 */
public class OrderTrackActivity extends BaseActivity implements BaseActivity.OrderStatusListener {

    private ImageView doorstepImage, preparedImage,onWayImage,acceptedImage;
    private LinearLayout acceptedLayout,confirmUpdateLayout,onWayLayout,preparedLayout;
    private CustomFontTextView orderNumberText, estTimeText, cancelText,deliveryImageText,pickUpImageText;
    private CustomFontTextView confirmButton;
    /**
     * Holds either the parcelled order from the intent or a minimal one built from push data with
     * only id and store name. It stays null when the intent has no extras, which changes what back
     * navigation does.
     */
    public Order order;
    private CustomFontTextView acceptedDateText;
    private CustomFontTextView acceptedTimeText;
    private CustomFontTextView readyDateText;
    private CustomFontTextView readyTimeText;
    private CustomFontTextView onTheWayDateText;
    private CustomFontTextView onTheWayTimeText;
    private CustomFontTextView receiveDateText;
    private CustomFontTextView receiveTimeText;
    /**
     * Copied from each fetched response; it only decides whether the confirm-update row is shown.
     */
    private boolean orderChanged;
    /**
     * cancelReason is written by the cancel dialog's radio listener and its confirm button. The
     * two URLs are relative paths filled from status details and opened by showFullScreenImage.
     */
    private String cancelReason,pickUpImageUrl,deliveryImageUrl;
    private Dialog cancelDialog;
    private ConfirmDialog confirmationDialog;
    /**
     * Null until the first successful status fetch, then replaced by each later one.
     */
    private ActiveOrderResponse activeOrder;


    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * Sends a cancel request for the current order with the given reason. A success body closes
     * the screen through onBackPressed; otherwise the server error code is shown.
     */
    private void cancelOrder(String reason) {
        AppUtils.showProgressDialog(OrderTrackActivity.this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", userPrefs.getServerToken());
            jsonObject.put("user_id", userPrefs.getUserId());
            jsonObject.put("order_id", order.getId());
            // Every cancel request carries this fixed status value alongside the reason.
            jsonObject.put("order_status", 101);
            jsonObject.put("cancel_reason", reason);
        } catch (JSONException e) {
            Logger.logThrowable("ORDER_TRACK_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).cancelOrder(ApiClient
                .jsonObjectToRequestBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                // The progress dialog is dismissed only inside this branch, so any handling for
                // unsuccessful responses stays with apiManager.
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        onBackPressed();
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), OrderTrackActivity.this);
                    }
                }
            }
            // On network failure the error is logged and the spinner closed, with no message to
            // the user.
            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                Logger.logThrowable("ORDER_TRACK_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Maps the combined status to step icons and cancel availability, then sets the estimate text.
     * Earlier steps get the check-circle icon and the current step the checked icon, so a status
     * marks every step before it as done.
     */
    private void updateStatusViews(int status) {

        switch (status) {

            // Within this switch, status 1 is the only case where the accepted step is the current
            // one, and it makes the order cancellable.
            case 1:
                setOrderCancelable(true);
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
                break;
            case 3:
            case 5:
            case 9:
                // Of 3, 5 and 9 only 3 keeps cancellation on; 5 and 9 show the same icons but
                // disable it.
                setOrderCancelable(status == 3);
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
                break;
            case 7:
            case 11:
            case 13:
            case 15:
            case 109:
            case 111:
            case 112:
                // These statuses show the on-way step as current, with the same icons as 17, but
                // first turn cancellation off. Status 17 enters below without this call, so its
                // cancel state is whatever the caller set, which the fetch callback sets to off.
                setOrderCancelable(false);
                // falls through
            case 17:
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                onWayImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
                break;
            case 19:
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                onWayImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                doorstepImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
                break;
            case 21:
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                onWayImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                doorstepImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                break;
            // Status 25 leaves the icons untouched and opens the completion screen, asking for
            // both invoice and home; the estimate below is still set.
            case 25:
                openOrderComplete(true, true);
                break;
            // Statuses 103 and 104 close this screen, and the estimate text is still written
            // before it goes.
            case 103:
            case 104:
                onBackPressed();
                break;
        }
        // From 17 on, within this set, only delivery time is shown; any other status, including
        // unknown ones, adds the total time. For example, totalTime 20 and a delivery estimate of
        // 15 show 35 minutes before pickup and 15 after.
        switch (status) {
            case 19:
            case 21:
            case 25:
            case 17:
                estTimeText.setText(AppUtils.formatDurationHrMin(activeOrder.getEstimatedTimeForDeliveryInMin()));
                break;
            default:
                estTimeText.setText(AppUtils.formatDurationHrMin(activeOrder.getTotalTime() + activeOrder.getEstimatedTimeForDeliveryInMin()));
                break;
        }
    }

    /**
     * Fills step dates and proof-image links from the response's status history. Delivery entries
     * are read before order entries, and a later entry with the same status overwrites an earlier
     * one's texts.
     */
    private void applyStatusDetails(ActiveOrderResponse orderResponse) {
        List<Status> orderStatus = new ArrayList<>();
        orderStatus.addAll(orderResponse.getDeliveryStatusDetails());
        orderStatus.addAll(orderResponse.getOrderStatusDetails());
        for (Status status : orderStatus) {
            if (3 == status.getStatus()) {
                // setDateViews only reveals the two texts when the date parses, so a bad date
                // leaves them as the layout had them.
                setDateViews(acceptedDateText, acceptedTimeText, status.getDate());
            } else if (7 == status.getStatus()) {
                setDateViews(readyDateText, readyTimeText, status.getDate());
            } else if (17 == status.getStatus()) {
                // An empty or missing image URL leaves the link text as it was and keeps any URL
                // stored by an earlier fetch.
                if (!TextUtils.isEmpty(status.getImageUrl())) {
                    pickUpImageText.setVisibility(View.VISIBLE);
                    pickUpImageUrl=status.getImageUrl();
                }
            } else if (19 == status.getStatus()) {
                setDateViews(onTheWayDateText, onTheWayTimeText, status.getDate());
            } else if (21 == status.getStatus()) {
                setDateViews(receiveDateText, receiveTimeText, status.getDate());
                if (!TextUtils.isEmpty(status.getImageUrl())) {
                    deliveryImageText.setVisibility(View.VISIBLE);
                    deliveryImageUrl=status.getImageUrl();
                }
            } else if (25 == status.getStatus()) {
                // Status 25 writes the same receive texts as 21, so whichever of the two appears
                // later in the combined list is what is shown.
                setDateViews(receiveDateText, receiveTimeText, status.getDate());
            }
        }
    }

    /**
     * Fills order from the intent extras and titles the screen with its store name. With no
     * extras, order stays null and the title is unchanged.
     */
    private void readOrderFromIntent() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getParcelable("order") != null) {
                order = getIntent().getExtras().getParcelable("order");
            } else {
                // Without a parcelled order, the extras are expected to hold the push payload as
                // JSON under this key; only its order id and store name are kept.
                String data = getIntent().getExtras().getString("push_data1");
                PushDataResponse pushModel = new Gson().fromJson(data, PushDataResponse.class);
                order = new Order();
                order.setId(pushModel.getOrderId());
                order.setStoreName(pushModel.getStoreName());
            }
            setTitle(order.getStoreName());

        }
    }

    /**
     * Posts the order id with the user's token and id to get the current status. As in
     * cancelOrder, the progress dialog is dismissed only on a successful HTTP result or on
     * failure.
     */
    private void fetchActiveOrderStatus(String orderId) {
        AppUtils.showProgressDialog(OrderTrackActivity.this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", userPrefs.getServerToken());
            jsonObject.put("user_id", userPrefs.getUserId());
            jsonObject.put("order_id", orderId);
        } catch (JSONException e) {
            Logger.logThrowable("ORDER_TRACK_ACTIVITY", e);
        }

        ApiClient.getRetrofit().create(ApiInterface.class).getActiveOrderStatus(ApiClient
                .jsonObjectToRequestBody(jsonObject)).enqueue(new Callback<ActiveOrderResponse>() {
            @Override
            public void onResponse(Call<ActiveOrderResponse> call, Response<ActiveOrderResponse> response) {
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        Logger.log("ORDER_STATUS", ApiClient.toJson(response.body()));
                        activeOrder = response.body();
                        // Drives the confirm-update row right away and is kept for later reads.
                        orderChanged = activeOrder.isOrderChange();
                        confirmUpdateLayout.setVisibility(orderChanged?View.VISIBLE:View.GONE);
                        String orderNumber = getResources().getString(R.string.text_order_number) + " #" + activeOrder.getUniqueId();
                        orderNumberText.setText(orderNumber);
                        // the further advanced of delivery and order status
                        final int status = (activeOrder.getDeliveryStatus() < activeOrder.getOrderStatus()) ?
                                activeOrder.getOrderStatus() : activeOrder.getDeliveryStatus();
                        // Reset first so cancellation stays on only when updateStatusViews enables
                        // it for status 1 or 3; otherwise a status from an earlier fetch could
                        // leave it on. For example, delivery status 19 and order status 7 give 19,
                        // which keeps it off.
                        setOrderCancelable(false);
                        updateStatusViews(status);
                        // Runs after updateStatusViews, so for pickup orders the on-way step is
                        // hidden even though its icon was set.
                        updateConfirmationViews(activeOrder.isUserPickUpOrder(),activeOrder.isConfirmationCodeRequiredAtCompleteDelivery());
                        // Dates are applied last; they only add texts and image links and do not
                        // depend on the icons set above.
                        applyStatusDetails(activeOrder);

                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), OrderTrackActivity.this);
                    }
                }
            }
            @Override
            public void onFailure(Call<ActiveOrderResponse> call, Throwable t) {
                Logger.logThrowable("ORDER_TRACK_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Passes both the fetched response and the order id; the two flags tell the next screen where
     * to go onward.
     */
    private void openOrderComplete(boolean goToInvoice, boolean goToHome) {
        Intent intent = new Intent(OrderTrackActivity.this, OrderCompleteActivity.class);
        intent.putExtra("order", activeOrder);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("GO_TO_INVOICE", goToInvoice);
        intent.putExtra("GO_TO_HOME", goToHome);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The flag tells the prepared screen whether it was opened from the confirm-update button
     * (true) or from a tap on the prepared step (false).
     */
    private void openOrderPrepared(boolean confirmUpdate) {
        Intent intent = new Intent(OrderTrackActivity.this, OrderPreparedActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("is_order_change",confirmUpdate);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * type is sent as a string, and receiver_id identifies the chat partner.
     */
    private void openChat(int type, String title, String id) {
        Intent intent = new Intent(OrderTrackActivity.this, ChatActivity.class);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("type", String.valueOf(type));
        intent.putExtra("title", title);
        intent.putExtra("receiver_id", id);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the provider map with the fetched response under the order key.
     */
    private void openProviderTrack() {
        Intent intent = new Intent(this, ProviderTrackActivity.class);
        intent.putExtra("order", activeOrder);
        intent.putExtra("order_id", order);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * A screen opened without extras has no order, so back leads home instead of to the previous
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (order != null) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            openHome();
        }
    }

    /**
     * Must run before setClickListeners, which dereferences these fields. The accepted row gets
     * its click handler later, from setOrderCancelable.
     */
    protected void bindViews() {
        orderNumberText = findViewById(R.id.tvOrderNumber);
        acceptedImage = findViewById(R.id.ivOrderAccepted);
        preparedImage = findViewById(R.id.ivOrderPrepared);
        onWayImage = findViewById(R.id.ivOrderOnWay);
        doorstepImage = findViewById(R.id.ivOrderOnDoorstep);
        preparedLayout = findViewById(R.id.llOrderPrepared);
        onWayLayout = findViewById(R.id.llOrderOnWay);
        estTimeText = findViewById(R.id.tvEstTime);
        acceptedLayout = findViewById(R.id.llOrderAccepted);
        cancelText = findViewById(R.id.tvOrderCancel);
        acceptedDateText = findViewById(R.id.tvOrderAcceptedDate);
        acceptedTimeText = findViewById(R.id.tvOrderAcceptedTime);
        readyDateText = findViewById(R.id.tvOrderReadyDate);
        readyTimeText = findViewById(R.id.tvOrderReadyTime);
        onTheWayDateText = findViewById(R.id.tvOrderOnTheWayDate);
        onTheWayTimeText = findViewById(R.id.tvOrderOnTheWayTime);
        pickUpImageText = findViewById(R.id.tvPickUpImage);
        deliveryImageText= findViewById(R.id.tvDeliveryImage);
        receiveDateText = findViewById(R.id.tvOrderReceiveDate);
        receiveTimeText = findViewById(R.id.tvOrderReceiveTime);
        confirmUpdateLayout= findViewById(R.id.llConfirmUpdate);
        confirmButton = findViewById(R.id.btnConfirm);
    }

    /**
     * Shared handler for this screen's rows, buttons and toolbar icon.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llOrderAccepted:
                // This row only has a listener after a fetch has enabled cancellation, so
                // activeOrder is set here. A positive charge makes the dialog show the charge and
                // its warning.
                if (activeOrder.getOrderCancellationCharge()>0) {
                    showCancelDialog(true);
                } else {
                    showCancelDialog(false);
                }
                break;
            case R.id.llOrderPrepared:
                openOrderPrepared(false);
                break;
            case R.id.ivToolbarRightIcon3:
                showChatMenu(view);
                break;
            case R.id.llOrderOnWay:
                // The provider map opens only from status 17 on, the same set the estimate uses
                // for delivery-only time. Before a status has been fetched the tap does nothing.
                if (activeOrder == null) break;
                // The same maximum of delivery and order status that the fetch callback uses.
                final int status = (activeOrder.getDeliveryStatus() < activeOrder.getOrderStatus()) ?
                        activeOrder.getOrderStatus() : activeOrder.getDeliveryStatus();
                if (status == 17 ||
                        status == 19 ||
                        status == 21 ||
                        status == 25) {
                    openProviderTrack();
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_order_not_pickup_at),this);
                }
                break;
            // updateConfirmationViews shows this link only when the fetched order needs a code at
            // delivery.
            case R.id.tvGetCode:
                showConfirmationCodeDialog();
                break;
            case R.id.btnConfirm:
                openOrderPrepared(true);
                break;
            case R.id.tvPickUpImage:
                showFullScreenImage(pickUpImageUrl);
                break;
            case R.id.tvDeliveryImage:
                showFullScreenImage(deliveryImageUrl);
                break;
        }
    }

    /**
     * The order of calls matters: views are bound before listeners are set, and the order is read
     * from the intent before onResume fetches with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_track);
        setupToolbar();
        bindViews();
        setClickListeners();
        readOrderFromIntent();
        setRightIcon3(R.drawable.ic_chat,this); 
    }

    /**
     * Fetching on every resume refreshes the steps after returning from chat, the prepared screen
     * or the map.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setOrderStatusListener(this);
        // No order or an empty id skips the fetch, leaving the screen with its layout defaults.
        if (order != null && !TextUtils.isEmpty(order.getId())) {
            fetchActiveOrderStatus(order.getId());
        }
    }

    /**
     * Clearing the listener here stops status pushes from triggering fetches once the screen is
     * stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setOrderStatusListener(null);
    }

    /**
     * Called for pushed status changes while registered, with the same guard as onResume.
     */
    @Override
    public void onOrderStatusChanged() {
        if (order != null && !TextUtils.isEmpty(order.getId())) {
            fetchActiveOrderStatus(order.getId());
        }
    }

    /**
     * Admin and deliveryman entries always appear, and the store entry only when deliveryType is
     * 1. The item ids are matched in onChatMenuItemSelected.
     */
    private void showChatMenu(View anchor) {
        // The menu needs the fetched status; before it has arrived the icon does nothing.
        if (activeOrder == null) return;
        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), anchor);
        popupMenu.getMenu().add(0, 1, 1, R.string.text_chat_with_admin);
        if (activeOrder.getDeliveryType()==1) {
            popupMenu.getMenu().add(0, 2, 2, R.string.text_chat_with_store);
        }
        popupMenu.getMenu().add(0, 3, 3, R.string.text_chat_with_deliveryman);
        popupMenu.setOnMenuItemClickListener(this::onChatMenuItemSelected);
        popupMenu.show();
    }

    /**
     * Ids 2, 1 and 3 open chat with the store, the admin and the deliveryman, using chat types 24,
     * 12 and 23. Returning true marks every item as handled.
     */
    private boolean onChatMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                openChat(24, order.getStoreName(), order.getStoreId());
                break;
            case 1:
                openChat(12, getResources().getString(R.string.text_admin), "000000000000000000000000");
                break;
            case 3:
                // Uses the fetched provider's name, so this chat is offered only from status 17
                // on, the same set as the map tap. Before that the user sees the not-picked-up
                // message.
                final int status = (activeOrder.getDeliveryStatus() < activeOrder.getOrderStatus()) ?
                        activeOrder.getOrderStatus() : activeOrder.getDeliveryStatus();
                if (status == 17 ||
                        status == 19 ||
                        status == 21 ||
                        status == 25) {
                    openChat(23, activeOrder.getProvider().getName(), activeOrder.getProviderId());
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_order_not_pickup_at),getApplicationContext());
                }
                break;
        }
        return true;
    }

    /**
     * Builds the cancel dialog with three reason choices; while one dialog is showing, another
     * call returns at once. The flag decides whether the charge and its warning are displayed.
     */
    private void showCancelDialog(boolean cancellationCharges) {
        if (cancelDialog != null && cancelDialog.isShowing()) return;
        // Each new dialog starts without a reason, so a reason sent earlier is not sent again.
        cancelReason = "";
        cancelDialog = new Dialog(OrderTrackActivity.this);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancel_order);
        TextView chargeText = cancelDialog.findViewById(R.id.tvCharge);
        TextView cancelMessage = cancelDialog.findViewById(R.id.tvCancelMessage);
        final RadioButton reasonOneRadio = cancelDialog.findViewById(R.id.rbReasonOne);
        final RadioButton reasonTwoRadio = cancelDialog.findViewById(R.id.rbReasonTwo);
        final RadioButton reasonOthersRadio = cancelDialog.findViewById(R.id.rbReasonOthers);
        RadioGroup radioGroup = cancelDialog.findViewById(R.id.radioGroup);
        final CustomFontEditTextView othersReasonText = cancelDialog.findViewById(R.id.etOthersReason);
        // The first two choices store their label text as the reason right away. Others only
        // reveals the text box, and its text is read on confirm.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbReasonOne:
                        othersReasonText.setVisibility(View.GONE);
                        cancelReason = reasonOneRadio.getText().toString();
                        break;
                    case R.id.rbReasonTwo:
                        othersReasonText.setVisibility(View.GONE);
                        cancelReason = reasonTwoRadio.getText().toString();
                        break;
                    case R.id.rbReasonOthers:
                        othersReasonText.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        cancelDialog.findViewById(R.id.btnDialogAlertRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With Others checked, the typed text replaces any reason picked earlier, so a
                // blank box fails the check even if reason one was chosen before.
                if (reasonOthersRadio.isChecked()) {
                    cancelReason = othersReasonText.getText().toString();
                }
                if (!TextUtils.isEmpty(cancelReason)) {
                    cancelOrder(cancelReason);
                    cancelDialog.dismiss();
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_give_valid_reason), OrderTrackActivity.this);
                }
            }
        });
        // Closing without sending discards whatever reason was selected.
        cancelDialog.findViewById(R.id.btnDialogAlertLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
                cancelReason = "";
            }
        });
        cancelDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Not cancellable, so only the two buttons close the dialog.
        cancelDialog.setCancelable(false);
        cancelDialog.show();
        if (cancellationCharges) {
            // The currency string is followed directly by the charge, with no space.
            chargeText.setText(activeOrder.getCurrency()+activeOrder.getOrderCancellationCharge());
            chargeText.setVisibility(View.VISIBLE);
            cancelMessage.setVisibility(View.VISIBLE);
        } else {
            cancelMessage.setVisibility(View.GONE);
            chargeText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the fetched confirmation code with Cancel and Share buttons; a second tap while the
     * dialog is showing does nothing.
     */
    private void showConfirmationCodeDialog() {

        if(confirmationDialog!=null && confirmationDialog.isShowing())return;
        confirmationDialog=new ConfirmDialog(OrderTrackActivity.this,
                getResources().getString(R.string.text_confirmation_code),activeOrder.getConfirmationCode(), getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_share)) {
            @Override
            public void onClickLeftButton() {
                confirmationDialog.dismiss();
            }
            @Override
            public void onClickRightButton() {
                confirmationDialog.dismiss();
                // The dialog is closed before the share chooser opens.
                shareConfirmationCode();
            }
        };
        confirmationDialog.show();
    }

    /**
     * The accepted row is left out here because setOrderCancelable attaches and removes its
     * listener.
     */
    protected void setClickListeners() {
        findViewById(R.id.tvGetCode).setOnClickListener(this);
        onWayLayout.setOnClickListener(this);
        preparedLayout.setOnClickListener(this);
        pickUpImageText.setOnClickListener(this);
        deliveryImageText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rightIcon3.setOnClickListener(this);
    }

    /**
     * Parses a server date with apiManager's API format. It writes the date as month and day in US
     * locale, for example "Mar 05", and the time with apiManager's time format. The texts become
     * visible only when parsing succeeds; a ParseException is logged and changes nothing.
     */
    private void setDateViews(CustomFontTextView dateText, CustomFontTextView timeText, String date) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.US);
            Date serverDate = apiManager.apiDateFormat.parse(date);
            dateText.setText(dateFormat.format(serverDate));
            timeText.setText(apiManager.timeFormat.format(serverDate));
            dateText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            Logger.logException(OrderTrackActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Shares the message text, a space and the code as plain text through the system chooser.
     */
    private void shareConfirmationCode() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.msg_delivery_confirm_code_is)+" "+activeOrder.getConfirmationCode());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.msg_share_confirmation_code)));
    }

    /**
     * Shows the get-code link only when the order needs a code at delivery, and hides the on-way
     * step for pickup orders.
     */
    private void updateConfirmationViews(boolean isPickUpOrder,boolean isConfirmationCodeRequired) {
        if(isConfirmationCodeRequired){
            findViewById(R.id.tvGetCode).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.tvGetCode).setVisibility(View.GONE);
        }
        if(isPickUpOrder){
            onWayLayout.setVisibility(View.GONE);
        }else {
            onWayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancelling is gated by the listener itself: once it is removed, taps on the accepted row do
     * nothing, and the cancel label is hidden to match.
     */
    private void setOrderCancelable(boolean enable) {
        if (enable) {
            acceptedLayout.setOnClickListener(this);
            cancelText.setVisibility(View.VISIBLE);
        } else {
            acceptedLayout.setOnClickListener(null);
            cancelText.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a full-screen dialog with the image at the given relative path, joined to a fixed base
     * address. The placeholder shows while loading and again if loading fails, and the close text
     * dismisses the dialog.
     */
    public void showFullScreenImage(String url) {

        final Dialog imageDialog = new Dialog(OrderTrackActivity.this);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(R.layout.item_image_full_screen);
        ImageView itemImage=imageDialog.findViewById(R.id.itemImage);
        TextView deleteText=imageDialog.findViewById(R.id.ivDelete);
        GlideHelper.with(this).load("https://api.store.example/"+url).centerCrop()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder,null))
                .error(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder,null)).into(itemImage);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });
        // Width and height are set to fill the screen before show, so the image dialog opens
        // full-screen.
        WindowManager.LayoutParams lp = imageDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        imageDialog.getWindow().setAttributes(lp);
        imageDialog.show();
    }


}
