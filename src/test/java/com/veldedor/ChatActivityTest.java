/*
 * Robolectric tests of the order chat that opens from the order-tracking screen's popup menu. Each
 * test places an order, opens OrderTrackActivity on it, chooses a chat item from the popup behind
 * rightIcon3 and checks the Intent that choice starts. The store test then launches ChatActivity
 * on that Intent and plays both sides. The app sends through its own views, and the test acts as
 * the other party by writing straight under chats/<orderId>/24 in Firebase Realtime Database,
 * idling until the list and the read flags catch up. The delivery-man test shows that a toast
 * refuses the chat until the order is advanced.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Reads the text of a TextView inside a chat row, used on both the sent and the received parts
     * of a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idles until the order number is filled in, so the screen has shown the placed order before a
     * menu item is chosen.
     */
    private static OrderTrackActivity openTrack(String orderId) {
        OrderTrackActivity track = AppTestSupport.<OrderTrackActivity>launch(TrackingTestSupport.trackIntent(orderId)).get();
        AppTestSupport.idleUntil(() -> ((TextView) track.findViewById(R.id.tvOrderNumber)).length() > 0);
        return track;
    }

    /**
     * Opens the popup, then calls its click listener directly with the item of this id, as a tap
     * would; in these tests item 2 is the store chat and item 3 the delivery-man chat.
     */
    private static void chooseChat(OrderTrackActivity track, int item) {
        track.rightIcon3.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void messagesToTheStoreAreSentAndItsRepliesReceivedAndRead() {
        String orderId = TrackingTestSupport.placeOrder();
        OrderTrackActivity track = openTrack(orderId);
        chooseChat(track, 2);
        assertEquals(track.getString(R.string.text_chat_with_store),
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(2).getTitle().toString());
        // The chat choice starts ChatActivity. Its Intent is checked for its extras and then
        // reused to launch the chat itself.
        Intent intent = shadowOf(track).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // The same type value forms the last segment of the Firebase path the test writes to
        // below.
        assertEquals("24", intent.getStringExtra("type"));
        assertEquals(TrackingTestSupport.STORE_ID, intent.getStringExtra("receiver_id"));
        ChatActivity chat = AppTestSupport.<ChatActivity>launch(intent).get();
        // The title shows the store's name, not its receiver id.
        assertEquals(TrackingTestSupport.STORE_NAME, chat.titleView.getText().toString());
        RecyclerView list = chat.findViewById(R.id.rcvChat);

        ((TextView) chat.findViewById(R.id.etChatMessage)).setText("Please ring twice");
        chat.findViewById(R.id.btnSendMessage).performClick();
        // Sending is asynchronous, so the test waits for the adapter to hold exactly the one
        // message; tvRead stays empty while it is unread.
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        View sent = TrackingTestSupport.row(list, 0);
        assertTrue(sent.findViewById(R.id.llSent).isShown());
        assertEquals("Please ring twice", text(sent, R.id.tvSentMessage));
        assertEquals("", text(sent, R.id.tvRead));

        // The store reads the message and replies.
        DatabaseReference messages = FirebaseDatabase.getInstance().getReference("chats/" + orderId + "/24");
        // With one message sent, the first key is that message, and marking it read is what later
        // turns row 0's tvRead into text_read.
        messages.child(firstKey(messages)).child("is_read").setValue(true);
        // push() makes a new child key locally; the same key is also written into the reply's id
        // field.
        DatabaseReference replyRef = messages.push();
        Map<String, Object> reply = new HashMap<>();
        reply.put("id", replyRef.getKey());
        reply.put("message", "Sure");
        reply.put("time", "2024-05-01T13:45:07.123Z");
        // The reply is written unread and with sender_type 4, and the test expects it to render in
        // the received layout.
        reply.put("sender_type", 4);
        reply.put("is_read", false);
        replyRef.setValue(reply);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(chat.getString(R.string.text_read), text(TrackingTestSupport.row(list, 0), R.id.tvRead));
        View received = TrackingTestSupport.row(list, 1);
        assertTrue(received.findViewById(R.id.llReceive).isShown());
        assertEquals("Sure", text(received, R.id.tvReceiveMessage));
        // A one-element array lets the anonymous listener hand its result to the lambda below,
        // which can only capture effectively final locals.
        boolean[] replyRead = new boolean[1];
        // Showing the reply on screen is expected to set its is_read to true in the database; this
        // listener watches that flag.
        ValueEventListener readListener = replyRef.child("is_read").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                replyRead[0] = Boolean.TRUE.equals(snapshot.getValue(Boolean.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        assertTrue(AppTestSupport.idleUntil(() -> replyRead[0]));
        // Detached after the check so it stops receiving updates.
        replyRef.child("is_read").removeEventListener(readListener);
    }

    /**
     * Adds a value listener, takes the key of the first child from the snapshot, idles until one
     * has arrived and then detaches the listener. Children come in key order, so only the earliest
     * key is kept even if the listener fires again with more children.
     */
    private static String firstKey(DatabaseReference messages) {
        String[] key = new String[1];
        ValueEventListener listener = messages.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    if (key[0] == null) {
                        key[0] = child.getKey();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idles until a snapshot with at least one child has arrived.
        AppTestSupport.idleUntil(() -> key[0] != null);
        messages.removeEventListener(listener);
        return key[0];
    }

    @Test
    public void theDeliveryManChatWaitsForThePickup() {
        String orderId = TrackingTestSupport.placeOrder();
        OrderTrackActivity track = openTrack(orderId);
        chooseChat(track, 3);
        // On a freshly placed order, item 3 only shows the msg_order_not_pickup_at toast.
        assertEquals(track.getString(R.string.msg_order_not_pickup_at), ShadowToast.getTextOfLatestToast());

        // Moves the order to state 17 in the test backend, and the tracking screen is reopened so
        // it loads that state.
        TrackingTestSupport.advanceTo(orderId, 17);
        track = openTrack(orderId);
        chooseChat(track, 3);
        Intent intent = shadowOf(track).getNextStartedActivity();
        assertEquals("23", intent.getStringExtra("type"));
        // The delivery-man chat uses type 23 and addresses the provider_id recorded in the order's
        // status.
        String providerId = TrackingTestSupport.orderStatus(orderId).get("provider_id").getAsString();
        assertEquals(providerId, intent.getStringExtra("receiver_id"));
    }
}
