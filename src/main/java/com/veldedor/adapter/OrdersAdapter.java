/*
 * Shows a list of orders, each row giving the store name and image, the total with its currency, a
 * status message and the order number. Status text comes from two switch tables that map status
 * codes to string resources. One table covers delivery type 2 and the other covers every other
 * type. For types other than 2, the higher of the delivery and order status codes is the one
 * looked up. All resource lookups and image loads use the context taken from the host fragment at
 * construction.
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
import com.veldedor.fragment.CurrentOrderFragment;
import com.veldedor.models.datamodels.Order;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.GlideHelper;

import java.util.ArrayList;

/**
 * This is RecyclerView.Adapter it will display list of orders
 */

@SuppressWarnings("all")
public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.OrderViewHolder> {
    /**
     * Read directly for the row count and for binding.
     */
    private ArrayList<Order> orders;
    private Context context;



    /**
     * it will initialize orders list
     *
     * @param fragment its host fragment
     * @param orders   it is array of orders
     */
    public OrdersAdapter(CurrentOrderFragment fragment, ArrayList<Order> orders) {

        this.orders = orders;
        // The fragment's context as it stands at construction. Resource lookups go through it, so
        // it must not be null when rows are bound.
        context = fragment.getContext();
    }



    /**
     * Maps a delivery status to a message for type 2 orders. Codes 9, 109, 111 and 112 give the
     * waiting-for-acceptance text, and 11, 13 and 15 give the accepted text. Any code not listed
     * gives the unknown text.
     */
    private  String getCourierStatusText(int courierStatus){

        switch (courierStatus){

            case 9:
                return context.getResources().getString(R.string.msg_wating_for_accept_courier);

            case 11:
            case 13:
            case 15:
                return  context.getResources().getString(R.string.msg_courier_accepted);


            case 17:
                return context.getResources().getString(R.string.msg_delivery_man_picked_courier);

            case 19:
                return context.getResources().getString(R.string.msg_delivery_man_started_delivery_courier);

            case 21:
                return context.getResources().getString(R.string.msg_delivery_man_arrived_at_destination_courier);


            case 25:
                return context.getResources().getString(R.string.msg_delivery_man_complete_courier_delivery);

            case 109:
            case 111:
            case 112:
                return context.getResources().getString(R.string.msg_wating_for_accept_courier);
            default:
                return context.getResources().getString(R.string.text_unknown);

        }
    }


    /**
     * Maps a status code to a message for other orders. orderChange matters only for code 1, where
     * it picks the confirmation-wait text over the wait-for-store text. Codes 7, 9, 105, 109, 111
     * and 112 give the ready text, and unlisted codes give the unknown text.
     */
    private String getOrderStatusText(int orderStatus, boolean orderChange) {

        switch (orderStatus) {

            case 1:
                return orderChange ? context.getResources().getString(R.string.msg_wait_for_orde_confirmation)
                        : context.getResources().getString(R.string.msg_wait_for_accept_order_by_store);

            case 3:
                return context.getResources().getString(R.string.msg_store_accepted);

            case 5:
                return context.getResources().getString(R.string.msg_store_prepare_order);

            case 7:
            case 9:
            case 105:
            case 109:
            case 111:
            case 112:

                return context.getResources().getString(R.string.msg_store_ready_order);


            case 11:
            case 13:
            case 15:
            case 17:
                return context.getResources().getString(R.string.msg_delivery_man_picked_order);

            case 19:
                return context.getResources().getString(R.string.msg_delivery_man_started_delivery);

            case 21:
                return context.getResources().getString(R.string.msg_delivery_man_arrived_at_destination);

            case 25:
                return context.getResources().getString(R.string.msg_delivery_man_complete_delivery);

            case 103:
                return context.getResources().getString(R.string.msg_store_rejected);

            default:
                return context.getResources().getString(R.string.text_unknown);

        }
    }


    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, int position) {
        Order order = orders.get(position);

        // delivery type 2 is a courier order
        if (order.getDeliveryType() == 2) {
            // Type 2 rows use a fixed label and the placeholder image instead of loading one.
            holder.storeNameText.setText("Courier");
            holder.storeImage.setImageResource(R.drawable.ic_store_placeholder);
        } else {
            holder.storeNameText.setText(order.getStoreName());
            // Other rows load the store image from a fixed base address plus the order's image
            // path. The placeholder shows while loading and on error.
            GlideHelper.with(context).load("https://api.shop.example/" + order.getStoreImage()).centerCrop()
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_store_placeholder, null))
                    .error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_store_placeholder, null))
                    .into(holder.storeImage);
        }

        // The total reads as the order's currency followed by the shared formatter's output.
        holder.priceText.setText(String.format("%s%s", order.getCurrency(), CurrencyFormatter.getInstance().decimalFormat.format(order.getTotal())));

        if(order.getDeliveryType()==2){
            holder.statusText.setText(getCourierStatusText(order.getDeliveryStatus()));

        }else {

            // Takes the higher of the two codes. Delivery 19 with order 5 looks up 19, the
            // started-delivery text, while delivery 0 with order 3 looks up 3, the store-accepted
            // text. When the codes are equal, the delivery code is used.
            holder.statusText.setText(getOrderStatusText(order.getDeliveryStatus() < order.getOrderStatus() ? order.getOrderStatus() : order.getDeliveryStatus(), order.isOrderChange()));
        }
        // Reads as the order-number label, a space, a hash sign and the unique id.
        holder.orderNumberText.setText(context.getResources().getString(R.string.text_order_number) + " #" + order.getUniqueId());
    }


    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ordres, parent, false);
        return new OrderViewHolder(v);
    }


    /**
     * <h1>OrderViewHolder</h1>
     */
    protected class OrderViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextViewTitle storeNameText;
        CustomFontTextView statusText;
        CustomFontTextViewTitle priceText;
        ImageView storeImage;
        CustomFontTextView orderNumberText;

        /**
         * Looks up the row's views once per holder.
         */
        public OrderViewHolder(View v) {
            super(v);
            storeNameText = v.findViewById(R.id.tvOrderStoreName);
            statusText = v.findViewById(R.id.tvOrderStatus);
            priceText = v.findViewById(R.id.tvOrderPricing);
            storeImage = v.findViewById(R.id.ivOrderStoreImage);
            orderNumberText = v.findViewById(R.id.tvOrderNumber);
        }
    }
}
