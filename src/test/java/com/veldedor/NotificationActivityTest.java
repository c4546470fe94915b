/*
 * Checks that push messages are stored and shown on the notification screen, that order-status and
 * approval pushes reach an open screen, that documents from the server are listed, and how screens
 * react to losing the network. push() hands a data map straight to a newly created
 * PushMessageService, as a delivered message would be. The network tests call the
 * ConnectivityManager callbacks registered with Robolectric directly, so an open screen must show
 * an internet dialog on loss and hide it on return, while a destroyed screen must show nothing.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.backend();
        BackendServer.reset();
    }

    /**
     * Each call creates a fresh service; the message carries only the type and message keys.
     */
    private static void push(String type, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("message", message);
        Robolectric.buildService(PushMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Only attached rows are checked, so callers idle until the rows are laid out before expecting
     * a match.
     */
    private static boolean listShows(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.visibleTexts(list.getChildAt(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pushMessagesAreStoredAndListedInTheirTabs() {
        push(PushMessageService.TYPE_ORDER_STATUS, "Order 7 is on the way");
        push("promotion", "Free delivery today");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.notificationViewpager);

        // The pager's first child is the first page here, as no other page has been built yet.
        View orders = pager.getChildAt(0);
        RecyclerView orderList = orders.findViewById(R.id.rcvOrderNotification);
        assertTrue(AppTestSupport.idleUntil(() -> listShows(orderList, "Order 7 is on the way")));
        assertFalse(listShows(orderList, "Free delivery today"));

        // After switching, pages are not looked up by child index, since the child order need not
        // follow page order; any list other than the order list that shows the promotion counts.
        pager.setCurrentItem(1);
        assertTrue(AppTestSupport.idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView list = pager.getChildAt(i).findViewById(R.id.rcvOrderNotification);
                if (list != orderList && listShows(list, "Free delivery today")) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void pushedOrderStatusAndAdminAnswersReachTheOpenScreen() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // A one-element array lets the listener lambda record the call.
        boolean[] refreshed = {false};
        activity.setOrderStatusListener(() -> refreshed[0] = true);

        push(PushMessageService.TYPE_ORDER_STATUS, "Order 8 is ready");
        assertTrue(AppTestSupport.idleUntil(() -> refreshed[0]));

        // The dialog shows the app's own not-approved text, not the message sent in the push.
        push(PushMessageService.TYPE_ADMIN_DECLINED, "Not approved");
        AppTestSupport.idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_not_approved_by_admin),
                ((TextView) dialog.findViewById(R.id.tvDialogAlertMessage)).getText().toString());

        // An approval closes the open decline dialog and opens home.
        push(PushMessageService.TYPE_ADMIN_APPROVED, "Approved");
        AppTestSupport.idleFor(100);
        assertFalse(dialog.isShowing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void documentsOfTheServerAreListed() {
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvDocument);
        // Waits for the rows to load from the server, then checks the first row's tvOption view is
        // visible.
        assertTrue(AppTestSupport.idleUntil(() -> list.getChildCount() == 2));
        assertTrue(listShows(list, "Identity card"));
        View mandatory = list.getChildAt(0).findViewById(R.id.tvOption);
        assertEquals(View.VISIBLE, mandatory.getVisibility());
    }

    @Test
    public void losingTheNetworkOnAnyScreenShowsTheInternetDialogUntilItReturns() {
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each registered callback first sees the network come and then lose it, as the screen
        // would on a real drop.
        android.net.Network network = ShadowNetwork.newInstance(7);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(network);
            callback.onLost(network);
        }
        AppTestSupport.idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.text_internet),
                ((TextView) dialog.findViewById(R.id.tvDialogAlertTitle)).getText().toString());

        // Bringing the network back closes the same dialog.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        AppTestSupport.idleFor(100);
        assertFalse(dialog.isShowing());

        // On a second loss the dialog's right button opens system settings and the left one
        // finishes the screen.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        AppTestSupport.idleFor(100);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btnDialogAlertRight).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        again.findViewById(R.id.btnDialogAlertLeft).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedScreenNoLongerHearsOfTheNetwork() {
        // Counting the shown dialogs before and after shows the destroyed screen reacts to no
        // callback: one still registered would add an internet dialog.
        Robolectric.buildActivity(DocumentActivity.class).setup().pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.Network network = ShadowNetwork.newInstance(7);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(network);
            callback.onLost(network);
        }
        AppTestSupport.idleFor(100);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
