/*
 * An abstract activity base that builds its screen as a coordinator layout holding a sliding-up
 * panel layout. The screen content goes first and a white drag panel goes second. Subclasses
 * supply the content through createViewObject or createViewResource and hear about first layout
 * through onAttached. showSliding fills the drag panel with a child chosen by Type, expands it,
 * and listens to global layout so the child can follow the soft keyboard. onBackPressed dismisses
 * overlays in a fixed priority order. The calendar and date picker are each created lazily once
 * and reused.
 */
package cyrato.lib.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cyrato.R;
import cyrato.activity.MainActivity;
import cyrato.lib.BaseActivity;
import cyrato.lib.BaseView;
import cyrato.lib.instance.GuideInstance;
import cyrato.lib.model.Date;
import cyrato.lib.ui.AppDrag;
import cyrato.lib.ui.AppSliding;
import cyrato.lib.ui.date.AppCalendar;
import cyrato.lib.ui.date.AppDatePicker;
import cyrato.lib.ui.date.DateCallBack;
import cyrato.lib.ui.params.CoordinatorParams;
import cyrato.view.drag.PreviewDrag;
import cyrato.view.drag.SubscriptionDrag;

import java.util.HashMap;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public abstract class ViewManager<T extends View> extends UtilityManager implements ViewTreeObserver.OnGlobalLayoutListener, SlidingUpPanelLayout.PanelSlideListener {
    /**
     * Holds the content view from createSliding; closeSoftKey(int...), onBackPressed and
     * setRefreshing use it.
     */
    private View createdView;
    private AppSliding sliding;
    private FrameLayout dragView;
    private AppDatePicker datePicker;
    private AppCalendar calendar;

    /**
     * Holds the screen width and height from getDimen. When none are stored, the first non-empty
     * layout fills them and saves them through setDimen.
     */
    public float[] dimen;
    public int toolbar_size, margin, medium, small, tiny, line, big;
    private boolean hasDimen = false, currentState;
    private Snackbar snack;
    /**
     * Holds the child most recently placed in the drag panel by showSliding. onGlobalLayout uses
     * it to report the keyboard height.
     */
    public AppDrag dragChild;
    /**
     * A fixed id given to the content view, whichever way that view was obtained.
     */
    private final static int VIEW_ID = 400000001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dimen = getDimen();
        // Stored dimensions count only as a two-element array whose sum is non-zero. Otherwise
        // createContentView measures the screen before calling onAttached.
        hasDimen = dimen != null && dimen.length == 2 && (dimen[0] + dimen[1]) != 0;
        // Sizes shared with adapters and views that read them from the activity, so they must be
        // set before setContentView builds any child.
        toolbar_size = toPx(60);
        big = toPx(30);
        margin = toPx(20);
        medium = toPx(10);
        small = toPx(5);
        tiny = toPx(3);
        line = toPx(1);
    }

    public void setContentView() {
        setContentView(createContentView());
    }

    /**
     * Called once from setContentView; the coordinator becomes the shared system overlay host used
     * by addOverlay and removeOverlay.
     */
    private View createContentView() {
        system = new CoordinatorLayout(this);
        system.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        system.addView(createSliding());
        if (!hasDimen) {
            // Waits for the first layout pass with a non-zero size, records it, then removes
            // itself so onAttached runs only once for this content view.
            system.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (system.getMeasuredWidth() != 0 && system.getMeasuredHeight() != 0) {
                        system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        dimen[0] = system.getMeasuredWidth();
                        dimen[1] = system.getMeasuredHeight();
                        setDimen(dimen);
                        onAttached();
                    }
                }
            });
        } else {
            onAttached();
        }
        return system;
    }

    public void onAttached() {}

    public final void removeOverlay(View view) {
        try {
            if (system != null && view != null) {
                system.removeView(view);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void addOverlay(View view, ViewGroup.LayoutParams params) {
        system.addView(view, params);
    }

    /**
     * Content source precedence: createViewObject first, then a non-zero layout id from
     * createViewResource, and finally an empty View so the panel always has a main child.
     */
    private View createSliding() {
        sliding = new AppSliding(this);
        sliding.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, MATCH_PARENT));
        sliding.setBackgroundResource(R.color.transparent);

        createdView = createViewObject();
        if (createdView == null) {
            int resourceId = createViewResource();
            if (resourceId == 0) {
                createdView = new View(this);
            } else {
                createdView = getViewFromResource(resourceId);
            }
        }

        createdView.setId(VIEW_ID);
        createdView.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // The panel layout takes its first child as main content and its second as the sliding
        // panel, so the order of these two addView calls matters.
        sliding.addView(createdView);
        sliding.addView(drag());
        sliding.addPanelSlideListener(this);
        return sliding;
    }

    private View drag() {
        dragView = new FrameLayout(this);
        dragView.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        dragView.setBackgroundColor(Color.WHITE);
        return dragView;
    }

    public abstract T createViewObject();

    public int createViewResource() {
        return 0;
    }

    /**
     * Ids are looked up inside the content view only, and ids that are not found are skipped.
     * Without a content view nothing is hidden.
     */
    public final void closeSoftKey(int... items) {
        if (createdView == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (int item : items) {
                View v = createdView.findViewById(item);
                if (v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    public final void closeSoftKey(View... views) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (views != null && imm != null) {
            for (View v : views) {
                if (v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    public final void openSoftKey(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (v != null && imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public final void showCalendar(DateCallBack callBack) {
        showCalendar(callBack, null);
    }

    /**
     * Ignores the call while the calendar is already open. Otherwise it reuses the single dialog
     * instance, so later calls keep the same AppCalendar object.
     */
    public final void showCalendar(DateCallBack callBack, HashMap<AppCalendar.CalendarSelectType, Date> selected) {
        if (calendar != null && calendar.isShowing()) {
            return;
        }

        if (calendar == null) {
            calendar = new AppCalendar(this, AppCalendar.CalenderViewType.DIALOG);
        }

        calendar.show(callBack, AppCalendar.CalendarSelectType.SELECTED, selected);
    }

    public final void showDatePicker(DateCallBack callBack, String title) {
        showDatePicker(callBack, title, false);
    }

    /**
     * Behaves like showCalendar: one reusable picker, and the request is dropped while it is
     * showing.
     */
    public final void showDatePicker(DateCallBack callBack, String title, boolean isBirthday) {
        if (datePicker != null && datePicker.isShowing()) {
            return;
        }

        if (datePicker == null) {
            datePicker = new AppDatePicker(this);
        }
        datePicker.show(callBack, title, isBirthday);
    }

    @Override
    public void onBackPressed() {
        if (sliding.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            hideSliding();
        } else if (GuideInstance.getInstance().dismiss(this)) {
        } else if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
        } else if (calendar != null && calendar.isShowing()) {
            calendar.dismiss();
        } else if (createdView != null && createdView instanceof ViewManager.BackPressed && ((BackPressed) createdView).onBackPressed()) {
        } else if (this instanceof MainActivity) {
            // While the exit snackbar is visible, further back presses do nothing here; the
            // dismiss callback clears the field so the next press shows it again.
            if (snack != null && snack.isShown()) {
                return;
            }

            snack = showExitSnack();
            snack.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    snack = null;
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces any earlier drag child with a fresh one of the requested type and returns it so the
     * caller can fill it.
     */
    public final AppDrag showSliding(Type type) {
        // Registered once however often the panel is shown. hideSliding and onBackPressed remove
        // it.
        system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        system.getViewTreeObserver().addOnGlobalLayoutListener(this);
        dragView.removeAllViews();
        switch (type) {
            case Preview:
                dragChild = new PreviewDrag((BaseActivity) this);
                break;

            case Subscription:
                dragChild = new SubscriptionDrag((BaseActivity) this);
                break;
        }

        dragView.addView(dragChild);
        sliding.invalidate();
        sliding.requestLayout();
        // Collapsing first and expanding from a posted runnable applies the expansion after the
        // new child has been added and layout requested, instead of in the same call.
        sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        post(new Runnable() {
            @Override
            public void run() {
                sliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
        return dragChild;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {}

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Status bar text color is switched only when both isMaterial and fullScreenModeStatus are
        // set. On MainActivity a collapse picks the color from the current page, with pages 1 and
        // 2 using the same value as the expanded state.
        if (isMaterial && fullScreenModeStatus) {
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                setStatusBarTextColor(false);
            } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && this instanceof MainActivity) {
                MainActivity activity = (MainActivity) this;
                if (activity.mainView.getCurrentPage() == 1 || activity.mainView.getCurrentPage() == 2) {
                    setStatusBarTextColor(false);
                } else {
                    setStatusBarTextColor(true);
                }
            }
        }
    }

    public enum Type {
        Subscription,
        Preview
    }

    @Override
    public void onGlobalLayout() {
        if (dragChild != null && dragChild.isMovable()) {
            Rect r = new Rect();
            system.getWindowVisibleDisplayFrame(r);
            int screenHeight = system.getRootView().getHeight();
            // The hidden height is the root height minus the bottom of the visible frame. For
            // example, with a root of 2000 and a visible bottom of 1200 it is 800, which exceeds
            // 300 (15%), so onOpen(800) is called; a bottom of 1950 gives 50 and onClose.
            int keypadHeight = screenHeight - r.bottom;
            // a hidden area above 15% of the screen is taken as the soft keyboard
            if (keypadHeight > screenHeight * 0.15f) {
                dragChild.onOpen(keypadHeight);
            } else {
                dragChild.onClose();
            }
        }
    }

    /**
     * Collapses the panel and drops the layout listener from showSliding.
     */
    public final void hideSliding() {
        system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Forwards only when the content view is a BaseView; other content views ignore the call.
     */
    public final void setRefreshing(boolean state) {
        if (createdView != null && createdView instanceof BaseView) {
            ((BaseView) createdView).setRefreshing(state);
        }
    }

    /**
     * Content views implement this to take back presses first; returning true stops onBackPressed
     * from falling through to the later branches.
     */
    public interface BackPressed {
        boolean onBackPressed();
    }
}
