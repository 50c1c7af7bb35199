package cyrato.lib.ui.text;

import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import cyrato.lib.activity.ViewManager;

/**
 * TextView in the activity's typeface.
 */
public class AppText extends AppCompatTextView {
    private ViewManager context;

    public AppText(ViewManager context) {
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

    public void setTextColorResource(int colorRes) {
        setTextColor(ContextCompat.getColor(context, colorRes));
    }
}
