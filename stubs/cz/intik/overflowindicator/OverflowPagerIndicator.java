/*
 * Stand-in for the OverflowPagerIndicator library, which no registry serves here: a horizontal
 * LinearLayout with one small oval dot per item of the attached RecyclerView's adapter; the
 * selected dot is drawn in another colour and set selected.
 */
package cz.intik.overflowindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A stub that makes one full-size dot per adapter item, however many there are, with no shrinking
 * of overflow dots at the edges as the library draws them; the count is read only in
 * attachToRecyclerView.
 */
public class OverflowPagerIndicator extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFF3897F0;
    private static final int COLOR_UNSELECTED = 0xFFBDBDBD;

    private int selected;

    public OverflowPagerIndicator(Context context) {
        this(context, null);
    }

    public OverflowPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverflowPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Makes one dot per adapter item, the first one selected. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        removeAllViews();
        RecyclerView.Adapter<?> adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        int count = adapter != null ? adapter.getItemCount() : 0;
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(6 * density);
        int margin = Math.round(3 * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
            dot.setBackground(oval);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
        selected = 0;
        updateDots();
    }

    public void onPageSelected(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        selected = position;
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.setSelected(i == selected);
            ((GradientDrawable) dot.getBackground()).setColor(i == selected ? COLOR_SELECTED : COLOR_UNSELECTED);
        }
    }
}
