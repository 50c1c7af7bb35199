/*
 * Builds an icon button: a full-size ImageView drawn at 0.4 scale, plus a hidden red circular
 * badge in the top-right corner. init() adds the image before the badge, so the badge draws on
 * top, then picks a ripple or selectable background. setDotState shows a plain half-size dot,
 * while setCounter shows a full-size number.
 */
package cyrato.lib.ui.button;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cyrato.R;
import cyrato.lib.BaseView;
import cyrato.lib.activity.ViewManager;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;

public class AppButton extends BaseView {
    private ViewManager context;
    private boolean isMaterial;
    private ImageView center;
    private AppText dot;
    private int dotSize;

    /**
     * Id given to the inner ImageView, so that other code can find the icon inside a button.
     */
    public static final int IMAGE = 158358496;

    public AppButton(ViewManager context) {
        super(context);
        init(context);
    }

    private void init(ViewManager context){
        this.context = context;
        isMaterial = context.isMaterial;
        // The badge is a context.margin square.
        dotSize = context.margin;
        addView(image());
        addView(dot());
        if(isMaterial){
            setBackground(context.rippleWideBackground(getResources().getColor(R.color.ripple)));
        } else {
            setBackgroundResource(context.selectableBackground());
        }
        setClickable(true);
        setLongClickable(true);
    }

    private View dot(){
        dot = new AppText(context);
        if(isMaterial){
            dot.setElevation(context.tiny);
        }
        dot.setBackgroundResource(R.drawable.shape_circle_red);
        dot.setLayoutParams(RelativeParams.get(dotSize, dotSize, new int[]{context.small, context.medium, context.small, context.small},
                new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
        dot.setGravity(Gravity.CENTER);
        dot.setTextColor(Color.WHITE);
        dot.setMaxLines(1);
        dot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        dot.bold();
        dot.setVisibility(GONE);
        return dot;
    }

    public final void setImageResource(int icon){
        center.setImageResource(icon);
    }

    private View image(){
        center = new ImageView(context);
        center.setId(IMAGE);
        center.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The icon is drawn at 40% of the button's size; setScale changes this later.
        center.setScaleX(0.4f);
        center.setScaleY(0.4f);
        return center;
    }

    @Override
    public void setElevation(float elevation) {
        if(isMaterial){
            if(center == null) return;
            center.setElevation(elevation);
            super.setElevation(elevation);
        }
    }

    public final void setScale(float scale){
        if(center != null) {
            center.setScaleY(scale);
            center.setScaleX(scale);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Always resets the dot to half scale, so a plain dot looks smaller than a counter.
     */
    public void setDotState(boolean isVisible){
        if(dot != null){
            dot.setScaleX(0.5f);
            dot.setScaleY(0.5f);
            dot.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
    /**
     * Only zero hides the dot; any other value, negative included, shows it at full scale with
     * text from formatPrice.
     */
    public void setCounter(int count){
        if(count == 0) setDotState(false);
        else {
            setDotState(true);
            dot.setScaleX(1);
            dot.setScaleY(1);
            dot.setText(context.formatPrice(count));
        }
    }
}
