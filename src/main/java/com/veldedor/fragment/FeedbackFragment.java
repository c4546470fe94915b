/*
 * Collects a star rating and an optional review for a finished order and sends them to the server,
 * rating either the store or the provider. The host OrderCompleteActivity is cached and given a
 * title in onCreate, the views are bound in onCreateView, and onActivityCreated attaches the
 * listeners and fills in the image and name of who is being rated. The submit button and the
 * keyboard Done action both run the same check, which blocks a zero rating. On success the
 * activity result is set to RESULT_OK and back navigation is triggered.
 */
package com.veldedor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.daba.users.R;
import com.veldedor.OrderCompleteActivity;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private OrderCompleteActivity orderActivity;
    private RatingBar ratingBar;
    private CustomFontEditTextView etReview;
    private CustomFontButton btnSubmit;
    private ImageView ivProviderImage;
    private CustomFontTextView tvProviderName;


    /**
     * The endpoint and keys depend only on whether the activity holds a store: with no store the
     * provider is rated, otherwise the store is. The session token, user id and order id are sent
     * in both cases.
     */
    private void submitFeedback() {
        AppUtils.showProgressDialog(orderActivity, false);
        final ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", orderActivity.userPrefs.getServerToken());
            jsonObject.put("user_id", orderActivity.userPrefs.getUserId());
            jsonObject.put("order_id", orderActivity.orderId);
            Call<IsSuccessResponse> feedbackCall;
            if(orderActivity.store==null){
                jsonObject.put("user_rating_to_provider", ratingBar.getRating());
                jsonObject.put("user_review_to_provider", etReview.getText().toString());
                feedbackCall=apiInterface.setFeedbackProvider(ApiClient.jsonObjectToRequestBody(jsonObject));
            }else {
                jsonObject.put("user_rating_to_store", ratingBar.getRating());
                jsonObject.put("user_review_to_store", etReview.getText().toString());
                feedbackCall=apiInterface.setFeedbackStore(ApiClient.jsonObjectToRequestBody(jsonObject));
            }
            // Log the parameters without the session token
            final JSONObject logParams = new JSONObject(jsonObject.toString());
            // The copy is parsed from text, so removing the token from it leaves jsonObject and
            // the request body unchanged.
            logParams.remove("server_token");
            Logger.log("FEED_BACK_PARAM",logParams.toString());
            feedbackCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgressDialog();
                    // Success shows the server's message, sets RESULT_OK and goes back; a failure
                    // flag shows the error code and keeps the screen open for another try.
                    if (orderActivity.apiManager.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            AppUtils.showMessageCode(response.body().getMessage(), orderActivity);
                            orderActivity.setResult(Activity.RESULT_OK);
                            orderActivity.onBackPressed();
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), orderActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    Logger.logThrowable(OrderCompleteActivity.class.getName(), t);
                    AppUtils.dismissProgressDialog();
                }
            });
        } catch (JSONException e) {
            // On a JSON error the problem is only logged and no request is sent.
            Logger.logException(OrderCompleteActivity.class.getName(), e);
        }
    }

     /**
      * Chooses who is shown from which of order, courier and store are set. An order alone shows
      * the provider and a courier alone shows the courier; every other mix falls through to the
      * store branch, which then needs a non-null store. Each image path is appended to a fixed
      * base address, and the placeholder shows while loading and on error.
      */
     private void loadProviderInfo(){
         if(orderActivity.order!=null && orderActivity.courier==null && orderActivity.store==null) {
             GlideHelper.with(this).load("https://api.app.example/" + orderActivity.order.getProviderImage())
            .centerCrop()
            .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_place_holder,null))
            .error(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_place_holder, null))
            .into(ivProviderImage);
             tvProviderName.setText(String.format("%s %s", orderActivity.order.getProviderFirstName(), orderActivity.order.getProviderLastName()));
        }else if (orderActivity.courier!=null && orderActivity.order==null && orderActivity.store==null){
             GlideHelper.with(this).load("https://api.app.example/" + orderActivity.courier.getImageUrl())
                     .centerCrop()
                     .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_place_holder,null))
                     .error(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_place_holder, null))
                     .into(ivProviderImage);
             tvProviderName.setText(String.format("%s %s", orderActivity.courier.getFirstName(), orderActivity.courier.getLastName()));
         }else {
             GlideHelper.with(this).load("https://api.app.example/" + orderActivity.store.getImageUrl())
                     .centerCrop()
                     .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_place_holder,null))
                     .error(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_place_holder, null))
                     .into(ivProviderImage);
             tvProviderName.setText(orderActivity.store.getName());
         }
    }


    private void validateAndSubmit() {
        // A rating of 0 means the user has chosen no stars, so a toast asks for one; the review
        // text may be empty.
        if (ratingBar.getRating() == 0) {
            AppUtils.showToast(getResources().getString(R.string.msg_plz_give_rating), orderActivity);
        } else {
            submitFeedback();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnSubmit.setOnClickListener(this);
        etReview.setOnEditorActionListener(this);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                ratingBar.setRating(rating);
            }
        });

        // This runs after onCreateView, so the image and name views are already bound.
        loadProviderInfo();
    }

    @Override
    public void onClick(final View v) {
      switch (v.getId()) {
            // Only the submit button is handled; any other view id is ignored.
            case R.id.btnSubmitFeedback:
                validateAndSubmit();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an OrderCompleteActivity or the cast throws; the other methods later
        // read its store, order, courier, orderId and preferences.
        orderActivity = (OrderCompleteActivity) getActivity();
        orderActivity.setTitle(orderActivity.getResources().getString(R.string.text_feedback));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.fragment_feedback, container, false);
        ivProviderImage = view.findViewById(R.id.ivProviderImageFeedback);
        tvProviderName = view.findViewById(R.id.tvProviderNameFeedback);
        ratingBar = view.findViewById(R.id.ratingBarFeedback);
        etReview = view.findViewById(R.id.etFeedbackReview);
        btnSubmit = view.findViewById(R.id.btnSubmitFeedback);
        return view;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only the Done action on the review field submits. Returning true consumes it; any other
        // action or view returns false, so the default handling runs.
        switch (v.getId()) {
            case R.id.etFeedbackReview:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndSubmit();
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }
}
