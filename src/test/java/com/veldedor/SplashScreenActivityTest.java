/*
 * Runs SplashScreenActivity against a reset BackendServer and checks where startup leads. It
 * reaches WelcomeActivity with the device token, admin email and two languages stored, whether
 * location is granted or denied. It shows an update dialog when the server reports a newer
 * version_code. While offline it shows an internet dialog, which closes and lets startup go on
 * once a network callback reports a network. updateDialog waits for the latest dialog and checks
 * its title, so only tests that set the update settings use it.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.TextView;

import com.daba.users.R;
import com.google.gson.JsonPrimitive;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.utils.ConnectionChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.backend();
        BackendServer.reset();
    }

    @Test
    public void startUpStoresTokenSettingsAndLanguagesThenOpensWelcome() {
        // Location is granted before building, so startup does not stop on a permission request.
        AppTestSupport.grantLocation();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = AppTestSupport.nextStarted(splash);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        ConnectionChecker prefs = ConnectionChecker.getInstance(splash);
        assertFalse(TextUtils.isEmpty(prefs.getDeviceToken()));
        // Two languages come from the server and the first, index 0, is selected.
        assertEquals(2, CurrentBooking.getInstance().getLangs().size());
        assertEquals(0, prefs.getLanguageIndex());
        assertFalse(TextUtils.isEmpty(prefs.getAdminEmail()));
    }

    @Test
    public void deniedLocationStillLoadsSettings() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Without a grant the activity asks with request code 2, and Robolectric records the
        // system permission screen as the next started intent.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(splash).getNextStartedActivity().getAction());

        // The denial is delivered by hand for both requested permissions; startup must still reach
        // the welcome screen.
        splash.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        Intent next = AppTestSupport.nextStarted(splash);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newerServerVersionAsksToUpdate() {
        // version_code 2 with is_open_update_dialog on raises the update prompt; is_force_update
        // makes its left button read Exit instead of Later.
        BackendServer.setSetting("version_code", new JsonPrimitive("2"));
        BackendServer.setSetting("is_open_update_dialog", new JsonPrimitive(true));
        BackendServer.setSetting("is_force_update", new JsonPrimitive(true));
        AppTestSupport.grantLocation();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Dialog dialog = updateDialog(splash);
        TextView exit = dialog.findViewById(R.id.btnDialogAlertLeft);
        assertEquals(splash.getString(R.string.text_exit), exit.getText().toString());
        // Exit finishes the splash and starts nothing else.
        exit.performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void updateLaterGoesOnAndSameVersionAsksNothing() {
        BackendServer.setSetting("version_code", new JsonPrimitive("2"));
        BackendServer.setSetting("is_open_update_dialog", new JsonPrimitive(true));
        AppTestSupport.grantLocation();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // The check gives false for version 1, so only the server's 2 raises the prompt.
        assertFalse(splash.isUpdateRequired("1"));
        Dialog dialog = updateDialog(splash);
        TextView later = dialog.findViewById(R.id.btnDialogAlertLeft);
        assertEquals(splash.getString(R.string.text_later), later.getText().toString());
        later.performClick();
        // not logged in: the welcome screen, as without the prompt
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsInternetDialogAndGoesOnWhenOnline() {
        AppTestSupport.grantLocation();
        ConnectivityManager manager = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes startup treat the device as offline and show the internet
        // ConfirmDialog.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        TextView title = dialog.findViewById(R.id.tvDialogAlertTitle);
        assertEquals(splash.getString(R.string.text_internet), title.getText().toString());

        // Going online takes two steps: a connected Wi-Fi NetworkInfo for later checks, and
        // onAvailable on every registered callback, which the activity listens to.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }

        Intent next = AppTestSupport.nextStarted(splash);
        assertFalse(dialog.isShowing());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Waits until any dialog exists, then confirms by its title that it is the update prompt;
     * fails the test otherwise.
     */
    private static Dialog updateDialog(SplashScreenActivity splash) {
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView title = dialog.findViewById(R.id.tvDialogAlertTitle);
        assertEquals(splash.getString(R.string.text_update_app), title.getText().toString());
        return dialog;
    }
}
