/*
 * Shows stored notifications as rows of message and date, with a divider on every row but the
 * last. The list arrives later through setItems; until then the adapter reports no rows.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.persistentroomdata.notification.Notification;

import java.util.List;

@SuppressWarnings("all")
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Null until setItems is first called.
     */
    private List<Notification> items;

    @Override
    public int getItemCount() {
        // A null list, as before the first setItems call, counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        Notification notification = items.get(position);
        holder.messageText.setText(notification.getMessage());
        holder.dateText.setText(notification.getDate());
        // The divider is hidden on the last row only. With 3 items, positions 0 and 1 show it and
        // position 2 hides it.
        holder.divider.setVisibility(getItemCount() - 1 == position ? View.GONE : View.VISIBLE);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_notification, parent, false);

        return new NotificationViewHolder(view);
    }

    /**
     * Replaces the list reference and redraws every row; passing null leaves zero rows.
     */
    public void setItems(List<Notification> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    protected class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView messageText;
        private TextView dateText;
        private View divider;

        public NotificationViewHolder(View v) {
            super(v);
            messageText = v.findViewById(R.id.tvNotificationMsg);
            dateText = v.findViewById(R.id.tvNotificationDate);
            divider = v.findViewById(R.id.div);
        }
    }
}
