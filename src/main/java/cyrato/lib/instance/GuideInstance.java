package cyrato.lib.instance;

import android.view.ViewGroup;

import cyrato.lib.activity.ViewManager;
import cyrato.lib.ui.AppGuide;

/**
 * Closes the guide overlay (AppGuide) shown over an activity's content.
 */
public class GuideInstance {

    private static final GuideInstance instance = new GuideInstance();

    public static GuideInstance getInstance() {
        return instance;
    }

    /**
     * @return True - an open guide was closed
     */
    public boolean dismiss(ViewManager context) {
        ViewGroup content = context.findViewById(android.R.id.content);
        for (int i = content == null ? -1 : content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof AppGuide) {
                content.removeViewAt(i);
                return true;
            }
        }
        return false;
    }
}
