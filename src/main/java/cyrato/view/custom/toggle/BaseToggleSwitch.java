package cyrato.view.custom.toggle;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyrato.lib.activity.UtilityManager;

import java.util.ArrayList;

/**
 * A row of labels, one of them checked. Built in code: a horizontal LinearLayout of TextViews,
 * each with its own rounded GradientDrawable, with a thin separator between neighbours. The
 * colour and size setters only store values; setLabels and setCheckedTogglePosition apply them.
 */
public class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private ArrayList<TextView> labels = new ArrayList<>();
    private ArrayList<View> separators = new ArrayList<>();
    private OnToggleSwitchChangeListener listener;
    /**
     * -1 until a label is checked.
     */
    private int checkedPosition = -1;
    private int textSize, activeBgColor, activeTextColor, inactiveBgColor, inactiveTextColor, separatorColor;
    private float cornerRadius;
    /**
     * Width of each label in px. 0 gives every label an equal share of the row.
     */
    private float toggleWidth;

    public BaseToggleSwitch(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    /**
     * Replaces every label. Each label checks itself when tapped.
     */
    public void setLabels(ArrayList<String> items) {
        removeAllViews();
        labels.clear();
        separators.clear();
        int padding = (int) (textSize / 2f);
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                View separator = new View(getContext());
                separator.setLayoutParams(new LayoutParams(Math.max(1, (int) (getResources().getDisplayMetrics().density)), LayoutParams.MATCH_PARENT));
                separators.add(separator);
                addView(separator);
            }
            TextView label = new TextView(getContext());
            label.setLayoutParams(toggleWidth > 0 ? new LayoutParams((int) toggleWidth, LayoutParams.WRAP_CONTENT) : new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            label.setGravity(Gravity.CENTER);
            label.setMaxLines(1);
            label.setPadding(padding, padding, padding, padding);
            label.setTypeface(UtilityManager.getTypefaceStatic(getContext()), Typeface.BOLD);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            label.setText(items.get(i));
            final int position = i;
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckedTogglePosition(position);
                }
            });
            labels.add(label);
            addView(label);
        }
        paint();
    }

    /**
     * Checks the label at position, repaints every label in its colours and tells the listener.
     * A position with no label leaves every label unchecked and tells no one.
     */
    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        paint();
        if (listener != null && position >= 0 && position < labels.size())
            listener.onToggleSwitchChangeListener(position, true);
    }

    public int getCheckedTogglePosition() {
        return checkedPosition;
    }

    private void paint() {
        for (int i = 0; i < labels.size(); i++) {
            boolean checked = i == checkedPosition;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(checked ? activeBgColor : inactiveBgColor);
            drawable.setCornerRadius(cornerRadius);
            labels.get(i).setBackground(drawable);
            labels.get(i).setTextColor(checked ? activeTextColor : inactiveTextColor);
        }
        for (View separator : separators)
            separator.setBackgroundColor(separatorColor);
    }

    /**
     * In pixels.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setActiveBgColor(int activeBgColor) {
        this.activeBgColor = activeBgColor;
    }

    public void setActiveTextColor(int activeTextColor) {
        this.activeTextColor = activeTextColor;
    }

    public void setInactiveBgColor(int inactiveBgColor) {
        this.inactiveBgColor = inactiveBgColor;
    }

    public void setInactiveTextColor(int inactiveTextColor) {
        this.inactiveTextColor = inactiveTextColor;
    }

    public void setSeparatorColor(int separatorColor) {
        this.separatorColor = separatorColor;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setToggleWidth(float toggleWidth) {
        this.toggleWidth = toggleWidth;
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }
}
