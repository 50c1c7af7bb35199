/*
 * Shows the about or rules screen chosen elsewhere through AppInstance, closing at once when no
 * type has been set.
 */
package cyrato.activity;

import android.view.View;

import cyrato.R;
import cyrato.instance.AppInstance;
import cyrato.lib.BaseActivity;
import cyrato.view.AboutView;

public class AboutActivity extends BaseActivity {

    public AboutType aboutType;

    @Override
    public void onCreate() {
        aboutType = AppInstance.getInstance().getAboutType();
        if (aboutType == null) {
            finish();
            return;
        }
        setStatusColorResource(R.color.colorAccent);
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new AboutView(this);
    }

    /**
     * Picks which text AboutView shows, read from AppInstance in onCreate.
     */
    public enum AboutType {ABOUT, RULE}
}
