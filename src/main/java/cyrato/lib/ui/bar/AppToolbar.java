/*
 * Every constructor funnels into init(), which sets the primary background, zero content insets
 * and a fixed id, then adds the container. The setText and setButton helpers add views to that
 * container. The setLayoutParams override records a concrete height that setButton uses to size
 * its square buttons, so layout params should be set before buttons are added.
 */
package cyrato.lib.ui.bar;

import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import cyrato.R;
import cyrato.lib.activity.ViewManager;
import cyrato.lib.ui.button.AppButton;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.ToolbarParams;
import cyrato.lib.ui.text.AppText;

/**
 * Toolbar whose content all goes into one full-size FrameLayout. Text and buttons are stacked
 * there and placed by their gravity.
 */
public class AppToolbar extends Toolbar {
    private ViewManager context;
    private FrameLayout container;

    public AppToolbar(ViewManager context) {
        super(context);
        init(context);
    }

    public AppToolbar(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppToolbar(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(ViewManager context){
        this.context = context;
        if(context.isMaterial){
            setElevation(8);
        }
        // A fixed id, so that other code can find this toolbar by id.
        setId(99666201);
        setContentInsetsAbsolute(0, 0);
        setContentInsetsRelative(0, 0);
        // Runs before container exists, so the override below skips the container, which keeps its
        // theme_gradient background from container().
        setBackgroundResource(R.color.colorPrimary);
        addView(container());
    }

    private View container(){
        container = new FrameLayout(context);
        container.setLayoutParams(ToolbarParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundResource(R.drawable.theme_gradient);
        return container;
    }

    private int height;
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // A negative height (MATCH_PARENT is -1, WRAP_CONTENT is -2) is replaced by toolbar_size.
        // The caller's params object is changed in place, so the stored height is always a pixel
        // value.
        height = params.height;
        if(height < 0) height = context.toolbar_size;
        params.height = height;
        super.setLayoutParams(params);
    }

    public final AppButton setBackButton(int gravity){
        AppButton button = setButton(R.mipmap.ic_back_white, gravity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        // The back icon is turned 180 degrees so that it points the other way.
        button.setRotation(180);
        return button;
    }


    public final AppText setText(CharSequence text, int gravity){
       return setText(text, gravity, true);
    }

    public final AppText setText(CharSequence text, int gravity, boolean bold){
        AppText view = new AppText(context);
        view.setTextColor(context.parseColor(R.color.white));
        // The text is as tall as the toolbar, and the gravity places it within the full-size
        // container.
        view.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, context.toolbar_size, gravity));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        if (bold) view.bold();
        view.setMaxLines(2);
        view.setText(text);
        container.addView(view);
        return view;
    }

    public final AppButton setButton( int icon, int gravity, OnClickListener clickListener){
        return setButton(View.NO_ID, icon, gravity, clickListener);
    }

    public AppButton setButton(int id, int icon, int gravity, OnClickListener clickListener){
        // Buttons are square, with a side equal to the smaller of the stored height and
        // toolbar_size. If setLayoutParams has not run yet, height is 0 and the button gets zero
        // size.
        int localHeight = height > context.toolbar_size ? context.toolbar_size :  height;
        AppButton button = new AppButton(context);
        button.setId(id);
        button.setImageResource(icon);
        button.setLayoutParams(FrameParams.get(localHeight, localHeight, gravity));
        button.setOnClickListener(clickListener);
        container.addView(button);
        return button;
    }

    /**
     * Once the container exists, new backgrounds are applied to it too; otherwise its gradient
     * would cover the toolbar's own color.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if(container != null){
            container.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        if(container != null){
            container.setBackgroundResource(resid);
        }
    }

    public ViewGroup getContainer(){
        return container;
    }
}
