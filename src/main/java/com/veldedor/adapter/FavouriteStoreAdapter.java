/*
 * Shows the user's favourite stores with image, name, pricing text, delivery time, rating with
 * count, and a banner for closed or busy stores. Each row's checkbox writes a removal flag into
 * the Store model, so ticks survive recycling because they live in the stores list. A tap
 * elsewhere on the row opens the store through FavouriteStoreActivity. Binding also marks each
 * bound store as favourite on its model. Images are requested only while ConnectionChecker reports
 * a connection; otherwise the placeholder is shown.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.FavouriteStoreActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.Store;
import com.veldedor.utils.ConnectionChecker;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.Logger;

import java.util.List;

public class FavouriteStoreAdapter extends RecyclerView.Adapter<FavouriteStoreAdapter.StoreViewHolder> {

    private List<Store> stores;
    /**
     * Serves as Context for resources, Glide and the connection check, and receives openStore on a
     * row tap.
     */
    private FavouriteStoreActivity activity;

    public FavouriteStoreAdapter(FavouriteStoreActivity activity,final List<Store> storeList) {
        this.stores = storeList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        Store store = stores.get(position);
        // Sets the favourite flag on the model object itself, not just on the view.
        store.setFavourite(true);
        // Offline, no image request is made and the row shows the placeholder.
        if (ConnectionChecker.getInstance(activity).isConnected()) {
            Logger.log("STORE_IMG", store.getImageUrl());
            GlideHelper.with(activity).load("https://server.example/" + store.getImageUrl())
                    .centerCrop()
                    .placeholder(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.placeholder, null))
                    .error(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.placeholder, null))
                    .into(holder.imageView);
        } else {
            // Clearing cancels any pending Glide load on this reused view, so an earlier store's
            // image cannot replace the placeholder later.
            GlideHelper.with(activity).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.placeholder);
        }
        holder.nameView.setText(store.getName());
        // The checkbox mirrors the removal flag rather than the favourite flag set above.
        holder.favouriteCheckBox.setChecked(store.isFavouriteRemove());
        holder.pricingView.setText(store.getPriceRattingAndTag());


        // A range is shown only when the maximum exceeds the minimum. Minimum 20 and maximum 30
        // give "20 - 30" plus the minutes unit; a maximum of 20 or less gives just "20" plus the
        // unit.
        if (store.getDeliveryTimeMax() > store.getDeliveryTime()) {
            holder.approxTimeView.setText(String.valueOf(store.getDeliveryTime()) + " - " + String.valueOf(store.getDeliveryTimeMax()) + " " + activity.getResources().getString(R.string.unit_mins));
        } else {
            holder.approxTimeView.setText(String.valueOf(store.getDeliveryTime()) + " " + activity.getResources().getString(R.string.unit_mins));
        }

        holder.ratingsView.setText(String.valueOf(store.getRate()));
        // The count is wrapped in parentheses, so 12 is shown as "(12)".
        holder.ratingsCountView.setText("(" + String.valueOf(store.getRateCount()) + ")");

        // Closed is checked before busy. A closed store shows the closed tag and its reopen time.
        // A busy store shows the busy tag and hides the reopen line, so a reused row does not keep
        // a closed store's time.
        if (store.isStoreClosed()) {
            holder.closedLayout.setVisibility(View.VISIBLE);
            holder.tagView.setText(activity.getResources().getText(R.string.text_store_closed));
            holder.reOpenTimeView.setVisibility(View.VISIBLE);
            holder.reOpenTimeView.setText(store.getReOpenTime());
        } else if (store.isBusy()) {
            holder.closedLayout.setVisibility(View.VISIBLE);
            holder.tagView.setText(activity.getResources().getText(R.string.text_store_busy));
            holder.reOpenTimeView.setVisibility(View.GONE);
        } else {
            holder.closedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_store, parent, false);
        return new StoreViewHolder(view);
    }

    protected class StoreViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CustomFontTextViewTitle nameView;
        CustomFontTextView pricingView, ratingsView, ratingsCountView, reOpenTimeView, approxTimeView, tagView;
        LinearLayout closedLayout;
        CheckBox favouriteCheckBox;

        public StoreViewHolder(View itemView) {
            super(itemView);

            closedLayout = itemView.findViewById(R.id.llStoreClosed);
            LinearLayout storeNameLayout = itemView.findViewById(R.id.llStoreCard);
            imageView = itemView.findViewById(R.id.ivStoreImage);
            nameView = itemView.findViewById(R.id.tvStoreName);
            pricingView = itemView.findViewById(R.id.tvStorePricing);
            ratingsView = itemView.findViewById(R.id.tvStoreRatings);
            reOpenTimeView = itemView.findViewById(R.id.tvStoreReOpenTime);
            approxTimeView = itemView.findViewById(R.id.tvStoreApproxTime);
            favouriteCheckBox = itemView.findViewById(R.id.checkboxFavourite);
            // Listener is set once per holder; it resolves the store from the current adapter
            // position at the moment of the change.
            favouriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Binding sets the checkbox from the model, so a recycled holder shows its own
                    // store's state.
                    stores.get(getAdapterPosition()).setFavouriteRemove(isChecked);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Opens the store at the holder's current position, which can differ from the
                    // position it was bound at after list changes.
                    activity.openStore(stores.get(getAdapterPosition()));
                }
            });

            // The layout's favourites icon is hidden and the checkbox is shown in its place for
            // every row.
            itemView.findViewById(R.id.ivFavourites).setVisibility(View.GONE);
            favouriteCheckBox.setVisibility(View.VISIBLE);
            ratingsCountView = itemView.findViewById(R.id.tvRatingsCount);
            tagView = itemView.findViewById(R.id.tvTag);
        }
    }
}
