/*
 * Renders a store's reviews as one section: a header holding a horizontal, snapping strip of
 * orders still awaiting a rating, followed by one row per existing store review. The header binds
 * a fresh RemainingReviewAdapter whose clicks go to ReviewFragment.rateOrder with the order id and
 * chosen rate. Each review row shows the reviewer, rating, comment, date and like and dislike
 * counts. It derives the like and dislike state from whether the current user's id appears in the
 * review's id lists. Taps toggle that state on the model and pass the row index to the abstract
 * onLikeClicked or onDislikeClicked, which a subclass must implement.
 */
package com.veldedor.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.fragment.ReviewFragment;
import com.veldedor.models.datamodels.RemainingReview;
import com.veldedor.models.datamodels.StoreReview;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.ConnectionChecker;
import com.veldedor.utils.ExpandableRecyclerAdapter;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.Logger;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public abstract class ReviewAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Used as the context source for inflating, image loading and the user id, and as the target
     * of rating requests.
     */
    private ReviewFragment callback;
    private List<StoreReview> reviews;
    /**
     * Orders still to be rated; an empty list collapses the header.
     */
    private List<RemainingReview> remainingReviews;

    public ReviewAdapter(List<RemainingReview> remainingReviews, List<StoreReview> reviews, ReviewFragment callback) {
        this.reviews = reviews;
        this.callback = callback;
        this.remainingReviews = remainingReviews;
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        // There is only one section, so groupPosition is ignored.
        return reviews.size();
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* Item*/
        if (-1 == viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_2, parent, false);
            return new ReviewViewHolder(inflate);
        } else {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_2_header, parent, false);
            return new ReviewHeaderViewHolder(inflate);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
        ReviewHeaderViewHolder headerView = (ReviewHeaderViewHolder) holder;

        if (remainingReviews.isEmpty()) {
            headerView.itemView.setVisibility(View.GONE);
            // The zero height goes with the GONE visibility so the hidden header takes no vertical
            // space in the list.
            headerView.itemView.getLayoutParams().height = 0;
        } else {
            headerView.itemView.setVisibility(View.VISIBLE);
            // Height is restored to wrap content because the same holder may have been collapsed
            // by an earlier bind.
            headerView.itemView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

            headerView.recyclerView.setLayoutManager(new LinearLayoutManager(callback.getContext(), RecyclerView.HORIZONTAL, false));
            // A new inner adapter is created on each header bind; its click hook maps the clicked
            // position back to the order id in remainingReviews.
            RemainingReviewAdapter remainingReviewAdapter = new RemainingReviewAdapter(remainingReviews, callback) {
                @Override
                public void onReviewClicked(int position, float rate) {
                    callback.rateOrder(remainingReviews.get(position).getOrderId(), rate);
                }
            };
            headerView.recyclerView.setAdapter(remainingReviewAdapter);
        }
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int groupPosition, final int childPosition, int position) {

        final ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;
        // childPosition indexes reviews directly because the single section holds every review.
        final StoreReview storeReview = reviews.get(childPosition);

        GlideHelper.with(callback.getContext()).load("https://api.app.example/" + storeReview.getUserDetail().getImageUrl()).centerCrop()
                .placeholder(ResourcesCompat.getDrawable(callback.getContext().getResources(), R.drawable.ic_category_placeholder, null)).
                error(ResourcesCompat.getDrawable(callback.getContext().getResources(), R.drawable.ic_category_placeholder, null)).
                into(reviewViewHolder.userImageView);

        // The name is the first and last name joined by one space.
        reviewViewHolder.userNameView.setText(storeReview.getUserDetail().getFirstName() + " " + storeReview.getUserDetail().getLastName());

        reviewViewHolder.rateView.setText(String.valueOf(storeReview.getUserRatingToStore()));

        // Reviews without text hide both the comment and the like controls, though the counts
        // below are still set.
        if (TextUtils.isEmpty(storeReview.getUserReviewToStore())) {
            reviewViewHolder.likeLayout.setVisibility(View.GONE);
            reviewViewHolder.commentView.setVisibility(View.GONE);
        } else {

            reviewViewHolder.commentView.setText(storeReview.getUserReviewToStore());
            reviewViewHolder.commentView.setVisibility(View.VISIBLE);

            reviewViewHolder.likeLayout.setVisibility(View.VISIBLE);
            // Both icons are reset to the unselected drawable first because a recycled holder may
            // still show a selected icon from another review.
            reviewViewHolder.likeCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(callback.getContext(), R.drawable.ic_thumbs_up_01_unselect),
                    null, null, null);
            reviewViewHolder.dislikeCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(callback.getContext(), R.drawable.ic_thumbs_down_01_unselect),
                    null, null, null);
            reviewViewHolder.likeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Liking clears dislike and toggles like, so at most one flag is set; the
                    // model changes before the subclass hook runs.
                    storeReview.setDislike(false);
                    storeReview.setLike(!storeReview.isLike());
                    onLikeClicked(childPosition);
                }
            });
            reviewViewHolder.dislikeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storeReview.setLike(false);
                    storeReview.setDislike(!storeReview.isDislike());
                    onDislikeClicked(childPosition);
                }
            });
            // The flags are recomputed from the id lists on every bind, discarding any local
            // toggle not yet reflected in those lists.
            storeReview.setDislike(false);
            storeReview.setLike(false);
            // The like list is checked first, so a user id present in both lists shows as liked
            // only.
            if (storeReview.getIdOfUsersLikeStoreComment().contains(ConnectionChecker.getInstance(callback.getContext()).getUserId())) {
                reviewViewHolder.likeCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(callback.getContext(),
                        R.drawable.ic_thumbs_up_01), null, null, null);
                storeReview.setLike(true);
            } else if (storeReview.getIdOfUsersDislikeStoreComment().contains(ConnectionChecker.getInstance(callback.getContext()).getUserId())) {
                reviewViewHolder.dislikeCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(callback.getContext(),
                        R.drawable.ic_thumbs_down_01), null, null, null);
                storeReview.setDislike(true);
            }
        }

        // Counts come from the id list sizes, not from the local like flags.
        reviewViewHolder.likeCountView.setText(String.valueOf(storeReview.getIdOfUsersLikeStoreComment().size()));
        reviewViewHolder.dislikeCountView.setText(String.valueOf(storeReview.getIdOfUsersDislikeStoreComment().size()));

        try {
            // On a parse failure the error is logged and the date view keeps whatever text it
            // already had.
            Date date = CurrencyFormatter.getInstance().apiDateFormat.parse(storeReview.getCreatedAt());
            reviewViewHolder.dateView.setText(CurrencyFormatter.getInstance().displayDateFormat.format(date));
        } catch (ParseException e) {
            Logger.logException(ReviewAdapter.class.getName(), e);
        }
    }

    /**
     * Subclasses receive the review index after the model flags have already been toggled.
     */
    public abstract void onDislikeClicked(int position);

    public abstract void onLikeClicked(int position);

    /**
     * this Inner class is a view holder class for
     * a single store review.
     */
    protected class ReviewViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextViewTitle userNameView;
        CustomFontTextView rateView;
        CustomFontTextView dateView;
        CustomFontTextView commentView;
        CustomFontTextView likeCountView;
        CustomFontTextView dislikeCountView;
        ImageView userImageView;
        LinearLayout likeLayout;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            userNameView = itemView.findViewById(R.id.tvUserName);
            rateView = itemView.findViewById(R.id.tvRate);
            dateView = itemView.findViewById(R.id.tvDate);
            commentView = itemView.findViewById(R.id.tvUserComment);
            likeCountView = itemView.findViewById(R.id.tvLike);
            dislikeCountView = itemView.findViewById(R.id.tvDisLike);
            userImageView = itemView.findViewById(R.id.ivUserImage);
            likeLayout = itemView.findViewById(R.id.llLike);

        }
    }

    /**
     * this Inner class is a cover view holder class for an header view
     */
    protected class ReviewHeaderViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public ReviewHeaderViewHolder(View headerView) {
            super(headerView);
            recyclerView = headerView.findViewById(R.id.rcvOrderReview);
            // The snap helper makes the horizontal strip settle on one card at a time.
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(recyclerView);
        }
    }


}
