/*
 * Shows modal dialogs, snackbars and toasts for waiting, connection, error and custom states on
 * top of the activity. Every dialog call ends in the seven-argument showCustom. It asks
 * checkDialog whether to reuse a waiting dialog that is already showing, or to clear the waiting
 * dialog and the snackbar first. It then builds the dialog in createAlertDialog and records it in
 * the per-mode map until it is dismissed. Every snackbar call ends in the private showCustomSnack,
 * which needs system to be set, replaces the single current snackbar and restyles it through
 * customizeSnack. Subclasses override isLaunchActivity to block cancelling and drop the discard
 * and custom buttons unless a retry is requested.
 */
package cyrato.lib.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import cyrato.Application;
import cyrato.R;
import cyrato.lib.BaseActivity;
import cyrato.lib.BaseApplication;
import cyrato.lib.Lang;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.button.AppButton;
import cyrato.lib.ui.dialog.AppAlertDialog;
import cyrato.lib.ui.dialog.DialogCompiler;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertPromptManager extends AppCompatActivity {

    /**
     * When fullscreenMode is set, customizeSnack lifts the snackbar content by the navigation bar
     * height. isMaterial is set in onCreate for API 21 and later, and RedirectManager checks it
     * before using shared-element transitions.
     */
    public boolean
            fullScreenModeStatus,
            fullscreenMode,
            isMaterial;

    /**
     * Fixed view id for the spinner in progressView, so the message can be laid out RIGHT_OF it.
     */
    private static final int PROGRESS = 6556481;

    /**
     * Holds at most one dialog per mode. showCustom adds entries, each dialog's dismiss listener
     * removes its entry, and checkDialog and hideDialog read only the WAITING entry.
     */
    private HashMap<DialogCompiler.Mode, AppAlertDialog> dialogs = new HashMap<>();

    /**
     * Anchor view for every snackbar; while it is null, showCustomSnack shows nothing and returns
     * null.
     */
    public CoordinatorLayout system;

    /**
     * The one current snackbar, replaced on each show; hideSnack dismisses it.
     */
    private Snackbar snackbar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMaterial = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * The waiting dialog is not cancelable, and if one is already showing, that same dialog is
     * returned instead of a new one.
     */
    public final AppAlertDialog showWait() {
        return showCustom(DialogCompiler.Mode.WAITING, null, null, false, false);
    }

    public final AppAlertDialog showConnection(ResultInterface callBack) {
        return showCustom(DialogCompiler.Mode.INTERNET, callBack, null, true, false);
    }

    /**
     * retry only changes anything when isLaunchActivity returns true: it then keeps the dialog
     * cancelable and adds the discard button.
     */
    public final AppAlertDialog showConnection(ResultInterface callBack, boolean retry) {
        return showCustom(DialogCompiler.Mode.INTERNET, callBack, null, true, retry);
    }

    public final AppAlertDialog showError(ResultInterface callBack, String message) {
        return showCustom(DialogCompiler.Mode.ERROR, callBack, message, true, false);
    }

    public final AppAlertDialog showError(ResultInterface callBack, String message, boolean retry) {
        return showCustom(DialogCompiler.Mode.ERROR, callBack, message, true, retry);
    }

    public final AppAlertDialog showCustom(DialogCompiler.Mode mode, ResultInterface callBack, String message, boolean cancelable, boolean retry) {
        return showCustom(mode, callBack, message, cancelable, null, null, retry);
    }

    /**
     * When title and listener are both given, they replace the discard button with a negative
     * button that dismisses the dialog and then calls listener.
     */
    public final AppAlertDialog showCustom(final DialogCompiler.Mode mode, ResultInterface callBack, String message, boolean cancelable, String title, final DialogInterface.OnClickListener listener, boolean retry) {
        // For WAITING this returns the waiting dialog that is showing, so repeated showWait calls
        // never stack dialogs. For any other mode it dismisses the waiting dialog and the snackbar
        // and returns null, so a fresh dialog is always built.
        AppAlertDialog dialog = checkDialog(mode);
        if (dialog != null) {
            return dialog;
        }

        final AppAlertDialog finalDialog = createAlertDialog(message, mode, title, listener, callBack, retry);

        // On the launch activity, a dialog without retry can't be closed by back or by an outside
        // touch, whatever cancelable says.
        if (isLaunchActivity() && !retry) {
            finalDialog.setCancelable(false);
            finalDialog.setCanceledOnTouchOutside(false);
        } else {
            finalDialog.setCancelable(cancelable);
            finalDialog.setCanceledOnTouchOutside(cancelable);
        }

        // Dropping the entry on dismiss stops checkDialog and hideDialog from finding this dialog,
        // and lets the next call of the same mode build a new one.
        finalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogs.containsKey(mode) && dialogs.containsValue(finalDialog)) {
                    dialogs.remove(mode);
                }
            }
        });

        // A new non-waiting dialog overwrites any earlier entry of the same mode.
        dialogs.put(mode, finalDialog);
        finalDialog.show();

        return finalDialog;
    }

    /**
     * Buttons are chosen by case. When the activity is not the launch activity, or retry is set, a
     * title plus listener give a negative button; otherwise any mode but WAITING gets a discard
     * button. Every mode but CUSTOM and WAITING also gets a retry button that calls
     * callBack.onRetry. Example: ERROR on the launch activity without retry gets only the retry
     * button.
     */
    private AppAlertDialog createAlertDialog(String message, final DialogCompiler.Mode mode, String title, final DialogInterface.OnClickListener listener, final ResultInterface callBack, boolean retry) {
        AppAlertDialog dialog;

        // A missing message falls back to the mode's toString text.
        if (message == null) {
            message = mode.toString();
        }

        dialog = new AppAlertDialog(this);

        if (!isLaunchActivity() || retry) {
            if (title != null && listener != null) {
                dialog.setNegativeButton(title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(dialog, which);
                    }
                });
            } else if (mode != DialogCompiler.Mode.WAITING){
                dialog.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }

        if (mode != DialogCompiler.Mode.CUSTOM && mode != DialogCompiler.Mode.WAITING) {
            dialog.setPositiveButton(Lang.DIALOG_RETRY.toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (callBack != null) {
                        callBack.onRetry();
                    }
                }
            });
        }

        // WAITING shows a spinner layout in place of a plain message.
        if (mode == DialogCompiler.Mode.WAITING) {
            dialog.setView(progressView(message));
        } else {
            dialog.setMessage(message);
        }

        return dialog;
    }

    /**
     * The 20dp padding and 50dp height are converted to pixels first. The spinner sits at the
     * parent's left edge, centred vertically, and the message is laid out to its right. The
     * message has a minimum height of 50dp and shows at most five lines.
     */
    private View progressView(String message) {
        int padding = ViewManager.toPx(20f, this);
        int height = ViewManager.toPx(50f, this);

        RelativeLayout relativeLayout = new RelativeLayout(this);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setId(PROGRESS);
        progressBar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{padding, 0, padding, 0},
                new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL}));

        TextView textView = new TextView(this);
        textView.setMaxLines(5);
        textView.setTypeface(UtilityManager.getTypefaceStatic(this));
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        // Text aligns left only for English; every other language aligns it right.
        if (BaseApplication.getLanguage() == BaseApplication.Language.EN) {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        textView.setMinimumHeight(height);
        textView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, height, padding, height},
                new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.RIGHT_OF, PROGRESS}));
        textView.setText(message);

        relativeLayout.addView(progressBar);
        relativeLayout.addView(textView);

        return relativeLayout;
    }

    /**
     * Only the waiting dialog is dismissed; its dismiss listener then removes it from the map.
     */
    public final void hideDialog() {
        if (dialogs.containsKey(DialogCompiler.Mode.WAITING)) {
            AppAlertDialog dialog = dialogs.get(DialogCompiler.Mode.WAITING);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public final AppAlertDialog checkDialog(DialogCompiler.Mode mode) {
        if (mode == DialogCompiler.Mode.WAITING) {
            if (dialogs.containsKey(mode)) {
                AppAlertDialog dialog = dialogs.get(mode);
                if (dialog != null && dialog.isShowing()) {
                    return dialog;
                }
            }
        } else {
            hideDialog();
            hideSnack();
        }

        return null;
    }

    public final AppAlertDialog showAlertMessage(String message) {
        return showAlertMessage(message, null, null);
    }

    /**
     * This dialog is kept out of the per-mode map, so checkDialog and hideDialog never reuse it or
     * close it. A title plus listener add a positive button; the discard button is always added.
     */
    public final AppAlertDialog showAlertMessage(String message, String title, DialogInterface.OnClickListener listener) {
        AppAlertDialog dialog = new AppAlertDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(true);

        if (title != null && listener != null) {
            dialog.setPositiveButton(title, listener);
        }

        dialog.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }

    public final Snackbar showWaitSnack() {
        return showCustomSnack(DialogCompiler.Mode.WAITING, null, null);
    }

    public final Snackbar showConnectionSnack(ResultInterface callBack) {
        return showCustomSnack(DialogCompiler.Mode.INTERNET, callBack, null);
    }

    public final Snackbar showErrorSnack(ResultInterface callBack, String message) {
        return showCustomSnack(DialogCompiler.Mode.ERROR, callBack, message);
    }

    public final Snackbar showCustomSnack(String message) {
        return showCustomSnack(DialogCompiler.Mode.CUSTOM, null, message, null, null);
    }

    public final Snackbar showCustomSnack(String message, String title, final View.OnClickListener listener) {
        return showCustomSnack(DialogCompiler.Mode.CUSTOM, null, message, title, listener);
    }

    public final Snackbar showCustomSnack(DialogCompiler.Mode mode, ResultInterface callBack, String message) {
        return showCustomSnack(mode, callBack, message, null, null);
    }

    /**
     * Duration rule: a null mode, INTERNET, ERROR and WAITING stay until dismissed. CUSTOM stays
     * only when it has both an action title and a listener, and otherwise shows long. Any other
     * mode shows short. Example: showCustomSnack("Saved") is CUSTOM with no action, so it gets
     * LENGTH_LONG.
     */
    private Snackbar showCustomSnack(final DialogCompiler.Mode mode, final ResultInterface callBack, String message, String title, final View.OnClickListener listener) {
        if (system == null) {
            return null;
        }

        int duration;

        // Only one snackbar is tracked, so the previous one is dismissed before the field is
        // overwritten.
        hideSnack();

        if (message == null) {
            // A null mode together with a null message gives empty text.
            message = mode != null ? mode.toString() : "";
        }

        if (mode == null) {
            duration = Snackbar.LENGTH_INDEFINITE;
        } else {
            switch (mode) {
                case CUSTOM:
                    duration = (title == null || listener == null) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE;
                    break;
                case INTERNET:
                case ERROR:
                case WAITING:
                    duration = Snackbar.LENGTH_INDEFINITE;
                    break;
                default:
                    duration = Snackbar.LENGTH_SHORT;
                    break;
            }
        }

        snackbar = Snackbar.make(system, message, duration);

        // A given title and listener take priority. Otherwise every mode but CUSTOM and WAITING, a
        // null mode included, gets a retry action that calls callBack.onRetry.
        if (title != null && listener != null) {
            snackbar.setAction(title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reads the field when the click happens, so it dismisses whichever
                    // snackbar is current at that moment.
                    snackbar.dismiss();
                    listener.onClick(v);
                }
            });
        } else if (mode != DialogCompiler.Mode.CUSTOM && mode != DialogCompiler.Mode.WAITING) {
            snackbar.setAction(Lang.DIALOG_RETRY.toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    if (callBack != null) {
                        callBack.onRetry();
                    }
                }
            });
        }

        snackbar.setActionTextColor(Color.WHITE);
        customizeSnack(snackbar, mode);

        snackbar.show();

        return snackbar;
    }

    public final Snackbar showExitSnack() {
        // The null mode makes the snackbar stay until dismissed, and its accept action finishes
        // the activity.
        return showCustomSnack(null, null, Lang.EXIT.toString(), Lang.EXIT_ACCEPT.toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Restyles the content row: accent background and a white message of up to five lines, cut
     * with an ellipsis. WAITING gets a spinner; every other mode gets a close button. For FA the
     * spinner goes after the message and the close button goes first, with text aligned right;
     * other languages use the reverse placement and align left. Any failure is caught and logged,
     * which can leave the snackbar partly styled.
     */
    private void customizeSnack(final Snackbar snackbar, DialogCompiler.Mode mode) {
        try {
            ViewGroup snackView = (ViewGroup) snackbar.getView();
            // This assumes the snackbar view's first child is the library's content layout; any
            // other layout fails the cast, and the catch below handles it.
            SnackbarContentLayout contentLayout = (SnackbarContentLayout) snackView.getChildAt(0);

            snackView.setBackgroundResource(R.color.colorAccent);

            int padding = ViewManager.toPx(10f, this);
            // In full-screen mode the content gets a bottom margin equal to the navigation bar
            // height.
            int marginBottom = fullscreenMode ? ScreenManager.getNavigationBarSize(this) : 0;

            TextView textView = contentLayout.getMessageView();
            textView.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, new int[]{0, 0, padding, 0}, Gravity.CENTER_VERTICAL));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textView.setMaxLines(5);
            textView.setEllipsize(TextUtils.TruncateAt.END);

            if (mode != null && mode == DialogCompiler.Mode.WAITING) {
                ProgressBar progressBar = new ProgressBar(this);

                if (Application.getLanguage() == BaseApplication.Language.FA) {
                    progressBar.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{padding, 0, 0, 0}, Gravity.CENTER_VERTICAL));
                    contentLayout.addView(progressBar);
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    progressBar.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, padding, 0}, Gravity.CENTER_VERTICAL));
                    contentLayout.addView(progressBar, 0);
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            } else {
                int sizeButtonClose = BaseActivity.toPx(50f, this);
                AppButton buttonClose = new AppButton((ViewManager) this);
                buttonClose.setImageResource(R.drawable.ic_close);

                if (Application.getLanguage() == BaseApplication.Language.FA) {
                    buttonClose.setLayoutParams(LinearParams.get(sizeButtonClose, sizeButtonClose, new int[]{0, 0, padding, 0}, Gravity.CENTER_VERTICAL));
                    contentLayout.addView(buttonClose, 0);
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    buttonClose.setLayoutParams(LinearParams.get(sizeButtonClose, sizeButtonClose, new int[]{padding, 0, 0, 0}, Gravity.CENTER_VERTICAL));
                    contentLayout.addView(buttonClose);
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                // Collect the children, then re-add them with the second and third swapped
                ArrayList<View> array = new ArrayList<>();
                // Only the view at index 2 is recoloured to the primary colour and set bold, and
                // only if it is a TextView.
                for (int i = 0; i < contentLayout.getChildCount(); i++) {
                    View view = contentLayout.getChildAt(i);
                    if (i == 2 && view instanceof TextView) {
                        ((TextView) view).setTextColor(getResources().getColor(R.color.colorPrimary));
                        ((TextView) view).setTypeface(BaseActivity.getTypefaceStatic(this), Typeface.BOLD);
                    }
                    array.add(view);
                }
                // With the library's message and action views, the non-FA order [message, action,
                // close] becomes [message, close, action]. The FA order [close, message, action]
                // becomes [close, action, message]. array.get(2) needs at least three children.
                contentLayout.removeAllViews();
                contentLayout.addView(array.get(0));
                contentLayout.addView(array.get(2));
                contentLayout.addView(array.get(1));

                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
            }

            // The content's existing params are reused, and missing params are replaced with
            // full-width, wrap-height ones.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }

            params.bottomMargin = marginBottom;

            contentLayout.setLayoutParams(params);

            // Padding moves from the snackbar and the message onto the content row, 10dp on each
            // side.
            snackView.setPadding(0, 0, 0, 0);
            textView.setPadding(0, 0, 0, 0);
            contentLayout.setPadding(padding, 0, padding, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before each new snackbar and before each non-waiting dialog; errors are logged, not
     * thrown.
     */
    public final void hideSnack() {
        try {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Toast toast(String message, int length) {
        return toast(this, message, length);
    }

    public Toast toast(String message) {
        return toast(this, message, Toast.LENGTH_SHORT);
    }

    /**
     * Static, so any activity can show a toast; it is shown before it is returned.
     */
    public static Toast toast(Activity activity, String message, int length) {
        Toast toast = Toast.makeText(activity, message, length);
        toast.show();

        return toast;
    }

    /**
     * Subclasses return true to mark the launch activity, which changes cancelling and buttons in
     * showCustom and createAlertDialog.
     */
    public boolean isLaunchActivity() {
        return false;
    }
}
