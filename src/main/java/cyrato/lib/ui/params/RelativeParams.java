package cyrato.lib.ui.params;

import android.widget.RelativeLayout;

/**
 * RelativeLayout.LayoutParams factory. margins are {left, top, right, bottom}. rules is a flat list
 * of RelativeLayout verbs; a verb that takes an anchor is followed by the anchor view id, e.g.
 * {BELOW, id, CENTER_HORIZONTAL}.
 */
public class RelativeParams {

    public static RelativeLayout.LayoutParams get(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static RelativeLayout.LayoutParams get(int width, int height, long[] rules) {
        return get(width, height, null, rules);
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int[] margins) {
        return get(width, height, margins, null);
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int[] margins, long[] rules) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (margins != null) params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        for (int i = 0; rules != null && i < rules.length; i++) {
            int verb = (int) rules[i];
            if (hasAnchor(verb) && i + 1 < rules.length) params.addRule(verb, (int) rules[++i]);
            else params.addRule(verb);
        }
        return params;
    }

    /**
     * LEFT_OF (0) to ALIGN_RIGHT (7), and START_OF, END_OF, ALIGN_START, ALIGN_END (16 to 19).
     */
    private static boolean hasAnchor(int verb) {
        return (verb >= RelativeLayout.LEFT_OF && verb <= RelativeLayout.ALIGN_RIGHT)
                || (verb >= RelativeLayout.START_OF && verb <= RelativeLayout.ALIGN_END);
    }
}
