/*
 * Shows picked images in a row, with an add button on the last row until three images are present.
 * Subclasses implement onAddClick to decide what the add button does and pass the chosen image
 * back through addImage. With no images the adapter still reports one row, which shows only the
 * add button. A delete tap removes that image and redraws all rows, and getImageUrls returns the
 * live list.
 */
package com.veldedor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.utils.GlideHelper;

import java.util.ArrayList;

public abstract class ProductImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Once this many images are present, the add button is hidden.
     */
    private int maxCount = 3;

    @Override
    public int getItemCount() {
        // The single row reported for an empty list carries the add button.
        if (this.imageUrls.isEmpty()) {
            return 1;
        }
        return this.imageUrls.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addImage(String imageUrl) {
        this.imageUrls.add(imageUrl);
        notifyDataSetChanged();
    }

    public abstract void onAddClick();

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ProductImageViewHolder productImageViewHolder = (ProductImageViewHolder) holder;
        // Needed because an empty list still binds position 0, and get(0) would throw.
        if (!this.imageUrls.isEmpty()) {
            GlideHelper.with(context)
                    .load(this.imageUrls.get(position)).into(productImageViewHolder.imageView);
        }
        // Only the last row, or the lone row of an empty list, sets the visibility of the add and
        // delete controls. With two images, row 1 shows its image, delete and add, since 2 < 3.
        // With three images, row 2 hides add.
        if (this.imageUrls.size() - 1 == position || this.imageUrls.size() == 0) {
            if (this.imageUrls.size() == 0) {
                productImageViewHolder.imageView.setVisibility(View.GONE);
                productImageViewHolder.deleteView.setVisibility(View.GONE);
            } else {
                productImageViewHolder.imageView.setVisibility(View.VISIBLE);
                productImageViewHolder.deleteView.setVisibility(View.VISIBLE);
            }

            if (this.imageUrls.size() < maxCount) {
                productImageViewHolder.addButton.setVisibility(View.VISIBLE);
            } else {
                productImageViewHolder.addButton.setVisibility(View.GONE);
            }
        } else {
            productImageViewHolder.addButton.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_courier_image, parent, false);
        return new ProductImageViewHolder(view);
    }

    protected class ProductImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        ImageButton addButton;
        ImageView deleteView;

        public ProductImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivProduct);
            deleteView = itemView.findViewById(R.id.itemImageDelete);
            addButton = itemView.findViewById(R.id.ivAddImage);
            deleteView.setOnClickListener(this);
            addButton.setOnClickListener(this);

        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.itemImageDelete:
                    // Removes by the holder's current position and redraws every row, because the
                    // add button moves to the new last row. A tap before that redraw is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        break;
                    }
                    imageUrls.remove(getAdapterPosition());
                    notifyDataSetChanged();
                    break;
                case R.id.ivAddImage:
                    // Hands off to the subclass. The new image arrives later through addImage,
                    // which redraws the list.
                    onAddClick();
                    break;
                default:
                    break;
            }
        }
    }
}
