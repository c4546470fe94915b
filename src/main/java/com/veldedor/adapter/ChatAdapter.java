/*
 * Shows chat messages from a Firebase-backed list, where each row holds both a sent and a received
 * layout and exactly one of them is made visible per message. onBindViewHolder picks the layout by
 * sender type and formats the message time for display. For received messages not yet read, it
 * also asks the owning ChatActivity to mark them read, so binding a row has a side effect on the
 * activity. The two directions parse times with different formatters: sent messages use this
 * adapter's UTC ISO formatter, and received ones use the apiDateFormat of the shared
 * CurrencyFormatter instance.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.ChatActivity;
import com.veldedor.models.datamodels.Message;
import com.veldedor.parser.CurrencyFormatter;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatAdapter extends FirebaseRecyclerAdapter<Message, ChatAdapter.ChatMessageViewHolder> {

    private ChatActivity activity;
    /**
     * isoDateFormat reads timestamps in the literal-Z ISO pattern and is pinned to UTC.
     * displayDateFormat has no zone set, so its output uses the device default zone.
     */
    private SimpleDateFormat isoDateFormat, displayDateFormat;
    /**
     * Held only for its apiDateFormat, which parses received message times.
     */
    private CurrencyFormatter dateFormatter;

    public ChatAdapter(ChatActivity activity, FirebaseRecyclerOptions<Message> options) {
        super(options);
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        displayDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.US);
        dateFormatter = CurrencyFormatter.getInstance();
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(ChatMessageViewHolder holder, int position, Message message) {

        // Sender type 2 is drawn on the sent side; every other value, including unknown ones,
        // falls to the received side.
        if (message.getSender_type() == 2) {
            holder.sentLayout.setVisibility(View.VISIBLE);
            holder.receiveLayout.setVisibility(View.GONE);
            holder.sentMessageView.setText(message.getMessage());

            // On a parse failure the time view is cleared.
            try {
                Date date = isoDateFormat.parse(message.getTime());
                holder.sentTimeView.setText(displayDateFormat.format(date));
            } catch (ParseException ex) {
                ex.printStackTrace();
                holder.sentTimeView.setText("");
            }

            // The read label is reset to empty when unread because a recycled holder may still
            // show it from an earlier message.
            if (message.isIs_read()) {
                holder.readStatusView.setText(R.string.text_read);
            } else {
                holder.readStatusView.setText("");
            }

        } else {
            holder.sentLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.VISIBLE);

            holder.receiveMessageView.setText(message.getMessage());
            try {
                Date date = dateFormatter.apiDateFormat.parse(message.getTime());
                holder.receiveTimeView.setText(displayDateFormat.format(date));
            } catch (ParseException ex) {
                ex.printStackTrace();
                holder.receiveTimeView.setText("");
            }
            // This runs on every bind of an unread received message, so scrolling the same row
            // back into view requests marking it again until the bound message reports it read.
            if (!message.isIs_read()) {
                activity.markMessageAsRead(message.getId());
            }


        }
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same item_message layout, since the direction is chosen at bind
        // time by visibility rather than by view type.
        return new ChatMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
    }

    /**
     * Caches the views of one message row; both direction layouts are looked up once here, so
     * binding only toggles visibility and sets text.
     */
    protected class ChatMessageViewHolder extends RecyclerView.ViewHolder {


        LinearLayout sentLayout, receiveLayout;
        TextView receiveMessageView, sentMessageView, readStatusView, receiveTimeView, sentTimeView;

        public ChatMessageViewHolder(View itemView) {
            super(itemView);
            receiveMessageView = itemView.findViewById(R.id.tvReceiveMessage);
            sentMessageView = itemView.findViewById(R.id.tvSentMessage);
            readStatusView = itemView.findViewById(R.id.tvRead);
            receiveTimeView = itemView.findViewById(R.id.tvReceiveTime);
            sentTimeView = itemView.findViewById(R.id.tvSentTime);
            receiveLayout = itemView.findViewById(R.id.llReceive);
            sentLayout = itemView.findViewById(R.id.llSent);
        }
    }
}
