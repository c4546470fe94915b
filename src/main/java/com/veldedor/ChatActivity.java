/*
 * Shows one order's chat live and lets this user add to it. The path built in onCreate from the
 * order_id and type extras is both the query behind the FirebaseUI adapter and the place new
 * messages are pushed. The adapter is tied to this activity's lifecycle, so it listens only while
 * the screen is started.
 */
package com.veldedor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.veldedor.adapter.ChatAdapter;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.models.datamodels.Message;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Chat about one order with the admin ("type" 12), the delivery man (23) or the store (24). The
 * messages are kept in the chat database under chats/&lt;order_id&gt;/&lt;type&gt;, one child per
 * message; this user's messages carry sender_type 2.
 */
public class ChatActivity extends BaseActivity {

    private DatabaseReference chatReference;
    private ChatAdapter chatAdapter;
    private RecyclerView messageRecycler;
    private CustomFontEditTextView messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setupToolbar();
        setTitle(getIntent().getStringExtra("title"));
        messageRecycler = findViewById(R.id.rcvChat);
        messageInput = findViewById(R.id.etChatMessage);
        findViewById(R.id.btnSendMessage).setOnClickListener(this);

        // Both extras must be present, since they name the nodes under chats.
        chatReference = FirebaseDatabase.getInstance().getReference("chats")
                .child(getIntent().getStringExtra("order_id"))
                .child(getIntent().getStringExtra("type"));
        FirebaseRecyclerOptions<Message> options = new FirebaseRecyclerOptions.Builder<Message>()
                .setQuery(chatReference, Message.class)
                .setLifecycleOwner(this)
                .build();
        chatAdapter = new ChatAdapter(this, options);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short chat at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        messageRecycler.setLayoutManager(layoutManager);
        messageRecycler.setAdapter(chatAdapter);
        // The newest message is the last one; keep it in view as messages arrive.
        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                messageRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        });
    }

    private void sendMessage() {
        String text = messageInput.getText().toString().trim();
        // A blank or whitespace-only message sends nothing and leaves the input as typed.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // push() makes a child with a generated, time-ordered key; storing that key as id lets
        // markMessageAsRead reach the same child later.
        DatabaseReference messageReference = chatReference.push();
        Map<String, Object> message = new HashMap<>();
        message.put("id", messageReference.getKey());
        message.put("message", text);
        message.put("time", apiManager.apiDateFormat.format(new Date()));
        message.put("sender_type", 2);
        message.put("is_read", false);
        // The write is not awaited: the input is cleared at once and the message appears when the
        // database reports the new child.
        messageReference.setValue(message);
        messageInput.setText("");
    }

    /**
     * Called by ChatAdapter when a message from the other party is shown.
     */
    public void markMessageAsRead(String id) {
        // Only the is_read field is written; the rest of the message stays as stored.
        chatReference.child(id).child("is_read").setValue(true);
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSendMessage) {
            sendMessage();
        }
    }
}
