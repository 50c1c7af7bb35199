/*
 * Builds a white, full-width panel together with helper views: a primary-coloured header with a
 * title and a close button that triggers back navigation, a fixed spacer, and grey hint text. A
 * Space returned by space() can grow to the keyboard height on onOpen and hide on onClose. Both of
 * these work only when isMovable returns true, which this class does not do, so a subclass must
 * override it to get that behaviour.
 */
package cyrato.lib.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Space;

import cyrato.R;
import cyrato.lib.BaseActivity;
import cyrato.lib.BaseView;
import cyrato.lib.ui.button.AppButton;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.text.AppText;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AppDrag extends BaseView<BaseActivity> {

    /**
     * Records whether the keyboard space is shown; onOpen and onClose use it to ignore repeated
     * calls.
     */
    public boolean keyboardShow;

    public AppDrag(BaseActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        setLongClickable(true);
        setClickable(true);
    }

    private Space space;

    /**
     * Each call creates a new Space and replaces the field, so only the most recently returned one
     * reacts to the keyboard. It starts at height 0 and hidden, and uses linear layout params.
     */
    public View space() {
        space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, 0));
        space.setVisibility(GONE);
        return space;
    }

    /**
     * For example, onOpen(600) sets the height to 600 and shows the space. A second onOpen(400)
     * while it is shown is ignored and does not resize it.
     */
    public final void onOpen(int keyboardHeight) {
        if (isMovable() && this.space != null) {
            if (keyboardShow) return;
            keyboardShow = true;
            this.space.getLayoutParams().height = keyboardHeight;
            this.space.requestLayout();
            this.space.setVisibility(VISIBLE);
        }
    }

    /**
     * The space is hidden, but its height is kept; the next onOpen overwrites it.
     */
    public final void onClose() {
        if (isMovable() && this.space != null) {
            if (!keyboardShow) return;
            keyboardShow = false;
            this.space.setVisibility(GONE);
        }
    }

    public View header(String title) {
        // size serves as the bar height, the button's width and height, and the title's left
        // padding, so the text starts just past the button.
        int size = big + medium;
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        AppText titleView = new AppText(context);
        titleView.setLayoutParams(FrameParams.get(MATCH_PARENT, size, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        titleView.setBackgroundResource(R.color.colorPrimary);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setMaxLines(1);
        titleView.setText(title);
        titleView.setPadding(size, 0, 0, 0);

        AppButton back = new AppButton(context);
        // The button sits on the left over the title, because it is added to the frame after the
        // title.
        back.setLayoutParams(FrameParams.get(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        back.setImageResource(R.drawable.ic_close);
        back.setScale(0.5f);

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onBackPressed();
            }
        });

        frameLayout.addView(titleView);
        frameLayout.addView(back);
        return frameLayout;
    }

    public View spaceMargin() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, big));
        return space;
    }

    public View hint(String hint) {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, 0, margin, 0}));
        text.setTextColor(Color.GRAY);
        // The high line limit lets long hints wrap; the end ellipsis applies only beyond that
        // limit.
        text.setMaxLines(1000);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setGravity(Gravity.LEFT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        text.setText(hint);
        return text;
    }

    public boolean isMovable() {
        return false;
    }

}
