/*
 * Shows one order's progress as four steps (accepted, prepared, on the way, at the doorstep),
 * using status data fetched from the server. onCreate binds the views and reads the order from the
 * intent, either as a parcel or from a push payload. onResume, and each status-change callback
 * from BaseActivity, refetch the status while the activity is the registered listener, which is
 * from onResume until onStop. Each successful response is kept in activeOrderResponse and sets the
 * icons, the estimate, the code buttons, the cancel entry and the step timestamps. Click handlers
 * later read that stored response to show codes, open tracking or cancel.
 */
package com.veldedor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.daba.users.R;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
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
 * This class is used show Order Delivery Status where order status is accepted,
 * In Preparation, In Way and Order Delivered
 */

public class CourierTrackActivity extends BaseActivity implements BaseActivity.OrderStatusListener {

    /* Declaration of variables */
    private ImageView acceptedImage, preparedImage, onWayImage, doorstepImage;
    private LinearLayout preparedLayout, onWayLayout,
            acceptedLayout;
    /**
     * Set only by readOrderFromIntent. It stays null when the activity starts without extras, and
     * then back goes home and no status is ever fetched.
     */
    public Order order;
    private CustomFontTextView orderNumberView, estTimeView, cancelView;
    private CustomFontTextView acceptedDateView, acceptedTimeView, readyDateView, readyTimeView, onTheWayDateView, onTheWayTimeView, receiveDateView,
            receiveTimeView;
    private CustomFontTextView pickupCodeView,pickupImageView,deliveryImageView;
    /**
     * Last response whose isSuccess was true. It is null until the first such fetch and is
     * replaced on each later one. The click handlers, dialogs and updateStatusIcons all read from
     * it.
     */
    private ActiveOrderResponse activeOrderResponse;
    /**
     * cancelReason holds the reason chosen in the cancel dialog. The image paths come from status
     * history and are set only when a step carries an image, so they keep their last value across
     * refreshes.
     */
    private String cancelReason,pickupImageUrl,deliveryImageUrl;
    /**
     * Kept so showCancelDialog can refuse to open a second dialog while one is showing, and so the
     * dialog's own buttons can dismiss it.
     */
    private Dialog cancelDialog;
    /**
     * Kept only to stop a second confirmation dialog opening while one is already showing.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Must run after bindViews, because it uses the bound fields. acceptedLayout is not wired
     * here: setCancelButtonVisible attaches or removes its listener, depending on the fetched
     * status.
     */
    protected void setClickListeners() {
        findViewById(R.id.tvGetCode).setOnClickListener(this);
        onWayLayout.setOnClickListener(this);
        preparedLayout.setOnClickListener(this);
        pickupCodeView.setOnClickListener(this);
        pickupImageView.setOnClickListener(this);
        deliveryImageView.setOnClickListener(this);
    }

    @Override
    public void onOrderStatusChanged() {
        // order is assigned only in readOrderFromIntent, so with no intent extras it stays null
        // here and in onResume, and nothing is fetched.
        if (order != null && !TextUtils.isEmpty(order.getId())) {
            fetchOrderStatus(order.getId());
        }
    }

    @Override
    public void onBackPressed() {
        // With an order, the normal back runs with a reverse slide. Without one, as when no extras
        // arrived, openHome is used instead.
        if (order != null) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else
            openHome();
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * Looks up each view once. onCreate calls this before setClickListeners and before any fetch,
     * because all later code assumes these fields are non-null.
     */
    protected void bindViews() {
        //order status TextView
        orderNumberView = findViewById(R.id.tvOrderNumber);
        //order status ImageViews
        acceptedImage = findViewById(R.id.ivOrderAccepted);
        preparedImage = findViewById(R.id.ivOrderPrepared);
        onWayImage = findViewById(R.id.ivOrderOnWay);
        doorstepImage = findViewById(R.id.ivOrderOnDoorstep);
        //order status LinearLayout
        preparedLayout = findViewById(R.id.llOrderPrepared);
        onWayLayout = findViewById(R.id.llOrderOnWay);
        //estimatedTime View
        estTimeView = findViewById(R.id.tvEstTime);
        //accepted,Cancel TextView
        acceptedLayout = findViewById(R.id.llOrderAccepted);
        cancelView = findViewById(R.id.tvOrderCancel);
        //sub TextView of Order stages
        acceptedDateView = findViewById(R.id.tvOrderAcceptedDate);
        acceptedTimeView = findViewById(R.id.tvOrderAcceptedTime);
        readyDateView = findViewById(R.id.tvOrderReadyDate);
        readyTimeView = findViewById(R.id.tvOrderReadyTime);
        onTheWayDateView = findViewById(R.id.tvOrderOnTheWayDate);
        onTheWayTimeView = findViewById(R.id.tvOrderOnTheWayTime);
        receiveDateView = findViewById(R.id.tvOrderReceiveDate);
        receiveTimeView = findViewById(R.id.tvOrderReceiveTime);
        pickupCodeView = findViewById(R.id.tvGetPickupCode);
        pickupImageView = findViewById(R.id.tvPickUpImage);
        deliveryImageView = findViewById(R.id.tvDeliveryImage);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetCode:{
                // The delivery confirmation code from the last response. The dialog shows it and
                // can share it.
                String code = activeOrderResponse.getConfirmationCode();
                showConfirmationCodeDialog(code);
            }
            break;

            case R.id.tvGetPickupCode:{
                // The pickup code uses the same dialog, so sharing sends this code under the same
                // share message.
                String code = activeOrderResponse.getConfirmationCodeForPickUpDelivery();
                showConfirmationCodeDialog(code);
            }
            break;

            case R.id.llOrderPrepared: {
                // Passes the Order from the intent, not the fetched response.
                openOrderPrepared();
            }
            break;
            case R.id.llOrderOnWay: {
                // The tracking screen opens only for statuses 19, 21 and 25, the same codes that
                // mark the on-way step finished in updateStatusIcons. Any other status, including
                // the in-progress 17, only shows a toast. Before a status has been fetched the tap
                // does nothing.
                if (activeOrderResponse == null) break;
                int deliveryStatus = activeOrderResponse.getDeliveryStatus();
                switch (deliveryStatus){
                    default:{
                        AppUtils.showToast(getResources().getString(R.string.msg_order_not_transit_at), this);
                    }
                    break;
                    case 19:
                    case 21:
                    case 25:{
                        openProviderTrack();
                    }
                    break;


                }
                break;
            }
            case R.id.tvPickUpImage:{
                showFullScreenImage(pickupImageUrl);
            }
            break;

            case R.id.tvDeliveryImage:{
                showFullScreenImage(deliveryImageUrl);
            }
            break;

            case R.id.llOrderAccepted: {
                // This case is reachable only after setCancelButtonVisible(true) attaches the
                // listener, which happens in updateStatusIcons after activeOrderResponse is set,
                // so the response is present. A charge above zero makes the dialog show the amount
                // and the charge message.
                showCancelDialog(activeOrderResponse.getOrderCancellationCharge() > 0);
            }
            break;
        }
    }
    /**
     * Opens a titleless dialog that fills the window and loads the image from a path appended to a
     * fixed base address. The placeholder shows while the image loads, and the close text
     * dismisses the dialog.
     */
    public void showFullScreenImage(String url) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_image_full_screen);
        ImageView imageView = dialog.findViewById(R.id.itemImage);
        TextView deleteText = dialog.findViewById(R.id.ivDelete);


        GlideHelper.with(this).load("https://api.orders.example/" + url).dontAnimate()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null))
                .fallback(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null))
                .into(imageView);

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The window size is set after setContentView and written back with setAttributes.
        // Changing the attributes object alone would not resize the dialog.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();

    }

    //set Delivery status icons according to status
    //check_circle_drawable marks a finished step, checked_drawable the current one
    private void updateStatusIcons(int currentDeliveryStatus) {
        // Statuses 9, 109, 111 and 112 make accepted current with prepared unchecked. 11 and 13
        // finish accepted and make prepared current; 15 shows the same icons but without cancel.
        // 17 makes on-way current, 19 makes the doorstep current, and 21 and 25 finish all steps.
        // Any icon a case does not set keeps its earlier drawable, and an unlisted status changes
        // no icon.
        switch (currentDeliveryStatus) {
            case 9:
            case 109:
            case 111:
            case 112: {
                // Cancel is offered only for these first-step statuses and for 11 and 13. The
                // fetch hides it just before this call, so every other status leaves it hidden.
                setCancelButtonVisible(true);
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.unchecked_drawable, null));
            }
            break;
            case 11:
            case 13:{
                setCancelButtonVisible(true);
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
            }
            break;
            case 15:{
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
            }
            break;
            case 17:{
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                onWayImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
            }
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
            case 25:{
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                onWayImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                doorstepImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                // Runs on every fetch that returns 25, including fetches from onResume, and each
                // time starts the completion screen with both flags true.
                openOrderComplete(true, true);
            }
            break;

        }

        // With a total time of 20 and a delivery estimate of 15, status 11 shows the formatted 35
        // minutes, while status 19 shows only 15. Any status not listed here, such as 9 or 15,
        // uses the sum.
        if (currentDeliveryStatus == 17 || currentDeliveryStatus == 19
                || currentDeliveryStatus == 21 ||
                currentDeliveryStatus == 25
                 ) {
            //from status 17 on only the delivery time is counted
            estTimeView.setText(AppUtils.formatDurationHrMin(activeOrderResponse.getEstimatedTimeForDeliveryInMin()));
        } else
            estTimeView.setText(AppUtils.formatDurationHrMin(activeOrderResponse.getTotalTime() + activeOrderResponse.getEstimatedTimeForDeliveryInMin()));

    }

    //show individual status timestamp with icon
    private void showStatusHistory(ActiveOrderResponse activeOrderResponse) {
        // Delivery and order history are merged and scanned alike, so a code found in either list
        // fills its row. When a code appears more than once, the later entry wins, so order
        // details overwrite delivery details.
        List<Status> list = new ArrayList<>();
        list.addAll(activeOrderResponse.getDeliveryStatusDetails());

        list.addAll(activeOrderResponse.getOrderStatusDetails());



        int currentDeliveryStatus = activeOrderResponse.getDeliveryStatus();

        // For the first-step statuses only the accepted row is blanked. Other rows keep whatever
        // an earlier refresh set.
        switch (currentDeliveryStatus) {
            case 9:
            case 109:
            case 111:
            case 112:
            {
                acceptedDateView.setText("");
                acceptedTimeView.setText("");
            }
            break;
            default: {

                for (Status status : list) {
                    // Codes 21 and 25 both fill the receive row. Only 21 can also reveal the
                    // delivery image button, and only when that entry has a non-empty image path.
                    if (21 == status.getStatus()) {
                        showDateTime(receiveDateView, receiveTimeView, status.getDate());
                        if(!TextUtils.isEmpty(status.getImageUrl())){
                            deliveryImageView.setVisibility(View.VISIBLE);
                            deliveryImageUrl = status.getImageUrl();
                        }
                    } else if (25 ==  status.getStatus()) {
                        showDateTime(receiveDateView, receiveTimeView, status.getDate());
                    } else if (11 == status.getStatus()) {
                        showDateTime(acceptedDateView, acceptedTimeView, status.getDate());
                    } else if (19 == status.getStatus()) {
                        showDateTime(onTheWayDateView, onTheWayTimeView, status.getDate());
                    } else if (17 == status.getStatus()) {// this ready status
                        showDateTime(readyDateView, readyTimeView, status.getDate());
                        if(!TextUtils.isEmpty(status.getImageUrl())){
                            pickupImageView.setVisibility(View.VISIBLE);
                            pickupImageUrl = status.getImageUrl();
                        }
                    }
                }


            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before listeners are attached, and the order is read
        // last. No fetch happens here, because onResume follows and does it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courier_track);
        setupToolbar();
        setTitle(getString(R.string.text_courier_track));
        bindViews();
        setClickListeners();
        readOrderFromIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and cleared in onStop, so status-change callbacks only trigger fetches
        // between onResume and onStop.
        setOrderStatusListener(this);
        if (order != null && !TextUtils.isEmpty(order.getId())) {
            fetchOrderStatus(order.getId());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        setOrderStatusListener(null);
    }

    //read order from intent extras, or build it from push data
    private void readOrderFromIntent() {
        // With no extras, order stays null, and the fetch, cancel and completion paths never run.
        if (getIntent().getExtras() != null) {
            // A parcelled order takes precedence. The push_data1 JSON is parsed only when no
            // parcel is present.
            if (getIntent().getExtras().getParcelable("order") != null) {
                order = getIntent().getExtras().getParcelable("order");

            } else {
                String data = getIntent().getExtras().getString("push_data1");
                PushDataResponse pushData = new Gson().fromJson(data, PushDataResponse.class);
                // Only the id and store name are copied from the push payload. Other Order fields
                // keep their defaults, and that object is what openOrderPrepared passes on.
                order = new Order();
                order.setId(pushData.getOrderId());
                order.setStoreName(pushData.getStoreName());
            }
        }
    }

    //get status of order
    private void fetchOrderStatus(String orderId) {
        AppUtils.showProgressDialog(this, false);
        // The request carries the session token, user id and order id. A JSONException is only
        // logged, and the request is still sent with the keys added so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", userPrefs.getServerToken());
            jsonObject.put("user_id", userPrefs.getUserId());
            jsonObject.put("order_id", orderId);
        } catch (JSONException e) {
            Logger.logThrowable("ORDER_TRACK_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getActiveOrderStatus(ApiClient.jsonObjectToRequestBody(jsonObject)).enqueue(new Callback<ActiveOrderResponse>() {
            @Override
            public void onResponse(Call<ActiveOrderResponse> call, Response<ActiveOrderResponse> response) {
                // Everything here runs only when apiManager.isSuccessful passes. On any other
                // outcome the progress dialog is not dismissed in this callback.
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    // A body that arrives successfully can still have isSuccess false. Then the
                    // error code is shown, and the stored response and views stay as they were.
                    if (response.body().isSuccess()) {
                        Logger.log("ORDER_STATUS", ApiClient.toJson(response.body()));
                        // Stored before any view update, because updateStatusIcons and the later
                        // click handlers read this field rather than a parameter.
                        activeOrderResponse = response.body();
                        // set Order Number
                        String orderNumber = getResources().getString(R.string.text_order_number) + " #" + activeOrderResponse.getUniqueId();
                        orderNumberView.setText(orderNumber);
                        int currentDeliveryStatus = activeOrderResponse.getDeliveryStatus();
                        // Cancel is hidden first so that updateStatusIcons turns it back on only
                        // for statuses that allow it. Otherwise a cancel entry from an earlier
                        // refresh would remain.
                        setCancelButtonVisible(false);
                        updateStatusIcons(currentDeliveryStatus);
                        updateVisibility(activeOrderResponse.isUserPickUpOrder(),
                                activeOrderResponse.isConfirmationCodeRequiredAtCompleteDelivery(),
                                activeOrderResponse.isConfirmationCodeRequiredAtPickupDelivery());
                        showStatusHistory(activeOrderResponse);
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), CourierTrackActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<ActiveOrderResponse> call, Throwable t) {
                Logger.logThrowable("ORDER_TRACK_ACTIVITY", t);


                // A network failure is only logged and the dialog closed. Nothing is shown to the
                // user, and the views keep the last response.
                AppUtils.dismissProgressDialog();
            }
        });


    }

    //open order complete dialogue if order is delivered
    private void openOrderComplete(boolean isShow, boolean isFinishOrderTrack) {
        // The only caller passes true for both flags, so the completion screen always gets the
        // invoice and home flags set.
        Intent intent = new Intent(this, OrderCompleteActivity.class);
        intent.putExtra("order", activeOrderResponse);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("GO_TO_INVOICE", isShow);
        intent.putExtra("GO_TO_HOME", isFinishOrderTrack);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    //open Order prepared screen
    private void openOrderPrepared() {

        Intent intent = new Intent(this, OrderPreparedActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //open Provider Track dialogue if order is in Transit stage
    private void openProviderTrack() {

        Intent intent = new Intent(this, ProviderTrackActivity.class);
        intent.putExtra("order", activeOrderResponse);
        // Under the key order_id this passes the Order object itself, next to the full response
        // under order.
        intent.putExtra("order_id", order);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    // dialog for cancelling any order
    private void showCancelDialog(boolean isShowCharge) {
        // A tap while the dialog is open does nothing, so the reason chosen there is not lost.
        if (cancelDialog != null && cancelDialog.isShowing())
            return;
        // Each new dialog starts without a reason, so a reason sent earlier is not sent again.
        cancelReason = "";
        cancelDialog = new Dialog(this);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancel_order);
        CustomFontTextView textViewCharge = cancelDialog.findViewById(R.id.tvCharge);
        CustomFontTextView tvCancelMessage = cancelDialog.findViewById(R.id.tvCancelMessage);
        final RadioButton radioButtonOne = cancelDialog.findViewById(R.id.rbReasonOne);
        final RadioButton radioButtonTwo = cancelDialog.findViewById(R.id.rbReasonTwo);
        final RadioButton radioButtonCustom = cancelDialog.findViewById(R.id.rbReasonOthers);
        RadioGroup radioGroup = cancelDialog.findViewById(R.id.radioGroup);
        final CustomFontEditTextView editTextOthersReason = cancelDialog.findViewById(R.id.etOthersReason);



        // Picking a preset copies its label into cancelReason. Picking Others only shows the text
        // field, and its text is read when the user confirms.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rbReasonOne:
                        editTextOthersReason.setVisibility(View.GONE);
                        cancelReason = radioButtonOne.getText().toString();
                        break;
                    case R.id.rbReasonTwo:
                        editTextOthersReason.setVisibility(View.GONE);
                        cancelReason = radioButtonTwo.getText().toString();
                        break;
                    case R.id.rbReasonOthers:
                        editTextOthersReason.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        cancelDialog.findViewById(R.id.btnDialogAlertRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With Others checked, the typed text replaces any preset chosen earlier. Empty
                // text then falls through to the toast.
                if (radioButtonCustom.isChecked()) {
                    cancelReason = editTextOthersReason.getText().toString();
                }

                // A blank reason keeps the dialog open with a toast. Otherwise the request is sent
                // first and the dialog is then closed.
                if (!TextUtils.isEmpty(cancelReason)) {
                    cancelOrder(cancelReason);
                    cancelDialog.dismiss();
                } else
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_give_valid_reason), CourierTrackActivity.this);
            }
        });
        cancelDialog.findViewById(R.id.btnDialogAlertLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
                // Cleared so that a later dialog does not start from this abandoned choice.
                cancelReason = "";
            }
        });
        WindowManager.LayoutParams layoutParams = cancelDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Not cancelable, so only the two buttons close it. The width is written into the
        // attributes object without a later setAttributes call.
        cancelDialog.setCancelable(false);
        cancelDialog.show();
        // The charge views are set after show. The text is the currency followed directly by the
        // charge, with no space between.
        if (isShowCharge) {
            textViewCharge.setText(activeOrderResponse.getCurrency() + activeOrderResponse.getOrderCancellationCharge());
            textViewCharge.setVisibility(View.VISIBLE);
            tvCancelMessage.setVisibility(View.VISIBLE);
        } else {
            tvCancelMessage.setVisibility(View.GONE);
            textViewCharge.setVisibility(View.GONE);
        }

    }

    //Show confirmation code dialogue
    private void showConfirmationCodeDialog(String code) {
        // A second tap while the dialog shows is ignored, so only one code dialog exists at a
        // time.
        if (confirmDialog != null && confirmDialog.isShowing())
            return;
        // The anonymous subclass supplies the button actions: left only dismisses, and right
        // dismisses and then opens the share chooser.
        confirmDialog = new ConfirmDialog(this, getResources().getString(R.string.text_confirmation_code),
                code, getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_share)) {
            @Override
            public void onClickLeftButton() {
                dismiss();
            }

            @Override
            public void onClickRightButton() {
                dismiss();
                // The share action sends the code the dialog shows, delivery or pickup.
                shareConfirmationCode(code);
            }
        };
        confirmDialog.show();
    }

    //Show status date and time
    private void showDateTime(CustomFontTextView date, CustomFontTextView time, String orderTime) {
        // Parses with apiManager's API date format, then shows the date as MMM dd in the US
        // locale, so March 5 reads Mar 05, and the time in apiManager's time format. The views
        // become visible only when parsing succeeds; on a ParseException they keep their state and
        // the error is only logged.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.US);
            Date convertedDate = apiManager.apiDateFormat.parse(orderTime);
            date.setText(dateFormat.format(convertedDate));

            time.setText(apiManager.timeFormat.format(convertedDate));

            date.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            Logger.logException(OrderTrackActivity.class.getSimpleName(), e);
        }
    }

    //Share confirmation code
    private void shareConfirmationCode(String code) {
        // Sends plain text made of the confirmation message, a space and the code, through a
        // system chooser, so the user picks the target app.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.msg_delivery_confirm_code_is) + " " + code);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.msg_share_confirmation_code)));
    }

    /**
     * Each flag sets its view to visible or gone on every refresh, so a change in the server
     * response also hides views shown earlier.
     */
    private void updateVisibility(boolean isUserPickUpOrder, boolean showDeliveryCode, boolean showPickupCode) {
        if (showDeliveryCode) {
            findViewById(R.id.tvGetCode).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tvGetCode).setVisibility(View.GONE);
        }
        if (showPickupCode) {
            pickupCodeView.setVisibility(View.VISIBLE);
        } else {
            pickupCodeView.setVisibility(View.GONE);
        }
        // Orders the user picks up have no on-way step to show.
        if (isUserPickUpOrder) {
            onWayLayout.setVisibility(View.GONE);
        } else {
            onWayLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Attaching the listener makes the whole accepted row the cancel trigger. Removing it means a
     * tap does nothing once the status no longer allows cancel.
     */
    private void setCancelButtonVisible(boolean isVisible) {
        if (isVisible) {
            acceptedLayout.setOnClickListener(this);
            cancelView.setVisibility(View.VISIBLE);

        } else {
            acceptedLayout.setOnClickListener(null);
            cancelView.setVisibility(View.GONE);
        }
    }

    //cancel order
    private void cancelOrder(String cancelReason) {
        // Reachable only from the cancel dialog, after a fetch, so order is set here. On success
        // the screen goes back through onBackPressed; a false isSuccess shows the error code, and
        // a network failure is only logged.
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", userPrefs.getServerToken());
            jsonObject.put("user_id", userPrefs.getUserId());
            jsonObject.put("order_id", order.getId());
            jsonObject.put("order_status", 101);
            jsonObject.put("cancel_reason", cancelReason);
        } catch (JSONException e) {
            Logger.logThrowable("ORDER_TRACK_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).cancelOrder(ApiClient.jsonObjectToRequestBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        onBackPressed();
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), CourierTrackActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                Logger.logThrowable("ORDER_TRACK_ACTIVITY", t);


                AppUtils.dismissProgressDialog();
            }
        });
    }
}
