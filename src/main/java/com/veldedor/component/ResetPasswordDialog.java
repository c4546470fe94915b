/*
 * Shows a dialog that cannot be cancelled, where the user enters and confirms a new password. Both
 * fields are checked locally, and if they pass, the password is sent to the reset endpoint
 * together with the user id and server token given at construction. submitNewPassword runs from
 * the right button and from the editor's done action, while the left button only closes the
 * dialog. On a successful reply the dialog closes and the server's message is shown.
 */
package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.daba.users.R;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResetPasswordDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText newPasswordView;
    private EditText confirmPasswordView;
    private TextView leftButton;
    private TextView rightButton;
    private Context context;
    /**
     * Stored exactly as passed in and sent unchanged as "id" and "server_token" in the reset
     * request.
     */
    private String userId, serverToken;

    public ResetPasswordDialog(Context context, String userId, String serverToken) {
        super(context);
        this.context = context;
        this.serverToken = serverToken;
        this.userId = userId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reset_password);
         newPasswordView = findViewById(R.id.etNewPassword);
         confirmPasswordView = findViewById(R.id.etConfirmNewPassword);
         leftButton = findViewById(R.id.btnDialogAlertLeft);
         rightButton = findViewById(R.id.btnDialogAlertRight);
         leftButton.setOnClickListener(this);
         rightButton.setOnClickListener(this);
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        // Back presses and outside taps are ignored, so the dialog closes only through the left
        // button or a successful reset.
        setCancelable(false);
    }

    public void submitNewPassword(){
        // Length is checked before the fields are compared, and both checks use trimmed text. For
        // example, "abc12" fails here with 5 characters, while "abc123" against "abc124" passes
        // this check and fails the match check.
        if (newPasswordView.getText().toString().trim().length() < 6) {
            newPasswordView.setError(context.getString(R.string.msg_please_enter_valid_password));
            newPasswordView.requestFocus();
        } else if (!TextUtils.equals(newPasswordView.getText().toString().trim(),
                confirmPasswordView.getText().toString().trim())) {
            confirmPasswordView.setError(context.getResources().getString(R.string.msg_incorrect_confirm_password));
            confirmPasswordView.requestFocus();
        } else {
            JSONObject mainJson = new JSONObject();
            AppUtils.showProgressDialog(context, false);

            try {
                mainJson.put("type", 7);
                mainJson.put("id", userId);
                mainJson.put("server_token", serverToken);
                // The trimmed value is sent, the same string that was validated; "  abc123 " is
                // submitted as "abc123".
                mainJson.put("password", newPasswordView.getText().toString().trim());

            } catch (JSONException e) {
                // A JSONException is only logged, and the request is still sent with the fields
                // that were added before it.
                Logger.logException("LOG_IN_FRAGMENT", e);
            }

            ApiClient.getRetrofit().create(ApiInterface.class)
                    .resetPassword(ApiClient.jsonObjectToRequestBody(mainJson))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgressDialog();
                            // The body is read only when this check passes; otherwise only the
                            // progress dialog is closed and the form stays open.
                            if (CurrencyFormatter.getInstance().isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                   // The dialog closes only on a successful reply. A server-side
                                   // error shows the error code and leaves both fields for another
                                   // attempt.
                                   dismiss();
                                    AppUtils.showMessageCode(response.body().getMessage(), context);
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(), context);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException("LOG_IN_FRAGMENT", t);
                            // On a network failure only the progress dialog closes, so the user
                            // can press the right button again to retry.
                            AppUtils.dismissProgressDialog();


                        }
                    });

        }
    }

    @Override
    public void onClick(View v) {
        // Any id other than the two buttons falls to the default branch and is ignored.
        switch (v.getId()) {
            case R.id.btnDialogAlertLeft:
                dismiss();
                break;
            case R.id.btnDialogAlertRight:
               submitNewPassword();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Reacts only to the done action from the view with id etDialogEditTextTwo. Returning true
        // consumes that action, while every other case returns false so default handling
        // continues.
        if (v.getId() == R.id.etDialogEditTextTwo && actionId == EditorInfo.IME_ACTION_DONE) {
            submitNewPassword();
            return true;
        }
        return false;
    }


}
