/*
 * Runs the review tab. loadReviews posts the store and user ids with the session token, replaces
 * both the reviews and the orders still to rate, and redraws one adapter built over those two
 * lists. Thumb taps go through setLikeDislike, which sends the review's new state and, once the
 * server accepts it, moves the user's id between the review's like and dislike id lists. rateOrder
 * opens FeedbackActivity for a result, and a RESULT_OK answer triggers loadReviews again. The
 * store, prefs and API helper all come from the hosting ReviewActivity.
 */
package com.veldedor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.FeedbackActivity;
import com.veldedor.ReviewActivity;
import com.veldedor.adapter.ReviewAdapter;
import com.veldedor.models.datamodels.RemainingReview;
import com.veldedor.models.datamodels.StoreReview;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.models.responsemodels.ReviewResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The review tab of ReviewActivity: the user's orders from the store still to rate, then the
 * store's reviews with their likes and dislikes. Rating an order opens FeedbackActivity; the list
 * is loaded again when the feedback is sent.
 */
public class ReviewFragment extends Fragment {

    /**
     * onActivityResult matches this request code to tell the feedback result apart from others.
     */
    private static final int REQUEST_FEEDBACK = 53;

    /**
     * These lists are handed to the adapter and refilled in place on each load, so the same list
     * objects are kept for the fragment's life.
     */
    private final ArrayList<StoreReview> reviews = new ArrayList<>();
    private final ArrayList<RemainingReview> remainingReviews = new ArrayList<>();
    /**
     * This is set in onViewCreated and used by every request and callback after that.
     */
    private ReviewActivity activity;
    private ReviewAdapter reviewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (ReviewActivity) getActivity();
        RecyclerView recyclerView = view.findViewById(R.id.rcvStoreReview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Like and dislike run the same code. The adapter's position is used as an index into
        // reviews, so it must be the review's place in that list, not its row in the recycler.
        reviewAdapter = new ReviewAdapter(remainingReviews, reviews, this) {
            @Override
            public void onDislikeClicked(int position) {
                setLikeDislike(reviews.get(position));
            }

            @Override
            public void onLikeClicked(int position) {
                setLikeDislike(reviews.get(position));
            }
        };
        // the single section's header holds the orders to rate, so it must show with no reviews
        reviewAdapter.setShowEmptySections(true);
        recyclerView.setAdapter(reviewAdapter);
        loadReviews();
    }

    private void loadReviews() {
        // With no store there is no request and no progress dialog, and the lists keep what they
        // hold.
        if (activity.store == null) {
            return;
        }
        AppUtils.showProgressDialog(activity, false);
        JSONObject jsonObject = new JSONObject();
        // A failed put is logged, and the request still goes out with the fields put so far.
        try {
            jsonObject.put("store_id", activity.store.getId());
            jsonObject.put("user_id", activity.userPrefs.getUserId());
            jsonObject.put("server_token", activity.userPrefs.getServerToken());
        } catch (JSONException e) {
            Logger.logThrowable(ReviewFragment.class.getName(), e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getStoreReviewList(ApiClient.jsonObjectToRequestBody(jsonObject))
                .enqueue(new Callback<ReviewResponse>() {
                    @Override
                    public void onResponse(Call<ReviewResponse> call, Response<ReviewResponse> response) {
                        if (activity.apiManager.isSuccessful(response)) {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                // Both lists are replaced before a single redraw, so the rows
                                // never mix old and new data.
                                reviews.clear();
                                reviews.addAll(response.body().getStoreReviewList());
                                remainingReviews.clear();
                                remainingReviews.addAll(response.body().getRemainingReviewList());
                                reviewAdapter.notifyDataSetChanged();
                            } else {
                                // On a server error code the lists keep their previous contents.
                                AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ReviewResponse> call, Throwable t) {
                        // On a network or conversion failure the error is logged, the dialog
                        // closes and the lists stay as they were.
                        Logger.logThrowable(ReviewFragment.class.getName(), t);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    /**
     * Sends the user's thumb on the review as the adapter has just set it (like, dislike or
     * neither). On success the review's id lists take the user's choice, so the counts and the
     * highlighted thumb follow; otherwise the row is drawn again from the unchanged lists.
     */
    private void setLikeDislike(final StoreReview storeReview) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.userPrefs.getUserId());
            jsonObject.put("server_token", activity.userPrefs.getServerToken());
            jsonObject.put("review_id", storeReview.getId());
            // Both flags go out, so sending false for both clears the user's thumb on the review.
            jsonObject.put("is_user_clicked_like_store_review", storeReview.isLike());
            jsonObject.put("is_user_clicked_dislike_store_review", storeReview.isDislike());
        } catch (JSONException e) {
            Logger.logThrowable(ReviewFragment.class.getName(), e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class)
                .setLikeDislikeStoreReview(ApiClient.jsonObjectToRequestBody(jsonObject))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        if (activity.apiManager.isSuccessful(response)) {
                            if (response.body().isSuccess()) {
                                String userId = activity.userPrefs.getUserId();
                                // Removing the id from both lists first keeps it from appearing
                                // twice or in both lists. Example: a user who had liked the review
                                // taps dislike, and the adapter has set isLike false and isDislike
                                // true. The id leaves the like list and joins the dislike list:
                                // one like fewer and one dislike more.
                                storeReview.getIdOfUsersLikeStoreComment().remove(userId);
                                storeReview.getIdOfUsersDislikeStoreComment().remove(userId);
                                if (storeReview.isLike()) {
                                    storeReview.getIdOfUsersLikeStoreComment().add(userId);
                                } else if (storeReview.isDislike()) {
                                    storeReview.getIdOfUsersDislikeStoreComment().add(userId);
                                }
                            } else {
                                AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                            }
                        }
                        // This runs for success, a server error and an unsuccessful response
                        // alike.
                        reviewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        Logger.logThrowable(ReviewFragment.class.getName(), t);
                        reviewAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Opens the feedback screen for one of the user's orders from this store, with the rating
     * chosen on its card.
     */
    public void rateOrder(String orderId, float rating) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("selected_store", activity.store);
        intent.putExtra("order_id", orderId);
        intent.putExtra("rating", rating);
        // The activity is started from the fragment, not from the activity, so the result comes
        // back to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_FEEDBACK);
        // The slide transition is applied right after starting the screen, as
        // overridePendingTransition requires.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed feedback leaves the list as it is; only RESULT_OK under this
        // request code reloads it.
        if (requestCode == REQUEST_FEEDBACK && resultCode == Activity.RESULT_OK) {
            loadReviews();
        }
    }
}
