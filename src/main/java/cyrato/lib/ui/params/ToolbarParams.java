package cyrato.lib.ui.params;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar.LayoutParams factory.
 */
public class ToolbarParams {

    public static Toolbar.LayoutParams get(int width, int height) {
        return new Toolbar.LayoutParams(width, height);
    }
}
