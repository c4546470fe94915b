/*
 * Collects a star rating and an optional written review for an order and posts them to the server,
 * as feedback on either a store or a provider. onCreate binds the views, attaches listeners, and
 * then populateViews reads the order id, an initial rating and an optional store from the intent
 * extras. The submit button and the keyboard Done action both go through validateAndSubmit, which
 * refuses a zero rating before calling submitFeedback. The store field chosen at load time decides
 * both the request keys and the endpoint, and a successful reply returns RESULT_OK to the caller
 * and closes the screen.
 */
package com.veldedor;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.daba.users.R;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is dedicated to user Feedback
 */
public class FeedbackActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private CustomFontEditTextView reviewInput;
    private CustomFontTextView providerName;
    private CustomFontButton submitButton;
    private RatingBar ratingBar;
    private ImageView providerImage;
    /**
     * Order identifier taken from the "order_id" extra and sent with every submission.
     */
    private String orderId;
    /**
     * When non-null, feedback goes to the store endpoint under store keys; when null, to the
     * provider endpoint under provider keys.
     */
    private Store store;

    /**
     * Builds the request body from the session token, the user id, the order id and the current
     * rating and review, then sends it asynchronously. The progress dialog shown first is
     * dismissed in the response callback and in the failure callback.
     */
    private void submitFeedback() {
        AppUtils.showProgressDialog(this, false);
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", userPrefs.getServerToken());
            jsonObject.put("user_id", userPrefs.getUserId());
            jsonObject.put("order_id", orderId);

            Call<IsSuccessResponse> userFeedbackCall;

            // The same rating and review values go under different key names for each endpoint,
            // for example user_rating_to_store with a rating of 4.0 when a store was passed in.
            if (store == null) {
                jsonObject.put("user_rating_to_provider", ratingBar.getRating());
                jsonObject.put("user_review_to_provider", reviewInput.getText().toString());
                userFeedbackCall = apiInterface.setFeedbackProvider(ApiClient.jsonObjectToRequestBody(jsonObject));
            } else {
                jsonObject.put("user_rating_to_store", ratingBar.getRating());
                jsonObject.put("user_review_to_store", reviewInput.getText().toString());
                userFeedbackCall = apiInterface.setFeedbackStore(ApiClient.jsonObjectToRequestBody(jsonObject));
            }
            // the server token is left out of the logged parameters
            JSONObject loggedParams = new JSONObject(jsonObject.toString());
            // The copy was rebuilt from the JSON text, so this removal leaves jsonObject and the
            // request body already made from it unchanged.
            loggedParams.remove("server_token");
            Logger.log("FEED_BACK_PARAM", loggedParams.toString());
            userFeedbackCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgressDialog();
                    // On a successful reply, the success flag decides between confirming and
                    // closing, or showing the server's error code and leaving the screen open for
                    // another try.
                    if (apiManager.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            AppUtils.showMessageCode(response.body().getMessage(), FeedbackActivity.this);
                            // Setting RESULT_OK before finish lets the launching screen tell that
                            // feedback was actually saved.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), FeedbackActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    // A network failure only logs and hides the dialog, so the user stays on the
                    // screen with their input intact.
                    Logger.logThrowable(OrderCompleteActivity.class.getName(), t);
                    AppUtils.dismissProgressDialog();
                }
            });
        } catch (JSONException e) {
            Logger.logException(OrderCompleteActivity.class.getName(), e);
        }
    }

    /**
     * Restores the order id, initial rating and optional store from the extras, then shows the
     * store's image and name only when a store is present.
     */
    private void populateViews() {

        if (getIntent() != null) {
            // A null store means a provider rating, for which no store image or name is shown.
            store = getIntent().getExtras().getParcelable("selected_store");
            orderId = getIntent().getExtras().getString("order_id");
            // Pre-fills the bar with a rating chosen earlier, such as 3.5, so the user can submit
            // it directly.
            ratingBar.setRating(getIntent().getExtras().getFloat("rating"));
        }
        if (store == null) return;

        // The image address is the store's image path appended to a fixed base URL; the default
        // drawable is shown both while loading and when loading fails.
        GlideHelper.with(this).load("https://api.store.example/" + store.getImageUrl())
                .centerCrop()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default, null))
                .error(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default, null))
                .into(providerImage);

        providerName.setText(store.getName());
    }

    /**
     * A rating of 0 means no star was chosen, so a toast asks for one and no request is sent.
     */
    private void validateAndSubmit() {
        if (ratingBar.getRating() == 0) {
            AppUtils.showToast(getResources().getString(R.string.msg_plz_give_rating), this);
        } else {
            submitFeedback();
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void bindViews() {
        providerImage = findViewById(R.id.ivProviderImageFeedback);
        providerName = findViewById(R.id.tvProviderNameFeedback);
        ratingBar = findViewById(R.id.ratingBarFeedback);
        reviewInput = findViewById(R.id.etFeedbackReview);
        submitButton = findViewById(R.id.btnSubmitFeedback);
    }

    protected void setListeners() {
        submitButton.setOnClickListener(this);
        reviewInput.setOnEditorActionListener(this);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                FeedbackActivity.this.ratingBar.setRating(rating);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmitFeedback:
                validateAndSubmit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before setListeners and populateViews, because both use the view
        // fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_feedback));
        bindViews();
        setListeners();
        populateViews();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the review field's Done action submits; returning true consumes it, while any other
        // action returns false so the default handling still runs.
        if (textView.getId() == R.id.etFeedbackReview) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateAndSubmit();
                return true;
            }
        }
        return false;
    }
}
