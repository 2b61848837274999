/*
 * Forwards each page a pager snap helper settles on to an overflow indicator. Both the fling path
 * (findTargetSnapPosition) and the settled-view path (findSnapView) report the adapter position,
 * then return the parent's result unchanged, so snapping itself works as in PagerSnapHelper.
 */
package unnamed;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cz.intik.overflowindicator.OverflowPagerIndicator;

/**
 * Pages a carousel one item at a time and moves its indicator to the page it snaps to.
 */
public class SnapPagerHelper extends PagerSnapHelper {

    private final OverflowPagerIndicator indicator;

    public SnapPagerHelper(OverflowPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        // NO_POSITION means there is no target, so the indicator keeps its current page.
        if (position != RecyclerView.NO_POSITION) indicator.onPageSelected(position);
        return position;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View view = super.findSnapView(layoutManager);
        if (view != null) indicator.onPageSelected(layoutManager.getPosition(view));
        return view;
    }
}
