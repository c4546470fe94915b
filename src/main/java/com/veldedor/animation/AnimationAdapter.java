package com.veldedor.animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Abstract {@link Adapter} which wraps another {@link Adapter} to automatically apply
 * {@link Animator}s on the item {@link View}s.
 */
public abstract class AnimationAdapter extends Adapter<ViewHolder> {

    /**
     * The current duration to be used when animating {@link View}s.
     */
    private int mDuration = 300;

    /**
     * The current {@link Interpolator} to be used when animating {@link View}s.
     */
    private Interpolator mInterpolator = new LinearInterpolator();

    /**
     * The position of the last animated item.
     */
    private int mLastPosition = -1;

    /**
     * Indicates whether only items beyond the last animated position are animated;
     * the other {@link View}s are reset instead.
     */
    private boolean mFirstOnly = true;

    /**
     * The wrapped {@link Adapter}.
     */
    private Adapter<ViewHolder> mWrappedAdapter;

    /**
     * Creates a new {@link AnimationAdapter} wrapping the given {@link Adapter}.
     *
     * @param wrapped
     *            the {@link Adapter} whose items are animated
     */
    public AnimationAdapter(Adapter<ViewHolder> wrapped) {
        // Item count, ids, view types and holders all come from the wrapped adapter; this class
        // only adds animation when binding.
        mWrappedAdapter = wrapped;
    }

    @Override
    public int getItemCount() {
        return mWrappedAdapter.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return mWrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mWrappedAdapter.getItemViewType(position);
    }

    /**
     * Creates the {@link Animator}s used to animate each {@link View} of the wrapped {@link Adapter}.
     *
     * @param view
     *            the item {@link View} to animate
     * @return the {@link Animator}s to apply
     */
    protected abstract Animator[] createAnimators(View view);

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mWrappedAdapter.onBindViewHolder(holder, position);

        int adapterPosition = holder.getAdapterPosition();
        // With mFirstOnly set, a position animates only when it is beyond the last animated one.
        // For example, after 0 to 5 have shown, rebinding 3 just resets it. With mFirstOnly
        // cleared, every bind animates.
        if (!mFirstOnly || adapterPosition > mLastPosition) {
            for (Animator anim : createAnimators(holder.itemView)) {
                anim.setDuration(mDuration).start();
                anim.setInterpolator(mInterpolator);
            }
            // Binds at or below this position then reset instead of animating while mFirstOnly is
            // set.
            mLastPosition = adapterPosition;
        } else {
            // Recycled views may keep alpha, scale or translation from an earlier animation, so
            // they are put back to rest.
            ViewResetUtils.reset(holder.itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mWrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        mWrappedAdapter.onViewRecycled(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public void registerAdapterDataObserver(AdapterDataObserver observer) {
        // Registered on both adapters so that notifications from the wrapped adapter reach the
        // RecyclerView's observer directly.
        super.registerAdapterDataObserver(observer);
        mWrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
        // Mirrors registration so the observer is removed from both adapters.
        super.unregisterAdapterDataObserver(observer);
        mWrappedAdapter.unregisterAdapterDataObserver(observer);
    }
}
