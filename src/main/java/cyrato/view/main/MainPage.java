/*
 * Base class for MainActivity pages; only forwards the activity to BaseView.
 */
package cyrato.view.main;

import cyrato.activity.MainActivity;
import cyrato.lib.BaseView;

public class MainPage extends BaseView<MainActivity> {
    public MainPage(MainActivity context) {
        super(context);
    }
}
