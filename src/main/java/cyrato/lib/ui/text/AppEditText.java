package cyrato.lib.ui.text;

import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatEditText;

import cyrato.lib.activity.ViewManager;

/**
 * EditText in the activity's typeface whose input can be locked and unlocked.
 */
public class AppEditText extends AppCompatEditText {
    private ViewManager context;

    public AppEditText(ViewManager context) {
        super(context);
        this.context = context;
        setTypeface(context.getTypeface());
    }

    public void bold() {
        setTypeface(context.getTypeface(), Typeface.BOLD);
    }

    public void regular() {
        setTypeface(context.getTypeface());
    }

    public void enable() {
        setEnabled(true);
        setFocusableInTouchMode(true);
    }

    /**
     * The text stays visible but cannot be focused or edited.
     */
    public void disable() {
        clearFocus();
        setEnabled(false);
        setFocusable(false);
    }
}
