/*
 * Drives the login screen under Robolectric against the in-process backend. It covers e-mail or
 * phone login, local input checks, the started-for-result path, the forgot-password flow through
 * its phone, code and reset dialogs, and the language switch. Before each test the backend is
 * reset and its settings are copied into preferences, because the screen reads the login mode and
 * the language list from there. The static helpers at the bottom are package-visible so other
 * account tests can reuse them: they build requests with the app's own API client, log in on the
 * screen, and pick rows in the language dialog.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonPrimitive;
import com.veldedor.component.CustomAlertDialog;
import com.veldedor.component.LanguageDialog;
import com.veldedor.component.OtpVerificationDialog;
import com.veldedor.component.ResetPasswordDialog;
import com.veldedor.models.responsemodels.AppSettingDetailResponse;
import com.veldedor.models.responsemodels.UserDataResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.ConnectionChecker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The backend is reset before storeSettings posts to it, so every test starts from the
     * server's default settings and not from one a previous test changed, such as
     * is_login_by_email.
     */
    @Before
    public void setUp() {
        AppTestSupport.backend();
        BackendServer.reset();
        storeSettings();
    }

    @Test
    public void storedUserLogsInWithEmailOrPhoneAndHomeOpens() {
        // With the default settings both kinds of identifier are accepted, and the field hint says
        // so.
        LoginActivity login = openLogin();
        assertEquals(login.getString(R.string.text_email_or_phone),
                ((TextInputLayout) login.findViewById(R.id.tilEmail)).getHint().toString());
        assertEquals(HomeActivity.class.getName(), logIn(login, "demo@shop.example", "demo1234")
                .getComponent().getClassName());
        assertEquals("Logged in successfully", ShadowToast.getTextOfLatestToast());
        // The same preferences are read again after the second login, so they show what the screen
        // stored then.
        ConnectionChecker prefs = prefs();
        assertEquals("Demo", prefs.getFirstName());
        assertFalse(prefs.getServerToken().isEmpty());

        // clearSession drops the first login, so the phone-number login must succeed on its own
        // and store its own user id.
        prefs.clearSession();
        assertEquals(HomeActivity.class.getName(), logIn(openLogin(), "2125550123", "demo1234")
                .getComponent().getClassName());
        assertEquals("5f7000000000000000000001", prefs.getUserId());
    }

    @Test
    public void wrongPasswordShowsServerErrorAndShortInputIsRefused() {
        LoginActivity login = openLogin();
        // A rejected login starts no screen, so logIn returns null, and the toast carries the
        // server's message text.
        assertNull(logIn(login, "demo@shop.example", "wrong-password"));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().isLoggedIn());

        // These checks run on the click itself with no server call, so the field errors can be
        // read without idling the looper.
        EditText password = login.findViewById(R.id.etLoginPassword);
        enter(login, "demo@shop.example", "12345");
        assertEquals(login.getString(R.string.msg_please_enter_valid_password), password.getError().toString());
        EditText email = login.findViewById(R.id.etLoginEmail);
        enter(login, "", "demo1234");
        assertEquals(login.getString(R.string.msg_please_enter_valid_email_or_phone), email.getError().toString());
        // Idling afterwards shows that neither refused input led to a server call that opened a
        // screen.
        AppTestSupport.idleFor(300);
        assertNull(shadowOf(login).getNextStartedActivity());

        // phone login only: the hint says so and an e-mail address is refused
        BackendServer.setSetting("is_login_by_email", new JsonPrimitive(false));
        // The setting is changed only on the server, so it has to be copied into preferences
        // again, and a new screen is opened so it reads the new mode.
        storeSettings();
        login = openLogin();
        assertEquals(login.getString(R.string.text_phone),
                ((TextInputLayout) login.findViewById(R.id.tilEmail)).getHint().toString());
        enter(login, "demo@shop.example", "demo1234");
        assertEquals(login.getString(R.string.msg_please_enter_valid_phone),
                ((EditText) login.findViewById(R.id.etLoginEmail)).getError().toString());
    }

    @Test
    public void startedForResultReturnsOkInsteadOfOpeningHome() {
        LoginActivity login = openLogin();
        // With a calling activity set, a successful login finishes with RESULT_OK and starts no
        // screen; idleUntil waits for the login reply.
        shadowOf(login).setCallingActivity(new ComponentName(login, HomeActivity.class));
        enter(login, "demo@shop.example", "demo1234");
        assertTrue(AppTestSupport.idleUntil(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordResetsWithPhoneCodeAndOnlyTheNewPasswordLogsIn() {
        // The phone dialog closes once the code dialog appears, a wrong code keeps the code dialog
        // open, and only the code the backend really sent leads on to the reset dialog.
        LoginActivity login = openLogin();
        login.findViewById(R.id.tvForgotPassword).performClick();
        Dialog phoneDialog = ShadowDialog.getLatestDialog();
        assertTrue(phoneDialog instanceof CustomAlertDialog);
        ((EditText) phoneDialog.findViewById(R.id.etDialogEditTextTwo)).setText("2125550123");
        phoneDialog.findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OtpVerificationDialog));
        assertFalse(phoneDialog.isShowing());
        Dialog otpDialog = ShadowDialog.getLatestDialog();

        EditText otp = otpDialog.findViewById(R.id.otp_view);
        // A code the backend did not send is refused with a toast and leaves the dialog open.
        otp.setText("000000");
        assertTrue(AppTestSupport.idleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(otpDialog.isShowing());
        // after the countdown a new code is sent by itself and the countdown starts again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(AppTestSupport.idleUntil(() -> login.getString(R.string.text_resent_code)
                .equals(ShadowToast.getTextOfLatestToast())));
        // The timer text is compared as a string, which works because it is zero-padded mm:ss: a
        // restarted countdown such as "01:58" sorts after "01:50", while one near its end, such as
        // "00:05", does not.
        assertTrue(((TextView) otpDialog.findViewById(R.id.tvResendIn)).getText().toString().compareTo("01:50") > 0);
        // lastOtp gives the code the backend sent last for this number, which is the code just
        // resent.
        otp.setText(BackendServer.lastOtp("2125550123"));
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ResetPasswordDialog));

        Dialog resetDialog = ShadowDialog.getLatestDialog();
        ((EditText) resetDialog.findViewById(R.id.etNewPassword)).setText("fresh-pass");
        ((EditText) resetDialog.findViewById(R.id.etConfirmNewPassword)).setText("fresh-pass");
        resetDialog.findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast())));

        // After the reset the old password is refused and only the new one opens home.
        assertNull(logIn(login, "2125550123", "demo1234"));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), logIn(login, "2125550123", "fresh-pass")
                .getComponent().getClassName());
    }

    @Test
    public void languageChoiceRestartsThroughSplashAndLaterRequestsCarryIt() throws IOException {
        // After a language is picked, the screen finishes and restarts through the splash screen,
        // and later requests carry the stored index in the lang header rather than the code.
        LoginActivity login = openLogin();
        TextView language = login.findViewById(R.id.tvLanguage);
        assertEquals("English", language.getText().toString());
        language.performClick();
        chooseLanguage("Français");

        assertEquals("fr", prefs().getLanguageCode());
        assertEquals(1, prefs().getLanguageIndex());
        assertTrue(login.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A one-element array holds the header because the lambda cannot assign a local variable.
        String[] lang = new String[1];
        // newBuilder keeps the app client's own interceptors, and OkHttp runs network interceptors
        // after application ones, so the recorded header is the one the app actually sends.
        OkHttpClient client = ((OkHttpClient) ApiClient.getRetrofit().callFactory()).newBuilder()
                .addNetworkInterceptor(chain -> {
                    lang[0] = chain.request().header("lang");
                    return chain.proceed(chain.request());
                }).build();
        client.newCall(new Request.Builder().url(ApiClient.getRetrofit().baseUrl() + "api/admin/get_setting_detail")
                .post(RequestBody.create(null, "{}")).build()).execute().close();
        // The header carries the language index stored above, 1 for the second entry, not the "fr"
        // code.
        assertEquals("1", lang[0]);
    }

    // ------------------------------------------------------------------ shared by the account tests

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ConnectionChecker prefs() {
        return ConnectionChecker.getInstance(app());
    }

    static ApiInterface api() {
        prefs(); // as in the app, the preferences set the lang header first
        return ApiClient.getRetrofit().create(ApiInterface.class);
    }

    /**
     * Arguments alternate key, value: json("type", "7", "device_type", "android") gives
     * {"type":"7","device_type":"android"}; an odd count throws at keysAndValues[i + 1], and a
     * repeated key keeps its last value.
     */
    static RequestBody json(String... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return ApiClient.jsonObjectToRequestBody(new JSONObject(map));
    }

    /** Loads the server's settings as the splash screen does: preferences and languages. */
    static void storeSettings() {
        try {
            // Checked IOExceptions are rethrown unchecked, so setUp and other callers need no
            // throws clause.
            Response<AppSettingDetailResponse> response = api()
                    .getAppSettingDetail(json("type", "7", "device_type", "android")).execute();
            prefs().putAppSettings(response.body());
            CurrentBooking.getInstance().setLangs(response.body().getLang());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the demo user in through the server, stored as the login screen stores it. */
    static void logInDemo() {
        try {
            Response<UserDataResponse> response = api().login(json("email", "demo@shop.example",
                    "password", "demo1234", "login_by", "manual")).execute();
            prefs().putUser(response.body().getUser());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static LoginActivity openLogin() {
        // setup() runs the screen through create, start, resume and visible, so its views and
        // click listeners are ready.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Only types and taps; any server reply arrives later, so callers that need it idle the looper
     * themselves.
     */
    static void enter(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.etLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in on the screen; the next started screen, or null when none starts. */
    static Intent logIn(Activity login, String email, String password) {
        // Clearing toasts first means the wait below ends only on this login's toast, which
        // appears on success and on failure alike; if no toast comes, the wait gives up and
        // whatever screen was started, usually none, is returned.
        ShadowToast.reset();
        enter(login, email, password);
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Taps the row of that name in the language dialog that is showing. */
    static void chooseLanguage(String name) {
        // The short idle lets the list lay out its rows, since only laid-out children are
        // searched; an unknown name ends the test with an AssertionError.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LanguageDialog);
        RecyclerView list = dialog.findViewById(R.id.rcvLanguage);
        AppTestSupport.idleFor(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppTestSupport.visibleTexts(row).contains(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no language row " + name);
    }
}
