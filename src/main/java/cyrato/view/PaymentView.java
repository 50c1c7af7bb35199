/*
 * Shows the payment result screen. It starts with a toolbar, a spinner over an empty image and a
 * hint saying the user is being sent to the payment gateway. setText later replaces that state
 * with a result message coloured green or red, a matching image and a back button row. The content
 * sits in a vertical layout inside a scroll view below the toolbar.
 */
package cyrato.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;

import cyrato.R;
import cyrato.activity.PaymentActivity;
import cyrato.lib.BaseView;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.button.AppTextButton;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;

@SuppressLint("ViewConstructor")
public class PaymentView extends BaseView<PaymentActivity> {
    private LinearLayout layout;
    private ProgressBar bar;
    private ImageView imageView;
    private AppText text;

    public PaymentView(PaymentActivity context) {
        super(context);
        addView(toolbar());
        addView(list());
    }

    private View list() {
        NestedScrollView view = new NestedScrollView(context);
        // -1 is MATCH_PARENT, and the rule 3 is RelativeLayout.BELOW, so the scroll view sits
        // under the toolbar with id 99666201.
        view.setLayoutParams(RelativeParams.get(-1, -1, new long[]{3, 99666201}));
        view.setSmoothScrollingEnabled(true);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The image and spinner come first, then the hint; setText appends the back button row
        // after them.
        layout.addView(progressLayout());
        layout.addView(hint());

        view.addView(layout);
        return view;
    }

    private View function(boolean success) {
        FrameLayout layout = new FrameLayout(context);
        // -2 is WRAP_CONTENT, so the row is full width and as tall as the button plus its margins.
        layout.setLayoutParams(LinearParams.get(-1, -2));

        AppTextButton button = new AppTextButton(context);
        // A full-width 45 dp button with equal margins on all sides; gravity 1 is
        // CENTER_HORIZONTAL.
        button.setLayoutParams(FrameParams.get(-1, toPx(45), new int[]{margin, margin, margin, margin}, 1));
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, giving 14 dp text.
        button.setTextSize(1, 14f);
        button.setTextColor(parseColor(R.color.colorPrimary));
        button.setBackgroundResource(R.drawable.button_white_outline_primary);
        button.bold();
        button.setText("بازگشت");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button leaves the screen through the activity's normal back handling.
                context.onBackPressed();
            }
        });

        layout.addView(button);
        return layout;
    }

    private View hint() {
        text = new AppText(context);
        text.setTextColor(Color.BLACK);
        text.setTextSize(1, 14f);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(2);
        text.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, margin, margin, medium}));
        text.setText("در حال انتقال به درگاه پرداخت");
        return text;
    }

    private View progressLayout() {
        // An 80 dp square centred horizontally, with a top margin to separate it from the toolbar.
        int dimen = toPx(80);
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(dimen, dimen, new int[]{0, margin, 0, 0}, Gravity.CENTER_HORIZONTAL));

        imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(-1, -1));

        bar = new ProgressBar(context);
        // The spinner is centred over the image in the same frame; the image stays empty until
        // setText sets a result image.
        bar.setLayoutParams(FrameParams.get(-2, -2, Gravity.CENTER));

        layout.addView(imageView);
        layout.addView(bar);

        return layout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size, new long[]{3, 45334353}));
        toolbar.setBackButton(Gravity.RIGHT);
        toolbar.setText("تکمیل پرداخت", Gravity.CENTER);
        return toolbar;
    }

    public void setText(String msg, boolean success) {
        // The hint is built in the constructor, so after construction this check passes.
        if (text != null) {
            // The spinner is hidden but still takes up its space, which keeps the layout from
            // shifting.
            bar.setVisibility(View.INVISIBLE);
            text.setText(msg);
            if (success) {
                text.setTextColor(parseColor(R.color.secondary_green));
                imageView.setImageResource(R.mipmap.pay_success);
            } else {
                text.setTextColor(parseColor(R.color.secondary_red));
                imageView.setImageResource(R.drawable.ic_close_red);
            }
            // Each call appends another back button row, so two calls show two buttons.
            layout.addView(function(success));
        }
    }
}
