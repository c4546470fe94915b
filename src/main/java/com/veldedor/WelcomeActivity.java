/*
 * Full-screen onboarding: a ViewPager shows four slides (the two welcome images each used twice)
 * above a row of bullet dots that highlights the current page. Skip records that the welcome was
 * seen. It then sends the user home when either location permission is held, or otherwise to
 * choose a delivery location.
 */
package com.veldedor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;
import com.veldedor.adapter.WelcomePagerAdapter;
import com.veldedor.component.CustomFontTextView;

public class WelcomeActivity extends BaseActivity {

    /**
     * Drawable ids for the slides; its length also sets how many dots addDots creates, so it must
     * be assigned before the first addDots call.
     */
    private int[] slideImages;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;

    private TextView[] dotViews;

    private WelcomePagerAdapter pagerAdapter;


    private CustomFontTextView skipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        bindViews();
        setupListeners();
        setupViewPager();
    }

    @Override
    protected void onBackClicked() {
        // do nothing
    }

    protected void bindViews() {
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipText = findViewById(R.id.tvSkip);
    }

    protected void setupListeners() {
        skipText.setOnClickListener(this);
    }

    /**
     * Rebuilds every dot on each call instead of recolouring: all get the label colour, then the
     * one at currentPage gets the heading colour. currentPage must be below slideImages.length;
     * the length check only guards the empty case.
     */
    private void addDots(int currentPage) {
        dotViews = new TextView[slideImages.length];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            // The HTML entity renders as a single bullet character.
            dotViews[i].setText(fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setPaddingRelative(0, 0, 10, 0);
            dotViews[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_label, null));
            dotsLayout.addView(dotViews[i]);
        }

        if (dotViews.length > 0) {
            dotViews[currentPage].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_headings, null));
        }
    }

    /**
     * this method make transparent status bar
     */
    private void setStatusBarTransparent() {
        // Setting the status bar colour needs API 21; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Uses the overload that takes a mode on API 24 and above, and the older single-argument form
     * below it.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(html);
    }

    private void setupViewPager() {
        slideImages = new int[]{R.mipmap.welcome_1, R.mipmap.welcome_2,
                R.mipmap.welcome_1, R.mipmap.welcome_2};
        // Draws the dots for page 0 before the adapter is set, matching the pager's initial page.
        addDots(0);
        setStatusBarTransparent();
        pagerAdapter = new WelcomePagerAdapter(this, slideImages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change redraws the dots with the new page highlighted.
                addDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tvSkip:
                // The seen flag is saved before leaving, whichever screen opens next.
                userPrefs.setWelcomeSeen(true);
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    openHome();
                } else {
                    openDeliveryLocation();
                }
                break;
        }
    }
}
