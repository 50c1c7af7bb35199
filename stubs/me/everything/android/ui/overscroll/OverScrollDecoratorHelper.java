// Stand-in in stubs/ for overscroll-decor's me.everything.android.ui.overscroll.OverScrollDecoratorHelper (served by no reachable registry).
package me.everything.android.ui.overscroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Plain stand-in: the library's bounce effect is not drawn; the list only loses its over-scroll
 * glow, which that effect replaces.
 */
public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
