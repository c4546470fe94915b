/*
 * Supplies ViewPager pages for a product's images, loading each URL with Glide into a page
 * inflated from the given layout, whose root view is cast to ImageView. When ConnectionChecker
 * reports that product images should not be loaded, the pager shows a single page with no image
 * request, and clicks do nothing. Otherwise there is one page per URL. Clicks on a clickable pager
 * ask ProductSpecificationActivity to show the image dialog for that position.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.daba.users.R;
import com.veldedor.ProductSpecificationActivity;
import com.veldedor.utils.ConnectionChecker;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.ImageFileHelper;

import java.util.List;

/**
 * this is a pager adapter that manages the image view for the product image.
 */

public class ProductImagePagerAdapter extends PagerAdapter {


    /**
     * Relative image paths; each gets a size suffix and the fixed host prefix before loading.
     */
    private List<String> imageUrls;
    private ProductSpecificationActivity activity;
    /**
     * The root view of this layout must be an ImageView because instantiateItem casts it.
     */
    private int layoutResId;
    private boolean clickable;
    /**
     * Size label passed to ImageFileHelper.appendSizeSuffix for every page.
     */
    private String imageSize;
    private ImageFileHelper imageUrlBuilder;

    /**
     * Constructor
     */
    public ProductImagePagerAdapter(ProductSpecificationActivity activity, List<String> imageUrls, int layoutResId, boolean clickable, String imageSize) {
        this.imageUrls = imageUrls;
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.clickable = clickable;
        this.imageSize = imageSize;
        this.imageUrlBuilder = new ImageFileHelper(activity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object removed is the view returned by instantiateItem, which isViewFromObject
        // relies on.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // a single page when product images are not shown
        return ConnectionChecker.getInstance(activity).isLoadProductImage() ? imageUrls.size() : 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated with attachToRoot false and added by hand below, so the pager receives the same
        // view it is handed back as the page key.
        View view = LayoutInflater.from(container.getContext()).inflate(layoutResId, container, false);

        if (ConnectionChecker.getInstance(activity).isLoadProductImage()) {
            // The suffixed path is used for loading, while the load listener receives the
            // unsuffixed path.
            String path = imageUrlBuilder.appendSizeSuffix(imageUrls.get(position), imageSize);
            String imageUrl = "https://api.app.example/" + path;
            // The same placeholder drawable is shown while loading and on error.
            GlideHelper.with(activity).load(imageUrl).listener(imageUrlBuilder.getImageLoadListener((ImageView) view, imageUrls.get(position))).centerCrop()
                    .placeholder(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_category_placeholder, null)).
                    error(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_category_placeholder, null)).
                    into((ImageView) view);
        }

        // set on click listener to the view.
        if (clickable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //notify ProductSpecificationActivity about the clicked image
                    if (ConnectionChecker.getInstance(activity).isLoadProductImage()) {
                        // The image setting is read again at click time, so a click made after
                        // images are turned off does nothing.
                        activity.showImageDialog(position);
                    }
                }
            });
        }
        // The page must be added to the container here; the pager only keeps the returned object.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the views themselves, so an identity comparison is enough.
        return view == object;
    }

}
