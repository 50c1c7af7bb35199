/*
 * Creates a bottom sliding panel that starts collapsed with zero panel height, so nothing of it
 * shows until it is expanded. Tapping the dimmed area collapses it again. The class listens to its
 * own slide events and forwards the offset and each new state to an optional CallBack.
 */
package cyrato.lib.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cyrato.lib.activity.ViewManager;

public class AppSliding extends SlidingUpPanelLayout implements SlidingUpPanelLayout.PanelSlideListener {

    private CallBack callBack;

    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public AppSliding(ViewManager baseActivity) {
        super(baseActivity);
        setGravity(Gravity.BOTTOM);
        setEnabled(true);
        // With zero height, a collapsed panel is fully off screen.
        setPanelHeight(0);
        setShadowHeight(baseActivity.line);
        setTouchEnabled(true);
        setPanelState(PanelState.COLLAPSED);
        // While the panel is open, the content behind it is dimmed with black at 50 of 255 alpha.
        setCoveredFadeColor(Color.argb(50, 0, 0, 0));
        setFadeOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelState(PanelState.COLLAPSED);
            }
        });
        // It registers itself, so the two overrides below receive every slide and state change.
        addPanelSlideListener(this);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // With no callback set, events are dropped.
        if (callBack != null) {
            callBack.onScroll(slideOffset);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        if (callBack != null) {
            callBack.onStateChanged(newState);
        }
    }


    public interface CallBack {

        void onScroll(float offset);

        void onStateChanged(PanelState panelState);
    }
}
