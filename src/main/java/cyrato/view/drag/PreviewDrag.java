/*
 * Builds a full-screen promotional panel with three children: a transparent toolbar at the top, a
 * spacer pinned to the bottom, and a fixed image sized to fit above that spacer and centred
 * horizontally. Tapping the image asks the hosting activity to open the subscription sliding
 * panel. Tapping the footer strip laid over the image's bottom edge hides the sliding panel
 * instead. The image's ABOVE rule refers to the spacer's id, so the two must stay in step.
 */
package cyrato.view.drag;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import cyrato.R;
import cyrato.lib.BaseActivity;
import cyrato.lib.activity.ViewManager;
import cyrato.lib.ui.AppDrag;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.RelativeParams;

public class PreviewDrag extends AppDrag {
    public PreviewDrag(BaseActivity context) {
        super(context);
        setLayoutParams(FrameParams.get(-1, -1));
        addView(toolbar());
        addView(spaceBottom());
        addView(image());
    }

    private View spaceBottom() {
        Space space = new Space(context);
        space.setLayoutParams(RelativeParams.get(-1, margin, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        // This id is what the image frame's ABOVE rule points at, so changing one requires
        // changing the other.
        space.setId(99666202);
        return space;
    }

    private View image() {
        // The starting height leaves room for the toolbar and big, and the width follows from the
        // fixed ratio. For example, a height of 1120 gives 1120 * 1063 / 1890 = 629.9, truncated
        // to 629.
        int full_height = (int) (dimen[1] - toolbar_size - big);
        int full_width = (int) (((full_height * 1063f) / 1890f));
        // shrink the 1063:1890 image by 10% steps until it fits the screen width
        while (full_width > dimen[0]) {
            // The compound assignment narrows the float result back to int, truncating at each
            // step. For example, 1120 becomes 1008, which gives a width of 566.
            full_height -= full_height * .1f;
            full_width = (int) (((full_height * 1063f) / 1890f));
        }
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(RelativeParams.get(full_width, full_height, new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.ABOVE, 99666202L, RelativeLayout.CENTER_HORIZONTAL}));
        ImageView image = new ImageView(context);
        image.setLayoutParams(FrameParams.get(-1, -1));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.mipmap.subscription_dialog);
        View footer = new View(context);
        if (isMaterial)
            footer.setElevation(margin);
        // The footer lies over the image's bottom edge and consumes its own taps. Those taps hide
        // the panel instead of reaching the frame's listener, which opens the subscription.
        footer.setLayoutParams(FrameParams.get(-1, big + margin, Gravity.BOTTOM));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.hideSliding();
            }
        });
        frameLayout.addView(image);
        frameLayout.addView(footer);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showSliding(ViewManager.Type.Subscription);
            }
        });
        return frameLayout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        // On material devices the top margin equals the status bar height, so the toolbar starts
        // below it.
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size, new int[]{0, isMaterial ? context.getStatusBarSize() : 0, 0, 0}));
        toolbar.setBackgroundColor(0);
        toolbar.setText("مشترک فارمگ شوید", Gravity.CENTER).setTextColor(Color.BLACK);
        toolbar.setBackButton(Gravity.RIGHT).setImageResource(R.drawable.ic_close_dark);
        return toolbar;
    }

}
