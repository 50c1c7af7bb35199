package cyrato.lib.ui.params;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * CoordinatorLayout.LayoutParams factory. margins are {left, top, right, bottom}.
 */
public class CoordinatorParams {

    public static CoordinatorLayout.LayoutParams get(int width, int height) {
        return new CoordinatorLayout.LayoutParams(width, height);
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, CoordinatorLayout.Behavior behavior) {
        CoordinatorLayout.LayoutParams params = get(width, height);
        params.setBehavior(behavior);
        return params;
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, int anchorId, int anchorGravity) {
        return get(width, height, new int[]{0, 0, 0, 0}, anchorId, anchorGravity);
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, int[] margins, int anchorId, int anchorGravity) {
        CoordinatorLayout.LayoutParams params = get(width, height);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        params.setAnchorId(anchorId);
        params.anchorGravity = anchorGravity;
        return params;
    }
}
