package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the cells of a grid: spacing pixels between columns and rows, and around the outer edge
 * too when includeEdge is set. For a list (one column) only the space between rows is kept.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final boolean list;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, boolean list) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.list = list;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        if (list) {
            outRect.set(0, position > 0 || includeEdge ? spacing : 0, 0, includeEdge ? spacing : 0);
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            outRect.top = position >= spanCount ? spacing : 0;
        }
    }
}
