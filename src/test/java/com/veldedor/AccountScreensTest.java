/*
 * Drives three account screens against the local backend with the demo user logged in. The
 * settings test checks the image switches, then changes the language to French and rebuilds the
 * screen to see it. The referral test checks the wallet and code and the share chooser it builds.
 * The help test checks the link spans and the call and mail rows, first with no mail handler and
 * then with one. The setUp steps must run in their order, because every screen reads the server
 * and the stored login.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.daba.users.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Settings, referral share and help. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() {
        // backend() must come first: it sets the API host and loads Retrofit as on a device, so
        // that answers arrive on the main looper; reset() then gives each test the same server
        // data.
        AppTestSupport.backend();
        BackendServer.reset();
        LoginActivityTest.storeSettings();
        LoginActivityTest.logInDemo();
    }

    @Test
    public void settingSwitchesWriteTheirPreferencesAndLanguageRestartsInFrench() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The notification row is expected to stay hidden on this screen.
        assertEquals(View.GONE, settings.findViewById(R.id.llNotification).getVisibility());
        SwitchCompat storeImage = settings.findViewById(R.id.switchStoreImage);
        // The store image switch starts checked, so one click turns the stored preference off; the
        // product switch is checked the same way.
        assertTrue(storeImage.isChecked());
        storeImage.performClick();
        assertFalse(LoginActivityTest.prefs().isLoadStoreImage());
        ((SwitchCompat) settings.findViewById(R.id.switchProductImage)).performClick();
        assertFalse(LoginActivityTest.prefs().isLoadProductImage());

        assertEquals("English", ((TextView) settings.findViewById(R.id.tvLanguage)).getText().toString());
        settings.findViewById(R.id.llLanguage).performClick();
        // Choosing the second language writes both its code and its list index (1), then finishes
        // the screen and restarts at the splash screen.
        LoginActivityTest.chooseLanguage("Français");
        assertEquals("fr", LoginActivityTest.prefs().getLanguageCode());
        assertEquals(1, LoginActivityTest.prefs().getLanguageIndex());
        assertTrue(settings.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // A fresh screen is built so its labels come from the stored language; the switch label
        // must now be the French text.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Afficher les photos des magasins",
                ((TextView) settings.findViewById(R.id.switchStoreImage)).getText().toString());
    }

    @Test
    public void referralShowsWalletAndCodeAndSharesPlainTextWithoutFacebook() throws Exception {
        // Two apps are registered for plain-text ACTION_SEND, so the share chooser has more than
        // one candidate.
        ShadowPackageManager packages = shadowOf(LoginActivityTest.app().getPackageManager());
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        for (ComponentName app : new ComponentName[]{new ComponentName("com.facebook.katana", "Share"),
                new ComponentName("org.example.mail", "Compose")}) {
            packages.addActivityIfNotPresent(app);
            packages.addIntentFilterForActivity(app, send);
        }

        ReferralShareActivity referral = Robolectric.buildActivity(ReferralShareActivity.class).setup().get();
        assertEquals("25.00 USD", ((TextView) referral.findViewById(R.id.tvWalletAmount)).getText().toString());
        assertEquals("DEMO1234", ((TextView) referral.findViewById(R.id.tvReferralCode)).getText().toString());
        referral.findViewById(R.id.btnShareReferral).performClick();

        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // After the share click, the chooser's main intent is aimed at the mail app, and no other
        // initial intents are offered, so the other registered app is left out.
        assertEquals("org.example.mail", share.getPackage());
        // The shared text must end with a space and the referral code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" DEMO1234"));
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(0, others.length);
    }

    @Test
    public void helpLinksDialsAndMailsFromTheSettings() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Spanned terms = (Spanned) ((TextView) help.findViewById(R.id.tvTandC)).getText();
        // Each legal text view must hold a URLSpan, and the first span's URL is compared.
        assertEquals("https://shop.example/terms", terms.getSpans(0, terms.length(), URLSpan.class)[0].getURL());
        Spanned policy = (Spanned) ((TextView) help.findViewById(R.id.tvPolicy)).getText();
        assertEquals("https://shop.example/privacy", policy.getSpans(0, policy.length(), URLSpan.class)[0].getURL());

        help.findViewById(R.id.llCall).performClick();
        Intent dial = shadowOf(help).getNextStartedActivity();
        // The call row opens the dialer with a tel: URI; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+12125550100", dial.getDataString());

        help.findViewById(R.id.llMail).performClick();
        // With no app for mailto, the click only shows the not-installed toast.
        assertEquals(help.getString(R.string.msg_google_mail_app_not_installed), ShadowToast.getTextOfLatestToast());
        ComponentName gmail = new ComponentName("com.google.android.gm", "Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        // An activity with a VIEW, DEFAULT and mailto filter is registered, so the second click
        // can start a mailto intent to the support address with a query part.
        shadowOf(help.getPackageManager()).addActivityIfNotPresent(gmail);
        shadowOf(help.getPackageManager()).addIntentFilterForActivity(gmail, mailto);
        help.findViewById(R.id.llMail).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertTrue(mail.getDataString().startsWith("mailto:support@shop.example?"));
    }
}
