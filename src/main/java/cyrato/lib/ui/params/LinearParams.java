package cyrato.lib.ui.params;

import android.widget.LinearLayout;

/**
 * LinearLayout.LayoutParams factory. margins are {left, top, right, bottom}; a trailing int is the
 * layout gravity.
 */
public class LinearParams {

    public static LinearLayout.LayoutParams get(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams get(int width, int height, int gravity) {
        return get(width, height, 0f, null, gravity);
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight) {
        return get(width, height, weight, null, -1);
    }

    public static LinearLayout.LayoutParams get(int width, int height, int[] margins) {
        return get(width, height, 0f, margins, -1);
    }

    public static LinearLayout.LayoutParams get(int width, int height, int[] margins, int gravity) {
        return get(width, height, 0f, margins, gravity);
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int gravity) {
        return get(width, height, weight, null, gravity);
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int[] margins) {
        return get(width, height, weight, margins, -1);
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int[] margins, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
        if (margins != null) params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        params.gravity = gravity;
        return params;
    }
}
