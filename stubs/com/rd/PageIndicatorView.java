/*
 * Stand-in for the PageIndicatorView library, which no registry serves here: a View that draws
 * one dot per page, the selected one in another colour. Nothing sets its count, so it takes it
 * from the first ViewPager among its siblings (the adapter's getCount(), 0 without one).
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A stub that draws a fixed 3 dp dot radius, 8 dp spacing and fixed colours, with no animation,
 * and counts pages from the first sibling ViewPager; it reads none of its own layout attributes,
 * unlike the library, which takes its radius, colours and other styling from attributes.
 */
public class PageIndicatorView extends View {
    private static final int COLOR_SELECTED = 0xFF616161;
    private static final int COLOR_UNSELECTED = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int selection;
    private int measuredCount = -1;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void onPageSelected(int position) {
        selection = position;
        if (pageCount() != measuredCount) {
            requestLayout();
        }
        invalidate();
    }

    private int pageCount() {
        ViewParent parent = getParent();
        if (!(parent instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewPager) {
                ViewPager pager = (ViewPager) child;
                return pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
            }
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredCount = pageCount();
        float dots = measuredCount * 2 * radius + Math.max(0, measuredCount - 1) * spacing;
        int width = (int) Math.ceil(dots) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count != measuredCount) {
            requestLayout();
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = getPaddingLeft() + radius + i * (2 * radius + spacing);
            paint.setColor(i == selection ? COLOR_SELECTED : COLOR_UNSELECTED);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
