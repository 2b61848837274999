package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import im.ene.toro.ToroPlayer;

/**
 * How much of a player's view shows inside its parent.
 */
public class VisibilityUtils {

    /**
     * The shown share of the player's view, from 0 (hidden) to 1 (whole).
     */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View view = player.getPlayerView();
        float area = (float) view.getWidth() * view.getHeight();
        Rect shown = new Rect();
        Rect parentRect = new Rect();
        if (area <= 0 || !(parent instanceof View) || !view.getGlobalVisibleRect(shown)
                || !((View) parent).getGlobalVisibleRect(parentRect) || !shown.intersect(parentRect)) {
            return 0;
        }
        return shown.width() * (float) shown.height() / area;
    }
}
