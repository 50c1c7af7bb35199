/*
 * Makes a NumberPicker whose children cannot take focus, so the value cannot be typed into its
 * inner text field. Every child added through any of the three addView overloads is styled after
 * the base add. Each TextView among them gets 17 dp black text.
 */
package cyrato.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

public class AppPicker extends NumberPicker {

    public AppPicker(final Context context) {
        super(context);
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public AppPicker(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public AppPicker(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    /**
     * Only direct children are touched, and only at the moment they are added. Views nested
     * deeper, and later changes, keep their own style.
     */
    private void updateView(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            ((TextView) view).setTextColor(Color.BLACK);
        }
    }
}
