/*
 * Shows each ad of a list as one image row in a RecyclerView. onCreateViewHolder inflates the item
 * layout, and the holder looks up its image view once. onBindViewHolder then loads the ad's image
 * through Glide into that view, showing a placeholder while it loads and if the load fails.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.models.datamodels.Ads;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.ImageFileHelper;

import java.util.List;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdViewHolder> {


    /**
     * The adapter keeps the caller's list rather than a copy, so later changes to it show only
     * after the caller notifies the adapter.
     */
    private List<Ads> ads;
    private Context context;
    private final ImageFileHelper imageHelper;

    public AdsAdapter(Context context, List<Ads> ads, boolean isComeFromStoreDetailPage) {
        this.ads = ads;
        this.context = context;
        imageHelper = new ImageFileHelper(context);
    }


    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {

        // The image path goes through appendSizeSuffix with "_md" and is then prefixed with a
        // fixed base address. The same placeholder drawable covers both loading and error.
        GlideHelper.with(context).load("https://api.store.example/" +
                imageHelper.appendSizeSuffix(ads.get(position).getImageUrl(), "_md")).centerCrop()
                .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder, null))
                .error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder, null)).into(holder.adImage);
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads, parent, false);
        return new AdViewHolder(v);
    }


    public class AdViewHolder extends RecyclerView.ViewHolder {

        ImageView adImage;

        public AdViewHolder(View itemView) {
            super(itemView);
            adImage = itemView.findViewById(R.id.ivAddImage);
        }
    }
}
