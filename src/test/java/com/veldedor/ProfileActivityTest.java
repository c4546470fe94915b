/*
 * Robolectric tests of the profile screen, run against the in-process test backend with the demo
 * user logged in before each test. The profile opens read-only; the edit button switches it to
 * edit mode and then acts as save. A changed phone first asks for a code that the backend records,
 * and every save ends in a password dialog. The tests check the saved values through a reopened
 * screen, the stored preferences, toasts and backend calls. Helper methods drive the edit toggle,
 * the picture source dialog and the password dialog, and wait for dialogs to appear because saving
 * runs asynchronously.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.daba.users.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.veldedor.component.ChoosePictureDialog;
import com.veldedor.component.CustomAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Resets the backend and stores settings before logging in, so each test starts with the same
     * demo account and no leftover server state.
     */
    @Before
    public void setUp() {
        AppTestSupport.backend();
        BackendServer.reset();
        LoginActivityTest.storeSettings();
        LoginActivityTest.logInDemo();
    }

    @Test
    public void changedPhoneIsVerifiedConfirmedWithPasswordAndShownAfterReopening() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Demo", text(profile, R.id.etProfileFirstName));
        assertEquals("2125550123", text(profile, R.id.etProfileMobileNumber));
        assertEquals("United States", text(profile, R.id.etSelectCountry));
        // Fields start disabled until edit mode is entered.
        assertFalse(profile.findViewById(R.id.etProfileFirstName).isEnabled());

        edit(profile);
        ((EditText) profile.findViewById(R.id.etProfileFirstName)).setText("Dana");
        ((EditText) profile.findViewById(R.id.etProfileMobileNumber)).setText("2125550144");
        profile.rightButton.performClick();
        Dialog otpDialog = latestAlert();
        ((EditText) otpDialog.findViewById(R.id.etDialogEditTextTwo)).setText(BackendServer.lastOtp("2125550144"));
        otpDialog.findViewById(R.id.btnDialogAlertRight).performClick();
        confirmPassword("demo1234");
        assertTrue(AppTestSupport.idleUntil(profile::isFinishing));
        // Success is shown by the screen finishing with a toast; the reopened screen proves the
        // new name and phone were saved, not just typed.
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());

        ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Dana", text(reopened, R.id.etProfileFirstName));
        assertEquals("2125550144", text(reopened, R.id.etProfileMobileNumber));
    }

    @Test
    public void wrongPasswordLeavesProfileUnchanged() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        edit(profile);
        ((EditText) profile.findViewById(R.id.etProfileFirstName)).setText("Dana");
        profile.rightButton.performClick();
        // the phone and e-mail are unchanged: no code, straight to the password
        confirmPassword("not-mine");
        assertTrue(AppTestSupport.idleUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(profile.isFinishing());
        // The stored first name stays the old one, so nothing is written to preferences when the
        // password is rejected.
        assertEquals("Demo", LoginActivityTest.prefs().getFirstName());
    }

    @Test
    public void cameraWritesToSharedFileAndGalleryPhotoIsCroppedAndUploaded() throws IOException {
        // Both permissions are granted up front so that choosing a source starts an intent
        // straight away instead of asking.
        shadowOf(LoginActivityTest.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        edit(profile);
        // Clears the shared file roots so the camera's output file is created fresh for this test.
        AppTestSupport.clearSharedFileRoots();
        Intent camera = choosePictureSource(profile, R.id.tvCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a content URI under the app's own authority rather than a raw file
        // path.
        assertEquals("com.daba.users", output.getAuthority());

        Intent gallery = choosePictureSource(profile, R.id.tvGallery);
        File picture = new File(profile.getCacheDir(), "me.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            // Writes a small real JPEG, because the crop screen has to decode the picked image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A gallery result does not update the profile directly; it first starts the crop screen,
        // whose result is then fed back.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // Gives the cropped image time to be processed before saving.
        AppTestSupport.idleFor(300);

        profile.rightButton.performClick();
        confirmPassword("demo1234");
        assertTrue(AppTestSupport.idleUntil(profile::isFinishing));
        // The saved image path begins with the backend's upload folder, so the picture was sent
        // with the profile save.
        assertTrue(LoginActivityTest.prefs().getImageUrl().startsWith("uploads/"));
    }

    @Test
    public void logOutEndsServerSessionAndRenewsGuestCartToken() throws IOException {
        // (the user menu's confirm dialog leading here is HomeActivityTest's)
        String userId = LoginActivityTest.prefs().getUserId();
        // Keeps the old credentials to prove afterwards that the backend no longer accepts them.
        String serverToken = LoginActivityTest.prefs().getServerToken();
        String cartToken = LoginActivityTest.prefs().getCartUniqueToken();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.logOut();
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(profile).getComponent().getClassName());
        assertFalse(LoginActivityTest.prefs().isLoggedIn());
        // Logging out replaces the guest cart token rather than keeping the logged-in user's one.
        assertFalse(cartToken.equals(LoginActivityTest.prefs().getCartUniqueToken()));
        // A second logOut with the old user id and token fails on the backend, which shows the
        // session was ended there.
        assertFalse(LoginActivityTest.api().logOut(LoginActivityTest.json("user_id", userId,
                "server_token", serverToken)).execute().body().isSuccess());
    }

    /**
     * Toggles into edit mode and checks the button label switches from edit to save and the fields
     * become enabled.
     */
    private static void edit(ProfileActivity profile) {
        assertEquals(profile.getString(R.string.text_edit), profile.rightButton.getText().toString());
        profile.rightButton.performClick();
        assertEquals(profile.getString(R.string.text_save), profile.rightButton.getText().toString());
        assertTrue(profile.findViewById(R.id.etProfileFirstName).isEnabled());
    }

    /**
     * Opens the picture source dialog from the profile image, taps the given source and returns
     * the intent the activity started.
     */
    private static Intent choosePictureSource(ProfileActivity profile, int source) {
        profile.findViewById(R.id.ivProfileImageSelect).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose instanceof ChoosePictureDialog);
        choose.findViewById(source).performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    /**
     * Idles until the newest dialog is a shown CustomAlertDialog, since dialogs appear only after
     * asynchronous steps finish.
     */
    private static Dialog latestAlert() {
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the dialog is the account verification one before typing the password and confirming.
     */
    private static void confirmPassword(String password) {
        Dialog dialog = latestAlert();
        assertEquals(dialog.getContext().getString(R.string.text_verify_account),
                ((TextView) dialog.findViewById(R.id.tvDialogAlertTitle)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etDialogEditTextTwo)).setText(password);
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
