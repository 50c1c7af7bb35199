/*
 * A single-line, centered, unpadded text button at 13 dip, using the activity's typeface with caps
 * off. bold() and regular() switch style on that same typeface.
 */
package cyrato.lib.ui.button;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import cyrato.lib.BaseActivity;

public class AppTextButton extends Button {
    private BaseActivity context;

    public AppTextButton(BaseActivity context) {
        super(context);
        init(context);
    }

    public AppTextButton(BaseActivity context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppTextButton(BaseActivity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(BaseActivity context){
        this.context = context;
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setAllCaps(false);
        setTypeface(context.getTypeface());
        setPadding(0, 0, 0, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    public void bold(){
        setTypeface(context.getTypeface(), Typeface.BOLD);
    }
    public void regular(){
        setTypeface(context.getTypeface());
    }

    public void setRefreshing(boolean refreshing){
        // While refreshing, the button is half transparent and disabled, so it takes no clicks;
        // false restores full opacity and re-enables it.
        setAlpha(refreshing ? 0.5f : 1f);
        setEnabled(!refreshing);
    }
}
