/*
 * Adds runtime permission requests on top of the dialog layer. requestPermission stores a single
 * callback and reports onGranted at once when every permission is already held. Otherwise it asks
 * the system, and the answer comes back through onRequestPermissionsResult to that stored
 * callback. requestPermissionDialog explains a refusal and offers three choices: ask again,
 * dismiss, or open the app's settings page. It reuses whichever callback was stored last.
 */
package cyrato.lib.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cyrato.lib.Lang;
import cyrato.lib.ui.dialog.AppAlertDialog;

public class PermissionManager extends AlertPromptManager {

    /**
     * Only one callback is stored at a time. A later request replaces it, so overlapping requests
     * all report to the latest caller.
     */
    public interface PermissionCallBack {

        void onGranted();

        void onDenied();

        void onDismissed();
    }

    /**
     * Request code that onRequestPermissionsResult matches to pick out this class's own requests.
     */
    private static final int
            REQUEST_PERMISSION_CODE = 0x001A2B;

    private PermissionCallBack callBack;

    public final void requestPermission(String permission, PermissionCallBack callBack) {
        requestPermission(new String[] {permission}, callBack);
    }

    /**
     * callBack must be non-null when the permissions are already held, because onGranted is called
     * on it directly.
     */
    public final void requestPermission(String[] permissions, PermissionCallBack callBack) {
        this.callBack = callBack;

        if (checkPermission(permissions)) {
            callBack.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
        }
    }

    public final void requestPermissionDialog(String permission, String message) {
        requestPermissionDialog(new String[] {permission}, message);
    }

    /**
     * Back and outside touches are disabled, so the user must pick a button. Re-check asks again
     * with the stored callback, discard reports onDismissed, and settings opens the app-details
     * screen.
     */
    public final void requestPermissionDialog(final String[] permissions, String message) {
        final AppAlertDialog dialog = new AppAlertDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNegativeButton(Lang.RE_CHECK.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestPermission(permissions, callBack);
            }
        });
        dialog.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.onDismissed();
                }
            }
        });
        dialog.setPositiveButton(Lang.SETTING.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                redirectToSetting();
            }
        });
        dialog.show();
    }

    public final boolean checkPermission(String[] permissions) {
        return checkPermission(permissions, this);
    }

    /**
     * Below API 23 this always returns true, because permissions are granted at install. From API
     * 23 every entry must be granted, and an empty array returns true.
     */
    public static boolean checkPermission(String[] permissions, Context context) {
        boolean granted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }

        return granted;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The outcome is read from the current permission state, not grantResults. Other request
        // codes, or no callback, are ignored. An interrupted request brings no permissions back
        // and counts as denied.
        if (callBack != null && requestCode == REQUEST_PERMISSION_CODE) {
            // An empty permissions array counts as denied, even though checkPermission would
            // return true for it.
            if (permissions.length > 0 && checkPermission(permissions)) {
                callBack.onGranted();
            } else {
                callBack.onDenied();
            }
        }
    }

    /**
     * Opens the system app-details screen for this package in a new task kept out of history and
     * recents. If it can't be started, the error is logged and ignored.
     */
    private void redirectToSetting() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
