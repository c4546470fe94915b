/*
 * Lists orders still waiting for a review, each with its order number, a rating bar and a
 * write-review button. The adapter is abstract: the screen that creates it implements
 * onReviewClicked, which receives the row position and the rating set on that row's bar when the
 * button is pressed. The ReviewFragment is used here only to reach resources for the order label.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.fragment.ReviewFragment;
import com.veldedor.models.datamodels.RemainingReview;

import java.util.List;

public abstract class RemainingReviewAdapter extends RecyclerView.Adapter<RemainingReviewAdapter.ReviewViewHolder> {

    private List<RemainingReview> reviews;
    private ReviewFragment listener;

    public RemainingReviewAdapter(List<RemainingReview> reviews, ReviewFragment reviewListener) {
        this.reviews = reviews;
        this.listener = reviewListener;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public void onBindViewHolder(final ReviewViewHolder holder, final int position) {
        // The label is the localized order-number text followed by " #" and the unique id; for
        // example, id 1042 gives that text plus " #1042".
        holder.orderIdText.setText(listener.getResources().getString(R.string.text_order_number)+" #"+reviews.get(position).getOrderUniqueId());

        holder.writeReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is read when the button is clicked, not at bind time, so it is
                // whatever the user set on the bar before pressing.
                onReviewClicked(position, holder.ratingBar.getRating());
            }
        });
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_1, parent, false);
        return new ReviewViewHolder(v);
    }

    public abstract void onReviewClicked(int position, float rating);

    protected class ReviewViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView writeReviewButton;
        RatingBar ratingBar;
        CustomFontTextView orderIdText;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            writeReviewButton = itemView.findViewById(R.id.btnWriteReview);
            ratingBar = itemView.findViewById(R.id.ratingBarReview);
            orderIdText = itemView.findViewById(R.id.tvOrderId);
        }

    }
}
