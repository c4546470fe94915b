/*
 * Lays out tag chips left to right and starts a new row when the next chip would pass the
 * available width. setTags builds one CustomFontTextView per tag and routes taps to the listener
 * with the chip's child index. onMeasure and onLayout walk the children in the same order with the
 * same spacing, so the reported size matches where the chips land.
 */
package com.veldedor.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daba.users.R;

import java.util.List;

/**
 * Shows tags as chips that wrap onto as many rows as they need. The view only draws the selected
 * state; which tags are selected is kept by the caller, which toggles a chip with setTagSelected
 * from its OnTagClickListener.
 */
public class TagView extends ViewGroup {

    public interface OnTagClickListener {
        /**
         * @param view     the tapped chip
         * @param position index of its tag in the list given to setTags
         */
        void onTagClick(View view, int position);
    }

    /**
     * The listener is read at tap time, so one set after setTags still receives taps; while it is
     * null, taps are dropped.
     */
    private OnTagClickListener onTagClickListener;
    /**
     * The gap between chips in a row and between rows: 8dp, in pixels.
     */
    private final int spacing;
    /**
     * The stroke and fill colour of the chips, and the text colour when a chip is unselected.
     */
    private final int themeColor;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = dp(8);
        themeColor = ContextCompat.getColor(context, R.color.color_app_theme);
    }

    /**
     * Replaces the chips with one per tag, all unselected.
     */
    public void setTags(List<String> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            CustomFontTextView tagText = new CustomFontTextView(getContext());
            tagText.setText(tag);
            tagText.setGravity(Gravity.CENTER);
            tagText.setSingleLine(true);
            tagText.setPadding(dp(12), dp(6), dp(12), dp(6));
            tagText.setOnClickListener(view -> {
                if (onTagClickListener != null) {
                    // The child index equals the tag's list index because setTags clears the old
                    // chips and adds the new ones in list order.
                    onTagClickListener.onTagClick(view, indexOfChild(view));
                }
            });
            setTagSelected(tagText, false);
            addView(tagText);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Draws a chip as selected (filled in the theme colour) or not (outlined).
     */
    public void setTagSelected(View tagView, boolean selected) {
        tagView.setSelected(selected);
        // Each call makes a new drawable, so no two chips share a background whose colour change
        // would show on both.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(16));
        background.setStroke(dp(1), themeColor);
        background.setColor(selected ? themeColor : Color.TRANSPARENT);
        tagView.setBackground(background);
        // Only text views get a text colour; any other view passed in just gets the background and
        // the selected state.
        if (tagView instanceof TextView) {
            ((TextView) tagView).setTextColor(selected ? Color.WHITE : themeColor);
        }
    }

    /**
     * Shows every chip unselected; the tags stay.
     */
    public void clearSelectedTags() {
        for (int i = 0; i < getChildCount(); i++) {
            setTagSelected(getChildAt(i), false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit every chip fits on one row; otherwise the limit is the inner width
        // inside the padding.
        int maxLineWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // A row wraps only when it already holds a chip, so a chip wider than the limit gets a
            // row of its own. Example at spacing 16 and limit 300: chips of 120 fill the row to
            // 120, then 256, and a third would need 392. The row closes at width 256, and the
            // height grows by its tallest chip plus 16.
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // This closes the last row, which the loop never does; with no visible chips both sizes
        // stay 0.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;
        // resolveSize lets an exact or at-most parent spec cap the wanted size plus padding.
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int maxRight = right - left - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // This is the same wrap test as in onMeasure, since x already includes the trailing
            // spacing. Chips therefore break where the measured rows did when the laid-out width
            // is the measured one.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    private int dp(int value) {
        // Converts dp to whole pixels with the display density; for example, 8dp at density 2
        // gives 16.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
