/*
 * Binds a list of ProductGroup categories to rows, each showing the category name and an image
 * loaded through GlideHelper. The list is kept by reference, so its size at each call decides the
 * item count, and every bind requests the image again.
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

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Context context;
    private ArrayList<ProductGroup> groups;
    private ImageFileHelper imageHelper;

    public CategoryAdapter(Context context, ArrayList<ProductGroup> groups) {
        this.context = context;
        this.groups = groups;
        imageHelper = new ImageFileHelper(context);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        // The small image is requested by adding a "_sm" suffix through ImageFileHelper to the
        // stored path under the fixed host, while the load listener gets the path without the
        // suffix; the same no-image drawable shows while loading and on failure.
        GlideHelper.with(context)
                .load("https://api.shop.example/" + imageHelper.appendSizeSuffix(groups.get(position).getImageUrl(), "_sm"))
                .listener(imageHelper.getImageLoadListener(holder.imageView, groups.get(position).getImageUrl()))
                .centerCrop()
                .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null))
                .error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null))
                .into(holder.imageView);

        holder.nameView.setText(groups.get(position).getName());

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(v);
    }

    /**
     * Finds the image and name views once, when the row is inflated.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CustomFontTextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivCategory);
            nameView = itemView.findViewById(R.id.tvCategoryName);
        }
    }
}
