/*
 * Shows a dialog that cannot be cancelled, collects a six-character code for a phone number,
 * checks the code with the server, and passes the returned user id and server token to a subclass.
 * Typing the sixth character starts verification. A countdown starts in the constructor. When it
 * reaches zero, the code is requested again automatically, and the countdown restarts only after a
 * successful reply. startResendTimer and stopResendTimer share the timer fields, and detaching the
 * window stops the countdown.
 */
package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daba.users.R;
import com.veldedor.component.otpview.PinView;
import com.veldedor.models.responsemodels.ForgotPasswordOTPVerificationResponse;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OtpVerificationDialog extends Dialog {
    private PinView otpView;
    private String phone;
    private TextView resendText;
    private Context context;

    /**
     * Non-null only while timerRunning is true; stopResendTimer clears both together.
     */
    private CountDownTimer resendTimer;

    /**
     * Guards startResendTimer so that two countdowns can never overlap.
     */
    private boolean timerRunning = false;
    /**
     * Used for the first countdown and for every restart after a successful resend; 120 seconds
     * shows as 02:00 and counts down to 00:00.
     */
    private int resendSeconds = 120;

    public OtpVerificationDialog(Context context, String phone) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forgot_password_otp_verification);
        this.phone = phone;
        this.context = context;
        otpView = findViewById(R.id.otp_view);
        resendText = findViewById(R.id.tvResendIn);

        // The left button only closes the dialog; onOtpVerified is never called on that path.
        findViewById(R.id.btnDialogAlertLeft).setOnClickListener(this::onLeftButtonClick);

        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        // Back presses and outside taps cannot close the dialog, so it ends only through the left
        // button or a successful verification.
        setCancelable(false);
        startResendTimer(resendSeconds);
        otpView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the trimmed text is exactly six characters long. Any later edit
                // that leaves six characters, such as replacing one digit, sends another
                // verification request.
                if (s.toString().trim().length() == 6) {
                    verifyOtp(s.toString());
                }
            }
        });
    }

    /**
     * Posts type 7 with the stored phone to the forgotPassword endpoint to request a fresh code.
     */
    private void resendOtp(String phone) {

        JSONObject mainJson = new JSONObject();
        AppUtils.showProgressDialog(context, false);

        try {
            mainJson.put("type", 7);
            mainJson.put("phone", phone);

        } catch (JSONException e) {
            // A JSONException is only logged; the request is still sent with whatever fields were
            // put before the failure.
            Logger.logException("LOG_IN_FRAGMENT", e);
        }

        ApiClient.getRetrofit().create(ApiInterface.class)
                .forgotPassword(ApiClient.jsonObjectToRequestBody(mainJson))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        AppUtils.dismissProgressDialog();
                        // The body is read only when this check passes; otherwise the progress
                        // dialog simply closes and nothing else happens.
                        if (CurrencyFormatter.getInstance().isSuccessful(response)) {
                            if (response.body().isSuccess()) {
                                // The restart succeeds because onFinish cleared timerRunning
                                // before it called resendOtp.
                                startResendTimer(resendSeconds);
                                AppUtils.showToast(context.getResources().getString(R.string.text_resent_code), context);
                            } else {
                                AppUtils.showErrorCode(response.body().getErrorCode(), context);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        Logger.logException("LOG_IN_FRAGMENT", t);
                        // On a network failure the countdown is not restarted, so no further
                        // automatic resend happens while the dialog stays open.
                        AppUtils.dismissProgressDialog();


                    }
                });
    }

    /**
     * Sends the same type and phone as resendOtp, plus the typed code, to the verification
     * endpoint.
     */
    private void verifyOtp(String otp) {
        JSONObject mainJson = new JSONObject();
        AppUtils.showProgressDialog(context, false);

        try {
            mainJson.put("type", 7);
            mainJson.put("phone", phone);
            mainJson.put("otp", otp);

        } catch (JSONException e) {
            Logger.logException("LOG_IN_FRAGMENT", e);
        }

        ApiClient.getRetrofit().create(ApiInterface.class)
                .verifyForgotPasswordOTP(ApiClient.jsonObjectToRequestBody(mainJson))
                .enqueue(new Callback<ForgotPasswordOTPVerificationResponse>() {
                    @Override
                    public void onResponse(Call<ForgotPasswordOTPVerificationResponse> call, Response<ForgotPasswordOTPVerificationResponse> response) {
                        AppUtils.dismissProgressDialog();
                        if (CurrencyFormatter.getInstance().isSuccessful(response)) {
                            if (response.body().isSuccess()) {
                                // The dialog is closed before onOtpVerified runs, so the subclass
                                // receives the id and token after this dialog is already
                                // dismissed.
                                dismiss();
                                ForgotPasswordOTPVerificationResponse responseData = response.body();
                                onOtpVerified(responseData.getId(), responseData.getServerToken());
                            } else {
                                AppUtils.showErrorCode(response.body().getErrorCode(), context);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ForgotPasswordOTPVerificationResponse> call, Throwable t) {
                        Logger.logException("LOG_IN_FRAGMENT", t);
                        AppUtils.dismissProgressDialog();


                    }
                });
    }

    private void onLeftButtonClick(View v) {
        dismiss();
    }

    /**
     * Start timer for resend the otp
     * @param durationInSeconds the time duration in seconds
     */
    private void startResendTimer(int durationInSeconds) {
        if (!timerRunning && durationInSeconds > 0) {
            Logger.log("RESEND_TIMER", "START");
            timerRunning = true;
            // The duration is converted to milliseconds with a long multiplier and ticks every
            // second; for example, 120 becomes 120000 ms.
            resendTimer = new CountDownTimer(durationInSeconds * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Minutes and seconds are taken modulo an hour and a minute. For example,
                    // 95000 ms gives 1 minute and 95 − 60 = 35 seconds, shown as "01:35".
                    String time = String.format(Locale.US, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    resendText.setText(time);
                }

                @Override
                public void onFinish() {
                    // Stopping first resets timerRunning, which lets a successful resend start a
                    // new countdown.
                    stopResendTimer();
                    resendOtp(phone);
                }
            }.start();
        }
    }

    private void stopResendTimer() {
        // The guard makes repeated calls harmless, and it keeps cancel from being called on a null
        // timer.
        if (timerRunning) {
            timerRunning = false;
            resendTimer.cancel();
            resendTimer = null;
            Logger.log("RESEND_TIMER", "STOP");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the countdown so that onFinish cannot trigger a resend after the dialog's window
        // is gone.
        stopResendTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Function call on otp verification success.
     * @param userId user id of the user
     * @param serverToken  server token of the user
     */
    public abstract void onOtpVerified(String userId, String serverToken);
}
