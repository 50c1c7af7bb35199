/*
 * Creates a horizontal ProgressBar with a flat two-layer drawable: a solid accent-coloured track,
 * with a primary-coloured fill clipped from the left. All three constructors ignore attrs and
 * defStyle and pass null with the horizontal style. XML attributes therefore do not reach the bar.
 */
package cyrato.lib.ui;

import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import cyrato.R;
import cyrato.lib.activity.ViewManager;

public class AppProgress extends ProgressBar {

    public AppProgress(ViewManager baseActivity) {
        super(baseActivity, null, android.R.attr.progressBarStyleHorizontal);
        init(baseActivity);
    }

    public AppProgress(ViewManager baseActivity, AttributeSet attrs) {
        super(baseActivity, null, android.R.attr.progressBarStyleHorizontal);
        init(baseActivity);
    }

    public AppProgress(ViewManager baseActivity, AttributeSet attrs, int defStyle) {
        super(baseActivity, null, android.R.attr.progressBarStyleHorizontal);
        init(baseActivity);
    }

    private void init(ViewManager baseActivity) {
        ShapeDrawable backgroundDrawable = new ShapeDrawable();
        backgroundDrawable.getPaint().setStyle(Paint.Style.FILL);
        backgroundDrawable.getPaint().setColor(baseActivity.parseColor(R.color.colorAccent));
        ShapeDrawable progressDrawable = new ShapeDrawable();
        progressDrawable.getPaint().setStyle(Paint.Style.FILL);
        progressDrawable.getPaint().setColor(baseActivity.parseColor(R.color.colorPrimary));
        // ProgressBar passes progress to the LayerDrawable as a level from 0 to 10000. The level
        // spreads to both layers; the plain shape ignores it and the ClipDrawable shows that share
        // of its width. For example, progress 30 of 100 shows the left 30%.
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable[] drawables = {backgroundDrawable, clipDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        setProgressDrawable(layerDrawable);
    }

}
