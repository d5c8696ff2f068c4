// Stand-in for BannerViewPager's drawable indicator (com.zhpan.bannerview, not served by any registry here): only the members this app calls.
package com.zhpan.bannerview.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import androidx.core.content.ContextCompat;

/** A row of one drawable per page, the current page's drawn with the checked drawable. */
public class DrawableIndicator extends View {
    private Drawable normal;
    private Drawable checked;
    private int gap;
    private int pageSize;
    private int current;

    public DrawableIndicator(Context context) {
        this(context, null);
    }

    public DrawableIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableIndicator setIndicatorGap(int gapPx) {
        gap = gapPx;
        requestLayout();
        return this;
    }

    public DrawableIndicator setIndicatorDrawable(int normalRes, int checkedRes) {
        normal = ContextCompat.getDrawable(getContext(), normalRes);
        checked = ContextCompat.getDrawable(getContext(), checkedRes);
        requestLayout();
        return this;
    }

    /** Called by the banner when its pages are set. */
    public void setPageSize(int size) {
        pageSize = size;
        current = 0;
        requestLayout();
        invalidate();
    }

    /** Called by the banner when a page is selected. */
    public void setCurrentPosition(int position) {
        current = position;
        invalidate();
    }

    private Drawable drawableAt(int i) {
        return i == current ? checked : normal;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < pageSize; i++) {
            Drawable d = drawableAt(i);
            if (d == null) continue;
            width += d.getIntrinsicWidth() + (i > 0 ? gap : 0);
            height = Math.max(height, d.getIntrinsicHeight());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = 0;
        for (int i = 0; i < pageSize; i++) {
            Drawable d = drawableAt(i);
            if (d == null) continue;
            int top = (getHeight() - d.getIntrinsicHeight()) / 2;
            d.setBounds(x, top, x + d.getIntrinsicWidth(), top + d.getIntrinsicHeight());
            d.draw(canvas);
            x += d.getIntrinsicWidth() + gap;
        }
    }
}
