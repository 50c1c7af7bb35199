package cyrato.lib.ui.params;

import android.widget.FrameLayout;

/**
 * FrameLayout.LayoutParams factory. margins are {left, top, right, bottom}; a trailing int is the
 * layout gravity.
 */
public class FrameParams {

    public static FrameLayout.LayoutParams get(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(width, height, gravity);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int[] margins) {
        return get(width, height, margins, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int[] margins, int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }
}
