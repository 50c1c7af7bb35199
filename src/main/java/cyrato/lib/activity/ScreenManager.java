/*
 * Measures the system bars and adjusts the status bar for activities built on this class. The
 * status bar height is read from the platform's status_bar_height dimension and cached in
 * statusSize. The navigation bar size comes from comparing the display's usable size with its real
 * size. Status bar text color is switched through the light-status-bar system UI flag, and
 * darkStatusColor records which state was last applied so repeated calls don't reapply it. The
 * color and full-screen setters act only when the inherited isMaterial flag is true, and any error
 * they hit is printed and swallowed.
 */
package cyrato.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenManager extends RedirectManager {

    /**
     * this variable use for caching status bar height
     */
    private int statusSize;
    /**
     * detect status bar color style
     */
    public boolean darkStatusColor;

    public final int getStatusBarSize() {
        // Once a positive height has been found, it is returned without another resource lookup.
        if (statusSize > 0) return statusSize;

        int result = 0;
        // Looks up the framework dimension by name. An identifier of 0 means it was not found, and
        // result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        statusSize = result;
        return result;
    }

    public final int getNavigationBarSize() {
        return getNavigationBarSize(this);
    }

    /**
     * Gets the navigation bar size in pixels as the gap between the real and usable display sizes,
     * checking the side first. For example, a real 2340x1080 against a usable 2214x1080 returns
     * 126. It returns 0 below API 17, when the two sizes match, or on any error.
     */
    public static int getNavigationBarSize(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point appUsableSize = getAppUsableScreenSize(activity);
                Point realScreenSize = getRealScreenSize(activity);

                // navigation bar at the side
                if (appUsableSize.x < realScreenSize.x) {
                    // The Point only carries the value; its x is the width difference.
                    return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y).x;
                }

                // navigation bar at the bottom
                if (appUsableSize.y < realScreenSize.y) {
                    return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y).y;
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

        // A freshly built Point has y equal to 0, so this returns 0.
        return new Point().y;
    }

    /**
     * Gets the area available to the app, which leaves out space taken by system decorations such
     * as a navigation bar.
     */
    private static Point getAppUsableScreenSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Gets the full physical display size. Below API 17 getRealSize is skipped and the point stays
     * 0x0, but getNavigationBarSize never calls this on those versions.
     */
    private static Point getRealScreenSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        }

        return size;
    }

    /**
     * Passes false, so it sets the light-status-bar flag unless darkStatusColor already records
     * it. Calling it again does not switch the flag back.
     */
    public final boolean invertStatusBarTextColor() {
        return setStatusBarTextColor(false);
    }

    /**
     * Returns false below API 23, where the light-status-bar flag is unavailable, and on error.
     * Otherwise it returns true, even when the state already matched and nothing changed.
     */
    public final boolean setStatusBarTextColor(boolean isBlack) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }

            if (isBlack && darkStatusColor) {
                // XOR removes the flag here because darkStatusColor being true means the OR branch
                // set it earlier; all other visibility bits are kept.
                int newFlags = getWindow().getDecorView().getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(newFlags);
                darkStatusColor = false;

            } else if (!isBlack && !darkStatusColor) {
                // OR adds the light-status-bar bit without disturbing the other system UI bits.
                int newFlags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(newFlags);
                darkStatusColor = true;
            }

            return true;

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * use this method to set status bar color.
     *
     * @param res color resource.
     */
    public final void setStatusColorResource(int res) {
        // Resolves the color resource id to a packed ARGB int before delegating.
        setStatusColor(getResources().getColor(res));
    }

    public final void setStatusColor(int color) {
        if (isMaterial) {
            try {
                Window window = getWindow();
                // The window has to draw system bar backgrounds for setStatusBarColor to show.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * use this method to lay the content out behind the status bar.
     */
    public final void setFullScreenStatus() {
        try {
            if (isMaterial) {
                // The whole visibility mask is replaced rather than OR'ed, so earlier bits such as
                // the light-status-bar flag are dropped.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                fullScreenModeStatus = true;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void setFullScreen() {
        try {
            if (isMaterial) {
                Window window = getWindow();
                // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges and lie
                // behind the system bars.
                window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                fullscreenMode = true;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
