/*
 * Shows a ShareView; it holds no requests or state of its own.
 */
package cyrato.activity;

import android.view.View;

import cyrato.lib.BaseActivity;
import cyrato.view.ShareView;

public class ShareActivity extends BaseActivity {

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new ShareView(this);
    }
}
