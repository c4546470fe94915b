/*
 * Lists product categories as rows with an image and a name, and keeps one selected position whose
 * name is drawn in the heading color. It reports each selection to subclasses through
 * onCategorySelected. A tap on a row goes through setSelectedPosition, which rebinds every row and
 * then calls the callback. Row images load on the first pass, and after that only when a recycled
 * row shows a different category, which is tracked with the row view's tag.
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
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.ProductGroup;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.ImageFileHelper;

import java.util.ArrayList;

abstract public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.ProductCategoryViewHolder> {
    private Context context;
    private ArrayList<ProductGroup> groups;
    private ImageFileHelper imageHelper;
    /**
     * -1 means no row is highlighted; an index outside the list also highlights nothing.
     */
    private int selectedPosition = -1;
    /**
     * Becomes true once the last position is bound and is never reset here.
     */
    private boolean imagesLoaded;

    public ProductCategoryAdapter(Context context, ArrayList<ProductGroup> groups) {
        this.context = context;
        this.groups = groups;
        imageHelper = new ImageFileHelper(context);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(ProductCategoryViewHolder holder, int position) {

        // Images are requested until the last position has been bound once. After that, only a
        // row bound to another category than its image shows loads again; rebinds, for example on
        // a selection change, keep the image the row already shows.
        if (!imagesLoaded || holder.itemView.getTag() != groups.get(position)) {
            // The tag holds the ProductGroup object itself, so the check above compares by
            // identity, not by equality.
            holder.itemView.setTag(groups.get(position));
            GlideHelper.with(context)
                    .load("https://api.shop.example/" + imageHelper.appendSizeSuffix(groups.get(position).getImageUrl(), "_sm"))
                    .listener(imageHelper.getImageLoadListener(holder.imageView, groups.get(position).getImageUrl()))
                    .centerCrop()
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null))
                    .error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null))
                    .into(holder.imageView);
        }

        holder.nameView.setText(groups.get(position).getName());
        holder.nameView.setTextColor(selectedPosition == position ? ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null) :
                ResourcesCompat.getColor(context.getResources(), R.color.color_app_text, null));

        // E.g. with 8 categories, binding position 7 sets the flag, whether or not the earlier
        // rows were bound.
        if (getItemCount() - 1 == position) {
            imagesLoaded = true;
        }

    }

    @Override
    public ProductCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_category, parent, false);
        return new ProductCategoryViewHolder(v);
    }

    /**
     * Used both by taps and by outside callers; the full refresh repaints the old and the new
     * highlight, then subclasses get the new index, including -1 or any other value passed in
     * without a check.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
        onCategorySelected(selectedPosition);
    }

    /**
     * Runs after every setSelectedPosition call, even when the position has not changed.
     */
    abstract public void onCategorySelected(int position);

    protected class ProductCategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CustomFontTextView nameView;

        public ProductCategoryViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivCategory);
            nameView = itemView.findViewById(R.id.tvCategoryName);

            itemView.setOnClickListener(view -> onItemClicked(view));
        }

        private void onItemClicked(View v) {
            // getAdapterPosition() is NO_POSITION (-1) during layout changes; such a tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectedPosition(getAdapterPosition());

        }
    }
}
