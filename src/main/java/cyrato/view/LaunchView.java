/*
 * Builds the launch screen, a primary-coloured background with the app logo centred on it.
 */
package cyrato.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import cyrato.R;
import cyrato.activity.LaunchActivity;
import cyrato.lib.BaseView;
import cyrato.lib.ui.params.RelativeParams;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

@SuppressLint("ViewConstructor")
public class LaunchView extends BaseView<LaunchActivity> {

    public LaunchView(LaunchActivity context) {
        super(context);
        setBackgroundResource(R.color.colorPrimary);
        addView(logo());
    }

    /**
     * Builds a CubeGrid spinner in a faded white colour, placed at the bottom centre of the parent
     * with a bottom margin.
     */
    private View spinKit() {
        SpinKitView spinKitView = new SpinKitView(context);
        spinKitView.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, margin}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL}));
        spinKitView.setColor(parseColor(R.color.fade_white));
        spinKitView.setIndeterminateDrawable(new CubeGrid());
        return spinKitView;
    }

    /**
     * The logo is a fixed 220 dp square, converted to pixels by toPx. CENTER_IN_PARENT keeps it in
     * the middle of the screen whatever the screen size.
     */
    private View logo() {
        int size = toPx(220);
        ImageView view = new ImageView(context);
        view.setLayoutParams(RelativeParams.get(size, size, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        view.setImageResource(R.mipmap.logo_black_white);
        return view;
    }
}
