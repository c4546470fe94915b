/*
 * Shows the details of one past order inside HistoryDetailActivity, reading everything from that
 * activity's orderDetailResponse. onCreate keeps the host activity and onCreateView looks up the
 * views. onActivityCreated wires the click listeners, then runs applyStatusDates, bindOrderDetails
 * and updateStatusIcons in that order; the first sets orderAccepted, which bindOrderDetails reads.
 * Rating clicks open OrderCompleteActivity with request code 44 or 45, and onActivityResult hides
 * the matching button and records the rating on the shared response. Image clicks open a
 * full-screen dialog for the pickup or delivery photo.
 */
package com.veldedor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.daba.users.R;
import com.veldedor.HistoryDetailActivity;
import com.veldedor.OrderCompleteActivity;
import com.veldedor.OrderTrackActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.OrderPayment;
import com.veldedor.models.datamodels.Status;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.datamodels.User;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every value shown comes from the host activity's orderDetailResponse, so that response must
 * already be loaded when the fragment reaches onActivityCreated.
 */
public class HistoryDetailFragment extends BaseFragment {

    private CustomFontTextViewTitle orderName, providerName, receiverName;
    /**
     * Cast in onCreate, so this fragment works only when hosted by HistoryDetailActivity; a
     * different host fails the cast with ClassCastException.
     */
    private HistoryDetailActivity activity;
    private CustomFontTextView totalPrice;
    private ImageView storeImage, providerImage;
    private CustomFontTextView estimatedTime, estimatedDistance, pickupAddress, destinationAddress, detailDate,
            providerRatingsButton, storeRatingsButton, firstTag, secondTag, thirdTag, pickUpImageView, deliveryImageView;
    /**
     * Becomes true only when applyStatusDates meets a status entry of 3; bindOrderDetails then
     * uses it to show or hide the status layout and the third tag for pickup-style orders.
     */
    private boolean orderAccepted;
    private CustomFontTextView orderAcceptedDate, orderReadyDate, orderOnWayDate, orderReceiveDate,
            orderAcceptedTime, orderReadyTime, orderOnWayTime, orderReceiveTime;
    private ImageView orderAcceptedIcon, orderPreparedIcon,orderOnWayIcon,doorstepIcon;
    private LinearLayout statusLayout, driverDetailLayout, deliveryTimeLayout, receiveByLayout;
    private TextView receivedByLabel;
    /**
     * Filled by applyStatusDates from entries 17 and 21 that carry a non-empty image URL, and
     * passed to showFullScreenImage when the matching view is tapped.
     */
    private String pickUpImageUrl, deliveryImageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HistoryDetailActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_history, container, false);
        totalPrice =  view.findViewById(R.id.tvHistoryOderTotal);
        orderName =  view.findViewById(R.id.tvHistoryOrderName);
        providerName =  view.findViewById(R.id.tvProviderName);
        pickupAddress =  view.findViewById(R.id.tvAddressOne);
        destinationAddress =  view.findViewById(R.id.tvAddressTwo);
        detailDate =  view.findViewById(R.id.tvDetailDate);
        storeImage =  view.findViewById(R.id.ivHistoryStoreImage);
        providerImage =  view.findViewById(R.id.ivProviderImage);
        estimatedDistance =  view.findViewById(R.id.tvEstDistance);
        estimatedTime =  view.findViewById(R.id.tvEstTime);
        storeRatingsButton =  view.findViewById(R.id.tvStoreRatings);
        providerRatingsButton =  view.findViewById(R.id.tvRatings);
        thirdTag =  view.findViewById(R.id.tag3);
        secondTag =  view.findViewById(R.id.tag2);
        firstTag =  view.findViewById(R.id.tag1);
        statusLayout = view.findViewById(R.id.llStatus);
        driverDetailLayout = view.findViewById(R.id.llDriverDetail);
        deliveryTimeLayout = view.findViewById(R.id.llDeliveryTime);
        receiverName = view.findViewById(R.id.tvOrderReceiverName);
        receiveByLayout = view.findViewById(R.id.llOrderReceiveBy);
        receivedByLabel = view.findViewById(R.id.tvReceivedBy);
        //order status
        orderAcceptedIcon = view.findViewById(R.id.ivOrderAccepted);
        orderPreparedIcon = view.findViewById(R.id.ivOrderPrepared);
        orderOnWayIcon = view.findViewById(R.id.ivOrderOnWay);
        doorstepIcon = view.findViewById(R.id.ivOrderOnDoorstep);
        estimatedTime = view.findViewById(R.id.tvEstTime);
        orderAcceptedDate = view.findViewById(R.id.tvOrderAcceptedDate);
        orderAcceptedTime = view.findViewById(R.id.tvOrderAcceptedTime);
        orderReadyDate = view.findViewById(R.id.tvOrderReadyDate);
        orderReadyTime = view.findViewById(R.id.tvOrderReadyTime);
        orderOnWayDate = view.findViewById(R.id.tvOrderOnTheWayDate);
        orderOnWayTime = view.findViewById(R.id.tvOrderOnTheWayTime);
        pickUpImageView = view.findViewById(R.id.tvPickUpImage);
        deliveryImageView = view.findViewById(R.id.tvDeliveryImage);
        orderReceiveDate = view.findViewById(R.id.tvOrderReceiveDate);
        orderReceiveTime = view.findViewById(R.id.tvOrderReceiveTime);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The date label is forced visible here, before bindOrderDetails sets its text, so it
        // stays visible even if date parsing fails there.
        detailDate.setVisibility(View.VISIBLE);
        AppUtils.setRoundRectBackground(activity, firstTag);
        AppUtils.setRoundRectBackground(activity, secondTag);
        AppUtils.setRoundRectBackground(activity, thirdTag);
        providerRatingsButton.setOnClickListener(this);
        storeRatingsButton.setOnClickListener(this);
        pickUpImageView.setOnClickListener(this);
        deliveryImageView.setOnClickListener(this);
        // applyStatusDates must run before bindOrderDetails, because it sets orderAccepted, which
        // bindOrderDetails reads; in the other order, pickup-style orders would always hide the
        // status rows.
        applyStatusDates(activity.orderDetailResponse.getOrderDetail().getStatusTime(),
                activity.orderDetailResponse.getStatusTime());
        bindOrderDetails(activity.orderDetailResponse.getCurrency());
        updateStatusIcons(activity.orderDetailResponse.getOrderDetail().getOrderStatus());

    }


    // Marks the steps already passed as done and the reached step as current
    private void updateStatusIcons(int status) {
        switch (status) {
            case 1:
                orderAcceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
                break;
            case 3:
            case 5:
                orderAcceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                orderPreparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
                break;

            case 7:
            case 11:
            case 13:
            case 15:
            case 17:
            case 109:
            case 111:
            case 112:
                orderAcceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                orderPreparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                orderOnWayIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
                break;

            case 19:
                orderAcceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                orderPreparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                orderOnWayIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                doorstepIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checked_drawable, null));
                break;

            case 21:
            case 25:
                orderAcceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                orderPreparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                orderOnWayIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));
                doorstepIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_drawable, null));

        }
    }

    /**
     * Both lists are merged and walked in order, order-detail entries first. Since setText
     * replaces earlier text, a later entry with the same code overwrites an earlier one: for
     * example, a 25 after a 21 leaves the 25 time in the receive row. ArrayList.addAll throws
     * NullPointerException on a null list, so both arguments must be non-null. Codes not listed
     * below are skipped.
     */
    private void applyStatusDates(ArrayList<Status> orderDetailStatuses, ArrayList<Status> responseStatuses) {
        List<Status> statusList = new ArrayList<>();
        statusList.addAll(orderDetailStatuses);
        statusList.addAll(responseStatuses);
        for (Status status : statusList) {
            if (3 == status.getStatus()) {
                orderAccepted = true;
                setDateViews(orderAcceptedDate, orderAcceptedTime, status.getDate());
            } else if (7 == status.getStatus()) {
                setDateViews(orderReadyDate, orderReadyTime, status.getDate());
            } else if (19 == status.getStatus()) {
                setDateViews(orderOnWayDate, orderOnWayTime, status.getDate());
            } else if (21 == status.getStatus()) {
                setDateViews(orderReceiveDate, orderReceiveTime, status.getDate());
                // The delivery photo link is kept only when non-empty; otherwise the view keeps
                // its inflated visibility and deliveryImageUrl stays unset.
                if (!TextUtils.isEmpty(status.getImageUrl())) {
                    deliveryImageView.setVisibility(View.VISIBLE);
                    deliveryImageUrl = status.getImageUrl();
                }
            } else if (25 == status.getStatus()) {
                setDateViews(orderReceiveDate, orderReceiveTime, status.getDate());
            } else if (11 == status.getStatus()
                    && 2 == activity.orderDetailResponse.getOrderDetail().getDeliveryType()) {
                setDateViews(orderAcceptedDate, orderAcceptedTime,status.getDate());
                setDateViews(orderReadyDate, orderReadyTime, status.getDate());
            } else if (17 == status.getStatus()) {
                // Code 17 sets no date row; it only supplies the pickup photo when its link is
                // non-empty.
                if (!TextUtils.isEmpty(status.getImageUrl())) {
                    pickUpImageView.setVisibility(View.VISIBLE);
                    pickUpImageUrl = status.getImageUrl();
                }
            }
        }
    }


    /**
     * Calendar.add carries across month and year borders, so on the first day of a month this
     * yields the last day of the previous month. Both this and the today check go through
     * dateFormat, so the comparisons in bindOrderDetails are plain string equality on the same
     * pattern.
     */
    private String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return activity.apiManager.dateFormat.format(calendar.getTime());
    }

    /**
     * isOrderComplete is sent as GO_TO_INVOICE, and the order id is read from the shared response
     * rather than passed in. requestCode comes back in onActivityResult, which uses 44 and 45 to
     * tell a store rating from a provider rating. isScheduleOrder is not read here.
     */
    private void openOrderComplete(OrderPayment orderPayment, String paymentId, User user, Store store, boolean isOrderComplete, boolean isScheduleOrder, int requestCode) {
        Intent orderCompleteIntent = new Intent(activity, OrderCompleteActivity.class);
        orderCompleteIntent.putExtra("order", orderPayment);
        orderCompleteIntent.putExtra("payment_id", paymentId);
        orderCompleteIntent.putExtra("PROVIDER_DETAIL", user);
        orderCompleteIntent.putExtra("STORE_DETAIL", store);
        orderCompleteIntent.putExtra("GO_TO_INVOICE", isOrderComplete);
        orderCompleteIntent.putExtra("order_id", activity.orderDetailResponse.getOrderDetail().getId());
        orderCompleteIntent.putExtra("GO_TO_HOME", false);

        startActivityForResult(orderCompleteIntent, requestCode);
        // The slide animation is applied right after the start call so the new screen slides in
        // from the right.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View view) {
        // The rating cases open the completion screen, passing
        // the store or the provider and null for the other.
        switch (view.getId()) {
            case R.id.tvStoreRatings:
                openOrderComplete(activity.orderDetailResponse.getOrderPaymentDetail(),
                        activity.orderDetailResponse.getPayment(), null,
                        activity.orderDetailResponse.getStore(), false, false, 44);
                break;
            case R.id.tvRatings:
                openOrderComplete(activity.orderDetailResponse.getOrderPaymentDetail(),
                        activity.orderDetailResponse.getPayment(),
                        activity.orderDetailResponse.getUser(), null,
                        false, false, 45);
                break;
            case R.id.tvPickUpImage:
                // The image views are made visible only by applyStatusDates, at the same moment it
                // stores the URL, so a visible image view normally has its URL set.
                showFullScreenImage(pickUpImageUrl);
                break;
            case R.id.tvDeliveryImage:
                showFullScreenImage(deliveryImageUrl);
                break;
        }
    }

    /**
     * Fills the price, addresses, date, names, images, time, distance, visibility rules and rating
     * buttons. It takes the first pickup and destination address, so both lists need at least one
     * entry; an empty list throws IndexOutOfBoundsException.
     */
    private void bindOrderDetails(String currency) {
        // Currency and amount are joined with no separator, so the symbol sits directly before the
        // number that decimalFormat produces.
        totalPrice.setText(String.format("%s%s", currency, activity.apiManager.decimalFormat.format(activity.orderDetailResponse.getOrderDetail().getTotalOrderPrice())));
        pickupAddress.setText(activity.orderDetailResponse.getCartDetail().getPickupAddresses().get(0).getAddress());
        destinationAddress.setText(activity.orderDetailResponse.getCartDetail().getDestinationAddresses().get(0).getAddress());
        try {
            // The creation time is parsed with the API pattern, then reformatted with dateFormat
            // and compared with today and yesterday formatted the same way. Any other day shows
            // the ordinal of its day number followed by the month. If parsing fails, the exception
            // is logged and detailDate keeps its previous text.
            Date date = activity.apiManager.apiDateFormat.parse(activity.orderDetailResponse.getOrderDetail().getCreatedAt());
            String dateString = activity.apiManager.dateFormat.format(date);
            if (dateString.equals(activity.apiManager.dateFormat.format(new Date()))) {
                detailDate.setText(getString(R.string.text_today));
            } else if (dateString.equals(getYesterdayDate())) {
                detailDate.setText(getString(R.string.text_yesterday));
            } else {
                // dayFormat output is turned into an int with Integer.valueOf, so that pattern
                // must yield digits only; for example, "07" becomes 7 before it goes to
                // getOrdinal.
                detailDate.setText(String.format("%s %s", AppUtils.getOrdinal(Integer.valueOf(activity.apiManager.dayFormat.format(date))), activity.apiManager.monthFormat.format(date)));
            }
        } catch (ParseException e) {
            Logger.logException(HistoryDetailFragment.class.getName(), e);
        }
        providerName.setText(String.format("%s %s", activity.orderDetailResponse.getUser().getFirstName(), activity.orderDetailResponse.getUser().getLastName()));
        // The store and provider images are relative paths appended to a fixed base URL. The same
        // drawable serves as placeholder while loading and as fallback on error.
        GlideHelper.with(this).load("https://api.shop.example/" + activity.orderDetailResponse.getStore().getImageUrl()).centerCrop()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.nav_drawer_header, null))
                .error(ResourcesCompat.getDrawable(getResources(), R.drawable.nav_drawer_header, null)).into(storeImage);

        GlideHelper.with(this).load("https://api.shop.example/" + activity.orderDetailResponse.getUser().getImageUrl()).centerCrop()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.nav_drawer_header, null))
                .error(ResourcesCompat.getDrawable(getResources(), R.drawable.nav_drawer_header, null)).into(providerImage);

        // Time and distance come from the payment detail; distance is decimal-formatted with the
        // km unit string appended, with no space.
        estimatedTime.setText(AppUtils.formatDurationHrMin(activity.orderDetailResponse.getOrderPaymentDetail().getTotalTime()));
        estimatedDistance.setText(String.format("%s%s", activity.apiManager.decimalFormat.format(activity.orderDetailResponse.getOrderPaymentDetail().getTotalDistance()),
                getResources().getString(R.string.unit_km)));
        // A user-pickup order, or status 101, 103 or 104, hides the driver detail, delivery time
        // and second tag. The status rows and third tag then appear only if orderAccepted was set
        // by applyStatusDates. Every other order shows all five views.
        if (activity.orderDetailResponse.getOrderPaymentDetail().isUserPickUpOrder()
                || activity.orderDetailResponse.getOrderDetail().getOrderStatus() == 101
                || activity.orderDetailResponse.getOrderDetail().getOrderStatus() == 104
                || activity.orderDetailResponse.getOrderDetail().getOrderStatus() == 103
                ) {
            statusLayout.setVisibility(orderAccepted ? View.VISIBLE : View.GONE);
            driverDetailLayout.setVisibility(View.GONE);
            deliveryTimeLayout.setVisibility(View.GONE);
            secondTag.setVisibility(View.GONE);
            thirdTag.setVisibility(orderAccepted ? View.VISIBLE : View.GONE);
        } else {
            statusLayout.setVisibility(View.VISIBLE);
            driverDetailLayout.setVisibility(View.VISIBLE);
            deliveryTimeLayout.setVisibility(View.VISIBLE);
            secondTag.setVisibility(View.VISIBLE);
            thirdTag.setVisibility(View.VISIBLE);
        }

        // Shown only when the store is not yet rated, the status is exactly 25 and the order is
        // not a courier order.
        storeRatingsButton.setVisibility(!activity.orderDetailResponse.getOrderDetail().isUserRatedToStore()
                && activity.orderDetailResponse.getOrderDetail().getOrderStatus() == 25
                && !activity.isCourierOrder() ? View.VISIBLE : View.GONE);

        // Same rule for the provider, except that user-pickup orders are excluded instead of
        // courier orders.
        providerRatingsButton.setVisibility(!activity.orderDetailResponse.getOrderDetail().isUserRatedToProvider()
                && activity.orderDetailResponse.getOrderDetail().getOrderStatus() == 25
                && !activity.orderDetailResponse.getOrderPaymentDetail().isUserPickUpOrder() ? View.VISIBLE : View.GONE);

        if (activity.isCourierOrder()) {
            // Courier orders have no store, so a fixed title and a different receive-by label
            // replace the store name.
            orderName.setText("Courier");
            receivedByLabel.setText(R.string.text_receive_by);
        } else {
            orderName.setText(activity.orderDetailResponse.getStore().getName());
            receivedByLabel.setText(R.string.text_order_receive_by);
        }

        // The receive-by row appears only when the first destination's contact name is non-empty;
        // otherwise it is hidden so no blank label shows.
        if (TextUtils.isEmpty(activity.orderDetailResponse.getCartDetail().getDestinationAddresses().get(0).getUserDetails().getName())) {
            receiveByLayout.setVisibility(View.GONE);
        } else {
            receiveByLayout.setVisibility(View.VISIBLE);
            receiverName.setText(activity.orderDetailResponse.getCartDetail().getDestinationAddresses()
                    .get(0).getUserDetails().getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return counts; a cancelled rating screen leaves the button visible.
        // Setting the flag on the shared response keeps the button hidden if bindOrderDetails runs
        // again for this response.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 44:
                    storeRatingsButton.setVisibility(View.GONE);
                    activity.orderDetailResponse.getOrderDetail().setUserRatedToStore(true);
                    break;
                case 45:
                    providerRatingsButton.setVisibility(View.GONE);
                    activity.orderDetailResponse.getOrderDetail().setUserRatedToProvider(true);
                    break;
            }
        }
    }

    /**
     * Parses an API timestamp and writes the date as a month abbreviation plus two-digit day (day
     * 5 prints as 05) and the time with timeFormat. Both views are made visible only after a
     * successful parse; on ParseException they keep their earlier state and the error is only
     * logged.
     */
    private void setDateViews(CustomFontTextView dateTextView, CustomFontTextView timeTextView, String orderDate) {
        try {
            // Locale.US fixes the month abbreviations to English whatever the device language.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd", Locale.US);
            Date date = activity.apiManager.apiDateFormat.parse(orderDate);
            dateTextView.setText(simpleDateFormat.format(date));
            timeTextView.setText(activity.apiManager.timeFormat.format(date));
            dateTextView.setVisibility(View.VISIBLE);
            timeTextView.setVisibility(View.VISIBLE);
        } catch (ParseException pe) {
            Logger.logException(OrderTrackActivity.class.getSimpleName(), pe);
        }

    }

    /**
     * Builds a title-less dialog holding one image loaded from the given relative path, with the
     * same placeholder and fallback drawable used elsewhere.
     */
    public void showFullScreenImage(String imageUrl) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_image_full_screen);
        ImageView itemImage = dialog.findViewById(R.id.itemImage);
        TextView ivDelete = dialog.findViewById(R.id.ivDelete);
        GlideHelper.with(this).load("https://api.shop.example/" + imageUrl).centerCrop()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.nav_drawer_header, null))
                .error(ResourcesCompat.getDrawable(getResources(), R.drawable.nav_drawer_header, null)).into(itemImage);
        // The close control only dismisses the dialog; the dialog holds no other state.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window attributes are read, changed to MATCH_PARENT for both dimensions and written
        // back before show, so the dialog fills the screen instead of wrapping its content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
}
