/*
 * Exercises the registration tab of LoginActivity against BackendServer: photo upload through
 * gallery and cropper, phone-code confirmation, referral codes, refused input, social sign-up
 * followed by social login, and country choice from location or search. setUp resets the server
 * and stores its settings before each test. A test that changes a setting calls storeSettings
 * again before openRegister, so the form sees the new values. The fields login and form are set by
 * openRegister and used by fill, setText and text, so openRegister must run first in every test.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.daba.users.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonPrimitive;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.veldedor.component.ChoosePictureDialog;
import com.veldedor.component.CustomAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import social.SocialSignIn;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
    /**
     * Set by openRegister; its shadow gives the started intents the tests check.
     */
    private LoginActivity login;
    private View form;

    /**
     * Resets BackendServer so each test starts from the same data, then stores its settings before
     * any screen opens.
     */
    @Before
    public void setUp() {
        AppTestSupport.backend();
        BackendServer.reset();
        LoginActivityTest.storeSettings();
    }

    @Test
    public void newUserWithPhotoRegistersAfterPhoneCodeAndLogsInAgain() throws IOException {
        openRegister();
        // Without a location the form starts on United States with +1, the code later expected in
        // prefs.
        assertEquals("United States", text(R.id.etSelectCountry));
        assertEquals("+1", ((Spinner) form.findViewById(R.id.spinnerCountryPhoneCode)).getSelectedItem());
        choosePhotoFromGallery();

        fill("Nia", "Park", "nia@mail.example", "secret1", "secret1", "Springfield", "2125550199");
        form.findViewById(R.id.btnRegister).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog));
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        // The phone-code dialog is a CustomAlertDialog; the code goes into its second text field
        // and is sent with the right button.
        EditText code = otpDialog.findViewById(R.id.etDialogEditTextTwo);
        // A code that does not match must set an error on the field and leave the dialog in place,
        // so the same dialog takes the correct code next.
        code.setText("000000");
        otpDialog.findViewById(R.id.btnDialogAlertRight).performClick();
        assertEquals(login.getString(R.string.msg_sms_otp_wrong), code.getError().toString());
        // lastOtp reads the code the server produced for this number, so the test never hard-codes
        // it.
        code.setText(BackendServer.lastOtp("2125550199"));
        otpDialog.findViewById(R.id.btnDialogAlertRight).performClick();

        // Only after the matching code does registration finish and start HomeActivity.
        assertEquals(HomeActivity.class.getName(), AppTestSupport.nextStarted(login).getComponent().getClassName());
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(LoginActivityTest.prefs().isPhoneVerified());
        assertEquals("+1", LoginActivityTest.prefs().getCountryPhoneCode());
        // The saved image URL starting with uploads/ shows the cropped picture reached the server.
        assertTrue(LoginActivityTest.prefs().getImageUrl().startsWith("uploads/"));

        // Clearing the session and logging in again with email and password shows the account was
        // saved on the server, not only in prefs.
        LoginActivityTest.prefs().clearSession();
        assertEquals(HomeActivity.class.getName(), LoginActivityTest.logIn(LoginActivityTest.openLogin(),
                "nia@mail.example", "secret1").getComponent().getClassName());
        assertEquals("Nia", LoginActivityTest.prefs().getFirstName());
    }

    @Test
    public void referralCodeIsCheckedAndCreditsTheNewUser() {
        // With phone verification off the form skips the code dialog; storeSettings runs again so
        // the change reaches the prefs the form reads.
        BackendServer.setSetting("is_verify_phone", new JsonPrimitive(false));
        LoginActivityTest.storeSettings();
        openRegister();
        assertEquals(View.VISIBLE, form.findViewById(R.id.llReferral).getVisibility());

        ((EditText) form.findViewById(R.id.etReferralCode)).setText("NOPE123");
        // An unknown code gives a toast and empties the field.
        form.findViewById(R.id.tvReferralApply).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "Invalid referral code".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(R.id.etReferralCode));

        ((EditText) form.findViewById(R.id.etReferralCode)).setText("DEMO1234");
        form.findViewById(R.id.tvReferralApply).performClick();
        // A valid code shows ivSuccess and disables the field, so the applied code cannot be
        // edited.
        assertTrue(AppTestSupport.idleUntil(() -> form.findViewById(R.id.ivSuccess).getVisibility() == View.VISIBLE));
        assertFalse(form.findViewById(R.id.etReferralCode).isEnabled());

        // no code to verify: registration goes straight to the server
        fill("Ola", "Berg", "ola@mail.example", "secret1", "secret1", "Riverside", "2125550177");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(HomeActivity.class.getName(), AppTestSupport.nextStarted(login).getComponent().getClassName());
        // The new user's wallet holds 5.0 after registering with the applied code; compared within
        // 0.001 because it is a double.
        assertEquals(5.0, LoginActivityTest.prefs().getWalletAmount(), 0.001);
    }

    @Test
    public void incompleteOrTakenDetailsAreRefused() {
        openRegister();
        // Each refusal is tried in turn on the same form; fill overwrites every field, so earlier
        // values do not carry over. Here the retyped password differs.
        fill("Ola", "Berg", "ola@mail.example", "secret1", "secret2", "Riverside", "2125550177");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(login.getString(R.string.msg_enter_password_not_match),
                ((EditText) form.findViewById(R.id.etRegisterPasswordRetype)).getError().toString());

        fill("Ola", "Berg", "ola@mail.example", "secret1", "secret1", "Riverside", "2125550177");
        ((CheckBox) form.findViewById(R.id.cbTcPolicy)).setChecked(false);
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(login.getString(R.string.msg_plz_accept_tc), ShadowToast.getTextOfLatestToast());
        AppTestSupport.idleFor(300);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);

        // Same details but a phone number the server already holds; it is refused, no activity
        // starts and prefs stay logged out.
        fill("Ola", "Berg", "ola@mail.example", "secret1", "secret1", "Riverside", "2125550123");
        form.findViewById(R.id.btnRegister).performClick();
        assertTrue(AppTestSupport.idleUntil(() ->
                "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(LoginActivityTest.prefs().isLoggedIn());
    }

    @Test
    public void socialAccountFillsRegistrationAndThenLogsIn() {
        // Social buttons show only with is_login_by_social on; phone verification off lets
        // registration finish without the code dialog.
        BackendServer.setSetting("is_login_by_social", new JsonPrimitive(true));
        BackendServer.setSetting("is_verify_phone", new JsonPrimitive(false));
        LoginActivityTest.storeSettings();
        openRegister();
        assertTrue(form.findViewById(R.id.llSocialButton).isShown());

        // no account from the provider: nothing changes
        form.findViewById(R.id.btnGoogleLogin).performClick();
        // A short idle gives the sign-in callback time to run; the email must still be empty.
        AppTestSupport.idleFor(100);
        assertEquals("", text(R.id.etRegisterEmail));

        // The identity carries a social id, email, first and last name, with its fifth argument
        // null; supplyIdentity makes the next GOOGLE sign-in return it.
        SocialSignIn.Identity sam = new SocialSignIn.Identity("g-778", "sam@mail.example", "Sam", "Lee", null);
        SocialSignIn.supplyIdentity(SocialSignIn.GOOGLE, sam);
        form.findViewById(R.id.btnGoogleLogin).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "sam@mail.example".equals(text(R.id.etRegisterEmail))));
        // The provider's email fills the form and is locked, and the password field is hidden, so
        // only city, mobile and terms remain.
        assertFalse(form.findViewById(R.id.etRegisterEmail).isEnabled());
        assertEquals("Sam", text(R.id.etRegisterFirstName));
        assertEquals(View.GONE, form.findViewById(R.id.tilPassword).getVisibility());

        setText(R.id.etSelectCity, "Springfield");
        setText(R.id.etRegisterMobileNumber, "2125550166");
        ((CheckBox) form.findViewById(R.id.cbTcPolicy)).setChecked(true);
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(HomeActivity.class.getName(), AppTestSupport.nextStarted(login).getComponent().getClassName());
        // Kept to prove the later social login reaches the same account.
        String userId = LoginActivityTest.prefs().getUserId();

        LoginActivityTest.prefs().clearSession();
        LoginActivity again = LoginActivityTest.openLogin();
        // The identity is supplied again before the login screen's GOOGLE button is clicked.
        SocialSignIn.supplyIdentity(SocialSignIn.GOOGLE, sam);
        again.getSupportFragmentManager().findFragmentByTag("LOGIN").getView()
                .findViewById(R.id.btnGoogleLogin).performClick();
        assertEquals(HomeActivity.class.getName(), AppTestSupport.nextStarted(again).getComponent().getClassName());
        assertEquals(userId, LoginActivityTest.prefs().getUserId());
        // The social id from the identity is stored in prefs after the login.
        assertEquals("g-778", LoginActivityTest.prefs().getSocialId());
    }

    /** A geocoder whose place has no country name. */
    @Implements(Geocoder.class)
    public static class NamelessPlaceGeocoder {
        /**
         * Replaces Geocoder.getFromLocation: for any coordinates it returns one Address holding
         * only a locale, with no country name.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return List.of(new Address(Locale.US));
        }
    }

    @Test
    @Config(shadows = NamelessPlaceGeocoder.class)
    public void aPlaceWithoutACountryNameSelectsTheFirstCountry() {
        // Location is granted and a last known GPS fix is set before the form opens, so the form
        // can look it up; with the nameless place from the shadow geocoder, the country field must
        // still read United States.
        AppTestSupport.grantLocation();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.006);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        openRegister();
        assertTrue(AppTestSupport.idleUntil(() -> "United States".equals(text(R.id.etSelectCountry))));
    }

    @Test
    public void countrySearchChangesTheListOnlyWhenItsResultIsShown() {
        openRegister();
        form.findViewById(R.id.etSelectCountry).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.rcvCountryCode);
        // Running the filter by itself for ind leaves 3 items in the adapter; typing ind into the
        // search box and idling must then leave only India among the visible rows.
        AppTestSupport.runFilteringStep(((android.widget.Filterable) list.getAdapter()).getFilter(), "ind");
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) picker.findViewById(R.id.etCountrySearch)).setText("ind");
        AppTestSupport.idleFor(100);
        assertEquals(java.util.List.of("India"), AppTestSupport.visibleTexts(list));
    }

    /**
     * Opens login, selects the second tab, idles 100 ms for the fragment to attach, and takes the
     * REGISTER fragment's view; fails at once if that view is not shown.
     */
    private void openRegister() {
        login = LoginActivityTest.openLogin();
        ((TabLayout) login.findViewById(R.id.tabLogin)).getTabAt(1).select();
        AppTestSupport.idleFor(100);
        form = login.getSupportFragmentManager().findFragmentByTag("REGISTER").getView();
        assertTrue(form.isShown());
    }

    /** Gallery picture -> cropper stand-in -> back to the form. */
    private void choosePhotoFromGallery() throws IOException {
        // Both permissions are granted before the click, so the ChoosePictureDialog is expected to
        // open straight away.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.ivRegisterProfileImageSelect).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose instanceof ChoosePictureDialog);
        choose.findViewById(R.id.tvGallery).performClick();
        Intent gallery = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // A real 8 by 8 JPEG is written to the cache so the picked Uri points at a readable image.
        File picture = new File(login.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery result makes the form start the crop activity; that activity is built and
        // set up, and its own result code and intent are passed back as the crop result.
        shadowOf(login).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(login).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(login).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Idles 300 ms so the form can handle the cropped image before the test goes on.
        AppTestSupport.idleFor(300);
    }

    /**
     * Sets every field and ticks the terms box last, so each call leaves a complete form; a test
     * that needs the box off unticks it afterwards.
     */
    private void fill(String first, String last, String email, String password, String retype, String city,
                      String mobile) {
        setText(R.id.etRegisterFirstName, first);
        setText(R.id.etRegisterLastName, last);
        setText(R.id.etRegisterEmail, email);
        setText(R.id.etRegisterPassword, password);
        setText(R.id.etRegisterPasswordRetype, retype);
        setText(R.id.etSelectCity, city);
        setText(R.id.etRegisterMobileNumber, mobile);
        ((CheckBox) form.findViewById(R.id.cbTcPolicy)).setChecked(true);
    }

    private void setText(int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /**
     * Reads an EditText's current text; an empty field gives an empty string.
     */
    private String text(int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }
}
