/*
 * Shows an empty-state placeholder: an icon above a bold message, centred in a RelativeLayout
 * parent and hidden at first. On a DataListActivity it uses a white icon and white text; elsewhere
 * it uses a dark variant. setVisibility animates real changes: a 400 ms fade-in-up when it appears
 * and a 50 ms fade-out before it goes GONE. The showing flag tracks the requested state. The force
 * flag lets the constructor's first hide skip the animation.
 */
package cyrato.lib.ui;

import android.animation.Animator;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import cyrato.R;
import cyrato.activity.DataListActivity;
import cyrato.lib.BaseActivity;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AppHolder extends LinearLayout {

    private BaseActivity context;
    private boolean showing;
    private boolean force;
    private String message;
    private int resource;

    public AppHolder(BaseActivity baseActivity, String msg) {
        super(baseActivity);
        this.message = msg;
        context = baseActivity;
        resource = context instanceof DataListActivity ? R.drawable.basket_empty_white : R.drawable.basket_empty;
        setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        setOrientation(LinearLayout.VERTICAL);

        addView(image());
        addView(tv());
        // force is set just before the hide so that this first setVisibility call applies GONE at
        // once, with no fade.
        force = true;
        setVisibility(GONE);

        if (baseActivity.isMaterial) {
            setElevation(100);
        }
    }


    private View tv() {
        AppText tvMessage = new AppText(context);
        tvMessage.setMaxLines(5);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextColor(context instanceof DataListActivity ? Color.WHITE : Color.DKGRAY);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvMessage.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{context.margin, context.medium, context.margin, context.medium}, Gravity.CENTER_HORIZONTAL));
        tvMessage.bold();
        tvMessage.setText(message);
        return tvMessage;
    }

    private View image() {
        // Sizes are in dp, converted to pixels for this screen.
        int size = resource == R.drawable.holder_ad ? context.toPx(50) : context.toPx(80);
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(LinearParams.get(size, size, new int[]{0, context.medium, 0, context.medium}, Gravity.CENTER_HORIZONTAL));
        icon.setImageResource(resource);
        return icon;
    }

    @Override
    public void setVisibility(int visibility) {
        // force is used up by one call; every later call goes through the animated branches.
        if (force) {
            force = false;
            super.setVisibility(visibility);
        } else {
            // Only a change from hidden to VISIBLE animates. A repeated VISIBLE while already
            // showing falls through to the plain set below.
            if (!showing && visibility == VISIBLE) {
                super.setVisibility(VISIBLE);
                YoYo.with(Techniques.FadeInUp).duration(400).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animation) {

                    }
                }).playOn(this);
            } else if (showing && visibility == GONE) {
                // The view stays visible during the 50 ms fade. It only goes GONE when the
                // animation ends, unless it was shown again meanwhile.
                super.setVisibility(VISIBLE);
                YoYo.with(Techniques.FadeOut).duration(50).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animation) {
                        if (!showing) AppHolder.super.setVisibility(GONE);
                    }
                }).playOn(this);
            } else {
                // This covers INVISIBLE, GONE while already hidden, and VISIBLE while already
                // showing.
                super.setVisibility(visibility);
            }
        }
        // showing is updated at once, even while a fade-out is still running. That lets the end
        // callback see a show that came in meanwhile. INVISIBLE also counts as not showing.
        showing = visibility == VISIBLE;
    }
}
