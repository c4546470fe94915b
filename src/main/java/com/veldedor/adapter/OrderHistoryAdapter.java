/*
 * Shows order history as one flat list in which some positions are date headers and the rest are
 * orders. The caller supplies both the orders list and a TreeSet of header positions, and the two
 * must line up index for index. getItemViewType gives 1 for a header and 2 otherwise, and
 * onCreateViewHolder inflates the matching layout. isHeaderPosition answers the same question for
 * ItemSpacingDecoration. Header rows read a date from the OrderHistory at their own position.
 * Order rows show store, price, number, time, cancel and refund marks, and tapping one asks the
 * fragment to open the order's detail.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.fragment.OrderHistoryFragment;
import com.veldedor.models.datamodels.OrderHistory;
import com.veldedor.models.datamodels.Store;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.ItemSpacingDecoration;
import com.veldedor.utils.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

public class OrderHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemSpacingDecoration.HeaderPositionCallback {

    /**
     * Holds an entry for every position, headers included. At a header position only the created
     * date is read.
     */
    private ArrayList<OrderHistory> orders;
    /**
     * Indexes into the orders list marking which positions are headers. Membership drives view
     * type, spacing and divider hiding.
     */
    private TreeSet<Integer> headerPositions;
    private Context context;
    private OrderHistoryFragment listener;
    private CurrencyFormatter parser = CurrencyFormatter.getInstance();

    public OrderHistoryAdapter(OrderHistoryFragment listener, final TreeSet<Integer> headerPositions, final ArrayList<OrderHistory> orders) {
        this.orders = orders;
        this.headerPositions = headerPositions;
        this.listener = listener;
    }

    /**
     * Steps the calendar back one day from now and formats it with dateFormat, the same format the
     * header's created date is compared against as a string.
     */
    private String getYesterdayString() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return parser.dateFormat.format(calendar.getTime());
    }

    @Override
    public boolean isHeaderPosition(int position) {
        return headerPositions.contains(position);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same set drives view type and spacing, so headers both look and are spaced
        // differently.
        return (headerPositions.contains(position)) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
        // A ParseException from either branch ends this bind early and is only logged.
        try {

            OrderHistory orderHistory = orders.get(position);
            String createdDate = orderHistory.getCreatedAt();
            String currentDate = parser.dateFormat.format(new Date());

            if ((view instanceof OrderHistoryAdapter.HeaderViewHolder)) {
                OrderHistoryAdapter.HeaderViewHolder holder = (OrderHistoryAdapter.HeaderViewHolder) view;

                // Header dates are compared as strings against dateFormat output and then parsed
                // with dateFormat. Order rows instead parse createdAt with apiDateFormat.
                if (createdDate.equals(currentDate)) {
                    holder.titleView.setText(context.getString(R.string.text_today));
                } else if (createdDate.equals(getYesterdayString())) {
                    holder.titleView.setText(context.getString(R.string.text_yesterday));
                } else {
                    String date = orderHistory.getCreatedAt();
                    Date dateObj = parser.dateFormat.parse(date);
                    // The day of month from dayFormat goes through AppUtils.getOrdinal and is
                    // joined by a space to timeFormat output for the same date.
                    String ordinal = AppUtils.getOrdinal(Integer.valueOf(parser.dayFormat.format(dateObj)));
                    String shortDate = ordinal + " " + parser.timeFormat.format(dateObj);
                    holder.titleView.setText(shortDate);
                }

            } else {
                OrderHistoryAdapter.OrderViewHolder holder = (OrderViewHolder) view;
                // Delivery type 2 skips the store detail entirely and shows a fixed Courier label
                // with the placeholder image.
                if (orderHistory.getDeliveryType() == 2) {
                    holder.storeName.setText("Courier");
                    holder.storeImage.setImageResource(R.drawable.placeholder);
                } else {
                    Store store = orderHistory.getStoreDetail();
                    GlideHelper.with(context).load("https://server.example/" + store.getImageUrl())
                            .centerCrop()
                            .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder, null))
                            .error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder, null))
                            .into(holder.storeImage);
                    holder.storeName.setText(store.getName());
                }

                // Any status other than 25 shows the cancel icon and a tint over the image. A
                // refund line is added only for an amount above zero. Status 25 hides both and
                // clears the tint.
                if (orderHistory.getOrderStatus() != 25) {
                    holder.canceledIcon.setVisibility(View.VISIBLE);
                    holder.storeImage.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.color_app_transparent_white, null));

                    if (orderHistory.getRefundAmount() > 0) {
                        holder.refundView.setVisibility(View.VISIBLE);
                        String refundedAmount = context.getResources().getString(R.string.text_refund) + " " + parser.decimalFormat.format(orderHistory.getRefundAmount());
                        holder.refundView.setText(refundedAmount);
                    } else {
                        holder.refundView.setVisibility(View.GONE);
                    }
                } else {
                    holder.canceledIcon.setVisibility(View.GONE);
                    holder.refundView.setVisibility(View.GONE);
                    // A transparent filter removes any tint left on a reused holder from an
                    // earlier row.
                    holder.storeImage.setColorFilter(ResourcesCompat.getColor(context.getResources(), android.R.color.transparent, null));
                }

                // Currency text is prefixed directly, with no space, to the decimal-formatted
                // total.
                holder.priceView.setText(orders.get(position).getCurrency() + parser.decimalFormat.format(orders.get(position).getTotal()));

                String orderNumber = context.getResources().getString(R.string.text_order_number) + " #" + orders.get(position).getUniqueId();
                holder.numberView.setText(orderNumber);
                Date dateObj = parser.apiDateFormat.parse(orders.get(position).getCreatedAt());
                holder.timeView.setText(parser.timeFormat.format(dateObj).toUpperCase());


                // The divider is hidden on the last row and on any order directly followed by a
                // header. With headers at 0 and 3 and orders at 1, 2 and 4, rows 2 and 4 hide it
                // and row 1 shows it.
                if (orders.size() - 1 == position || headerPositions.contains(position + 1)) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
        } catch (ParseException ex) {
            Logger.logException(OrderHistoryAdapter.class.getName(), ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Must match getItemViewType: 1 builds a header holder and anything else an order holder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_product_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_hsitory, parent, false);
            return new OrderViewHolder(view);
        }
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvStoreProductName);
            // The rounded background uses the adapter's context, which is set in
            // onCreateViewHolder just before this constructor runs.
            AppUtils.setRoundRectBackground(context, titleView);
        }
    }

    protected class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView storeImage, canceledIcon;
        CustomFontTextViewTitle storeName, priceView;
        CustomFontTextView numberView, timeView, refundView;
        View dividerView;


        public OrderViewHolder(View itemView) {
            super(itemView);
            storeImage = itemView.findViewById(R.id.ivHistoryStoreImage);
            storeName = itemView.findViewById(R.id.tvHistoryStoreName);
            timeView = itemView.findViewById(R.id.tvHistoryOrderTime);
            priceView = itemView.findViewById(R.id.tvHistoryOrderPrice);
            numberView = itemView.findViewById(R.id.tvHistoryOrderNumber);
            dividerView = itemView.findViewById(R.id.viewDivProductItem);
            canceledIcon = itemView.findViewById(R.id.ivCanceled);
            refundView = itemView.findViewById(R.id.tvRefundAmount);

            // Only the llProduct area is clickable, so onClick sees just that id.
            itemView.findViewById(R.id.llProduct).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                case R.id.llProduct:
                    // The order's id is sent to the fragment rather than the whole object.
                    listener.openOrderDetail(orders.get(getAdapterPosition()).getId());
                    break;
            }
        }
    }
}
