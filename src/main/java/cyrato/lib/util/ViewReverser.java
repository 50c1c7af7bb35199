/*
 * Mirrors an existing view tree from left to right, in place. reverseParent walks every descendant
 * depth first and hands each one to reverseChild. reverseChild first picks a branch by the class
 * of the view's layout params, swapping left and right margins, parent alignment, anchor rules or
 * left and right gravity. It then acts on the view's own class, flipping TextView gravity or
 * reversing the child order of a horizontal LinearLayout. Layout params are edited in place,
 * except that the LEFT_OF case installs fresh RelativeLayout.LayoutParams through update.
 */
package cyrato.lib.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import cyrato.lib.ui.button.AppButton;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Has no state; every method is static and changes only the views passed to it.
 */
public class ViewReverser {

    /**
     * Mirrors every descendant of parent but not parent itself; a null view, or one that is not a
     * ViewGroup, is left untouched.
     */
    public static void reverseParent(View parent) {
        if (parent == null) {
            return;
        }
        if (parent instanceof ViewGroup) {
            // Each child's subtree is mirrored before the child itself, so a horizontal
            // LinearLayout's children already have swapped margins and gravity when reverseChild
            // reorders them. Reordering changes only that child's own children, so the index loop
            // over this parent stays valid.
            for (int i = 0; i < ((ViewGroup)parent).getChildCount(); i++) {
                View child = ((ViewGroup)parent).getChildAt(i);
                if(child != null) {
                    reverseParent(child);
                    reverseChild(child);
                }
            }
        }
    }

    /**
     * Mirrors a single view: first its layout params, chosen by their class, then the view itself,
     * chosen by its class. Children of a horizontal LinearLayout are reordered here but not
     * otherwise changed.
     */
    public static void reverseChild(View child) {

        // A view without layout params gets none of the changes, not even the TextView or
        // LinearLayout steps further down.
        if (child == null || child.getLayoutParams() == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();

        // The first matching params class wins, so the order of these instanceof tests decides
        // which branch a params subclass takes.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            // It is a RELATIVE LAYOUT

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();

            // Swapping the margins moves the gap to the mirrored side, e.g. left 16 and right 0
            // become left 0 and right 16.
            int temp = params.leftMargin;
            params.leftMargin = params.rightMargin;
            params.rightMargin = temp;

            // Rules are an array indexed by verb, where RelativeLayout.TRUE marks a set flag. Only
            // one side is moved, so if both flags were set, only ALIGN_PARENT_RIGHT remains.
            if (params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE) {
                // addRule with 0 clears a rule, and the one-argument form sets it to TRUE.
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            // Rules hold the anchor view's id, and 0 means the rule is not set. Both anchors are
            // read before either is swapped.
            int leftOf = params.getRules()[RelativeLayout.LEFT_OF];
            int rightOf = params.getRules()[RelativeLayout.RIGHT_OF];
            // An anchor on the left becomes one on the right with the same id, e.g. LEFT_OF 7
            // becomes RIGHT_OF 7.
            if (leftOf > 0) {
                params.addRule(RelativeLayout.LEFT_OF, 0);
                params.addRule(RelativeLayout.RIGHT_OF, leftOf);

                // update installs a copy of these params with setLayoutParams, which also makes
                // the view request a new layout. params is pointed at that copy so the next step
                // edits what the child now holds.
                params = update(child, params);
            }

            if (rightOf > 0) {
                params.addRule(RelativeLayout.RIGHT_OF, leftOf);
                params.addRule(RelativeLayout.LEFT_OF, rightOf);
            }
        } else if (layoutParams instanceof DrawerLayout.LayoutParams) {
            // It is a DRAWER LAYOUT

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) layoutParams;

            // Only an exact LEFT or RIGHT is swapped; any other gravity, including START, END or
            // values combined with other bits, stays as it is.
            if (params.gravity == Gravity.LEFT) {
                params.gravity = Gravity.RIGHT;
            } else if (params.gravity == Gravity.RIGHT) {
                params.gravity = Gravity.LEFT;
            }
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            // It is a LINEAR LAYOUT

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();

            int temp = params.leftMargin;
            params.leftMargin = params.rightMargin;
            params.rightMargin = temp;

            // Each listed value maps to its mirror, e.g. TOP|LEFT becomes TOP|RIGHT. Only exact
            // matches change, so CENTER, START, END and other combinations stay as they are.
            if (params.gravity == Gravity.LEFT) {
                params.gravity = Gravity.RIGHT;
            } else if (params.gravity == Gravity.RIGHT) {
                params.gravity = Gravity.LEFT;
            } else if (params.gravity == (Gravity.TOP | Gravity.LEFT)) {
                params.gravity = Gravity.TOP | Gravity.RIGHT;
            } else if (params.gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            } else if (params.gravity == (Gravity.TOP | Gravity.RIGHT)) {
                params.gravity = Gravity.TOP | Gravity.LEFT;
            } else if (params.gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            } else if (params.gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            } else if (params.gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }

        } else if (layoutParams instanceof Toolbar.LayoutParams) {
            // It is A TOOLBAR

            Toolbar.LayoutParams params = (Toolbar.LayoutParams) child.getLayoutParams();

            // Same margin and gravity mirroring as for the LinearLayout params above.
            int temp = params.leftMargin;
            params.leftMargin = params.rightMargin;
            params.rightMargin = temp;

            if (params.gravity == Gravity.LEFT) {
                params.gravity = Gravity.RIGHT;
            } else if (params.gravity == Gravity.RIGHT) {
                params.gravity = Gravity.LEFT;
            } else if (params.gravity == (Gravity.TOP | Gravity.LEFT)) {
                params.gravity = Gravity.TOP | Gravity.RIGHT;
            } else if (params.gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            } else if (params.gravity == (Gravity.TOP | Gravity.RIGHT)) {
                params.gravity = Gravity.TOP | Gravity.LEFT;
            } else if (params.gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            } else if (params.gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            } else if (params.gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }
        }

        // Tested before TextView, so an AppButton gets none of the view-type changes below.
        if(child instanceof AppButton) {
            // It is only AppButton

        } else if(child instanceof TextView) {
            // It is a TEXT VIEW

            TextView textView = ((TextView)child);

            if (textView.getGravity() == Gravity.LEFT) {
                textView.setGravity(Gravity.RIGHT);
            } else if (textView.getGravity() == Gravity.RIGHT) {
                textView.setGravity(Gravity.LEFT);
            }

            // Each combined gravity is matched by its own if/else pair, and the later pairs test
            // other vertical parts. So a value such as TOP|RIGHT is flipped once to TOP|LEFT and
            // the later pairs leave it alone.
            if (textView.getGravity() == (Gravity.TOP | Gravity.RIGHT)) {
                textView.setGravity(Gravity.TOP | Gravity.LEFT);
            } else if (textView.getGravity() == (Gravity.TOP | Gravity.LEFT)) {
                textView.setGravity(Gravity.TOP | Gravity.RIGHT);
            }

            if (textView.getGravity() == (Gravity.BOTTOM | Gravity.RIGHT)) {
                textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            } else if (textView.getGravity() == (Gravity.BOTTOM | Gravity.LEFT)) {
                textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            }

            if (textView.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else if (textView.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }

            if (textView.getGravity() == Gravity.RIGHT) {
                textView.setGravity(Gravity.LEFT);
            } else if (textView.getGravity() == Gravity.LEFT) {
                textView.setGravity(Gravity.RIGHT);
            }

        } else if(child instanceof LinearLayout) {
            // It is a LINEAR LAYOUT

            LinearLayout linearLayout = ((LinearLayout) child);

            // Only a horizontal layout is reordered; a vertical one keeps its child order.
            if(linearLayout.getOrientation() == LinearLayout.HORIZONTAL) {

                // The children are copied out first because removeAllViews drops them from the
                // layout. Adding them back in reversed order turns A, B, C into C, B, A, each
                // keeping its own layout params.
                ArrayList<View> reverseViews = new ArrayList<>();
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    reverseViews.add(linearLayout.getChildAt(i));
                }
                Collections.reverse(reverseViews);

                linearLayout.removeAllViews();
                for (View view : reverseViews) {
                    linearLayout.addView(view);
                }
            }
        }
    }

    /**
     * Builds new params from the old width, height, four margins and every rule, so a RIGHT_OF 7
     * rule is copied as is. It then sets them on the child and returns them for further edits.
     */
    private static RelativeLayout.LayoutParams update(View child, RelativeLayout.LayoutParams oldParams) {
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(oldParams.width, oldParams.height);
        newParams.setMargins(oldParams.leftMargin, oldParams.topMargin, oldParams.rightMargin, oldParams.bottomMargin);
        for (int i = 0; i < oldParams.getRules().length; i++) {
            newParams.addRule(i, oldParams.getRules()[i]);
        }

        child.setLayoutParams(newParams);
        return newParams;
    }

    public static void check(Context context, View view) {
    }
}
