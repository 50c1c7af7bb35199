package cyrato.lib.ui.lock;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager the user cannot swipe. Pages change only through setCurrentItem.
 */
public class AppLockPager extends ViewPager {

    public AppLockPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
