/*
 * Displays courier images, one row per relative image path. Each path is loaded with the server
 * base URL in front and a placeholder shown while it loads. The context used for loading is
 * captured when a holder is created and reused by each bind.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.utils.GlideHelper;

import java.util.ArrayList;

public class CourierImagesAdapter extends RecyclerView.Adapter<CourierImagesAdapter.CourierDetailViewHolder> {

     ArrayList<String> imageUrls;
    private Context context;

    public CourierImagesAdapter(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (imageUrls == null) {
            return 0;
        }
        return imageUrls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CourierDetailViewHolder holder, int position) {
        if (!imageUrls.isEmpty()) {
            // The relative path is appended to the fixed base, so "a.jpg" loads from the base
            // followed by "a.jpg".
            GlideHelper.with(context).load("https://api.shop.example/" + imageUrls.get(position))
                    .placeholder(R.drawable.placeholder).into(holder.imageView);
        }

    }

    @NonNull
    @Override
    public CourierDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Saved for GlideHelper in onBindViewHolder, which only runs after a holder has been
        // created.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_courier_detail, parent, false);
        return new CourierDetailViewHolder(view);
    }

    protected class CourierDetailViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public CourierDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivCourier);
        }

    }


}
