/*
 * Serves as a RelativeLayout base for screens hosted by a ViewManager. The constructor copies the
 * host's sizing values and keeps the host as context. The final helpers forward pixel conversion,
 * colours, ripples, typeface, dialogs and snacks to it. fetch, reCheckUser and setRefreshing are
 * overridable no-ops, and onBackPressed returns false.
 */
package cyrato.lib;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.google.gson.Gson;

import cyrato.Application;
import cyrato.R;
import cyrato.lib.activity.ViewManager;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.params.LinearParams;

/**
 * T lets subclasses call their host's own methods through context without a cast.
 */
public class BaseView<T extends ViewManager> extends RelativeLayout implements ViewManager.BackPressed, ViewInterface {

    public static final Gson GSON = Application.GSON;

    public void fetch() {

    }

    public void reCheckUser() {

    }

    // region Base
    public T context;

    public int toolbar_size;

    public boolean isMaterial;

    public int margin, medium;

    public float[] dimen;

    public int small, tiny, line;

    public int big;

    public int w, h;

    /**
     * Sizes are copied once here, so later changes on the host are not seen. The exception is
     * dimen, which shares the host's array reference.
     */
    public BaseView(T context) {
        super(context);
        this.toolbar_size = context.toolbar_size;
        this.isMaterial = context.isMaterial;
        this.margin = context.margin;
        this.medium = context.medium;
        this.dimen = context.dimen;
        this.small = context.small;
        this.tiny = context.tiny;
        this.line = context.line;
        this.big = context.big;
        this.context = context;

        // White is the default background; subclasses can set another after super.
        setBackgroundResource(R.color.white);
    }

    /**
     * Conversion uses the host's display settings, so results match the activity's own toPx.
     */
    public final int toPx(float value) {
        return context.toPx(value);
    }

    public final int parseColor(int res) {
        return context.parseColor(res);
    }

    public final String string(int res) {
        return context.getResources().getString(res);
    }

    public final Drawable ripple() {
        return context.rippleBackground();
    }

    public final Drawable ripple(int color) {
        return context.rippleBackground(color);
    }

    public final Drawable wideRipple() {
        return context.rippleWideBackground();
    }

    public final Drawable wideRipple(int color) {
        return context.rippleWideBackground(color);
    }

    public final int selectableBackground() {
        return context.selectableBackground();
    }

    public final Typeface typeface() {
        return context.getTypeface();
    }

    public final View spaceH() {
        return spaceH(1);
    }

    /**
     * spaceH passes (0, 1, weight) and spaceV passes (1, 0, weight) to LinearParams.get. A Space
     * draws nothing and only takes room, so spaceH(2) gets twice the share of spaceH().
     */
    public final View spaceH(float weight) {
        return appSpace(weight, false);
    }

    public final View spaceV() {
        return spaceV(1);
    }

    public final View spaceV(float weight) {
        return appSpace(weight, true);
    }

    private View appSpace(float weight, boolean isVertical) {
        Space space = new Space(context);
        if (isVertical) {
            space.setLayoutParams(LinearParams.get(1, 0, weight));
        } else {
            space.setLayoutParams(LinearParams.get(0, 1, weight));
        }
        return space;
    }
    // endregion

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void setRefreshing(boolean isRefreshing) {

    }

    // region Dialogs

    public final void showWait() {
        context.showWait();
    }

    public final void hideDialog() {
        context.hideDialog();
    }

    /**
     * Unlike the other dialog helpers this and showConnection are not final, so subclasses can
     * change how errors appear.
     */
    public void showError(ResultInterface resultInterface, String message) {
        context.showError(resultInterface, message);
    }

    public void showConnection(ResultInterface resultInterface) {
        context.showConnection(resultInterface);
    }

    public final void showError(ResultInterface resultInterface, String message, boolean back) {
        context.showError(resultInterface, message, back);
    }

    public final void showConnection(ResultInterface resultInterface, boolean back) {
        context.showConnection(resultInterface, back);
    }

    // endregion

    // region Snacks

    public final void showWaitSnack() {
        context.showWaitSnack();
    }

    public final void hideSnack() {
        context.hideSnack();
    }

    public final void showErrorSnack(ResultInterface resultInterface, String message) {
        context.showErrorSnack(resultInterface, message);
    }

    public final void showConnectionSnack(ResultInterface resultInterface) {
        context.showConnectionSnack(resultInterface);
    }
    // endregion
}
