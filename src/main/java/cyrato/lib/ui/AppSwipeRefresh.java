/*
 * Creates a pull-to-refresh layout with a white spinner on an accent disc. The spinner starts 45
 * dp above the top and comes to rest at the toolbar height. Its built-in listener just stops the
 * spinner after 1.5 s.
 */
package cyrato.lib.ui;

import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cyrato.R;
import cyrato.lib.activity.ViewManager;

public class AppSwipeRefresh extends SwipeRefreshLayout {

    public AppSwipeRefresh(ViewManager manager) {
        super(manager);
        setProgressBackgroundColorSchemeResource(R.color.colorAccent);
        setColorSchemeColors(manager.parseColor(R.color.white));
        setProgressViewOffset(false, -manager.toPx(45), manager.toolbar_size);
        // A later setOnRefreshListener replaces this listener, and the spinner then no longer
        // stops by itself.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1500);
            }
        });
    }
}
