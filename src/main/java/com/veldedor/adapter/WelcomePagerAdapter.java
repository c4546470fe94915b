/*
 * Supplies a ViewPager with one page per drawable resource id, each page an inflated item_welcome
 * layout showing that drawable. Pages are built on demand in instantiateItem and added to the
 * container. The returned view doubles as the page key: isViewFromObject checks it by identity and
 * destroyItem removes it.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.viewpager.widget.PagerAdapter;

import com.daba.users.R;
import com.veldedor.WelcomeActivity;

public class WelcomePagerAdapter extends PagerAdapter {
    private int[] imageResources;
    private LayoutInflater inflater;
    private WelcomeActivity activity;

    public WelcomePagerAdapter(WelcomeActivity activity, int[] imageResources) {
        this.activity = activity;
        this.imageResources = imageResources;
        // The inflater is taken once from the activity and reused for every page.
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageResources.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, then added explicitly, so the page view is both in the
        // container and returned as its key.
        View itemView = inflater.inflate(R.layout.item_welcome, container, false);
        ImageView imageView = itemView.findViewById(R.id.ivWelcome);
        // Page position indexes the array directly, so page 0 shows the first resource.
        imageView.setImageDrawable(AppCompatResources.getDrawable(activity, imageResources[position]));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
