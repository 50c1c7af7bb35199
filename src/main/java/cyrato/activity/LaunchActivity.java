/*
 * Runs the startup chain, where each step starts only after the previous one succeeds. The chain
 * goes: handshake, optional update dialog, magazine categories, user profile, subscription status,
 * then MainActivity. Each network step shows an error or connection prompt on failure, and its
 * onRetry re-runs just that step. Results are stored through UserInstance so later screens can
 * read them. With no stored user, the profile and subscription steps are skipped.
 */
package cyrato.activity;

import android.content.DialogInterface;
import android.view.View;

import cyrato.BuildConfig;
import cyrato.lib.BaseActivity;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.dialog.AppAlertDialog;
import cyrato.model.Category;
import cyrato.model.Handshake;
import cyrato.model.Payment;
import cyrato.model.User;
import cyrato.view.LaunchView;

public class LaunchActivity extends BaseActivity {

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new LaunchView(this);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Posting defers the handshake to a later pass of the message loop, after attachment has
        // finished.
        post(new Runnable() {
            @Override
            public void run() {
                handshake();
            }
        });
    }

    @Override
    public boolean isLaunchActivity() {
        return true;
    }

    private void handshake() {
        oracle().handshake(new ResultInterface() {
            @Override
            public void onResult(String result) {
                Handshake handshake = GSON.fromJson(result, Handshake.class);
                if (handshake != null && handshake.getData() != null) {
                    UserInstance.setHandshake(handshake.getData(), LaunchActivity.this);
                    // For example, a server last_version of 136 against VERSION_CODE 135 shows the
                    // update dialog. A value of 135 or lower goes straight on to categories.
                    if (handshake.getData().getLast_version() > BuildConfig.VERSION_CODE)
                        showUpdate(handshake.getData().isForce_update(), handshake.getData().getDownload_link());
                    else
                        getCategories();
                } else {
                    // A missing or empty handshake body is handled like a server error, with a
                    // null message.
                    onError(null);
                }
            }

            @Override
            public void onError(String message) {
                showError(this, message);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                handshake();
            }
        }, new Handshake(BuildConfig.VERSION_CODE));
    }

    private void showUpdate(boolean isForce, final String url) {
        AppAlertDialog appAlertDialog = new AppAlertDialog(this);
        // The dialog cannot be dismissed by back or outside taps, so the user must pick a button.
        appAlertDialog.setCancelable(false);
        appAlertDialog.setMessage("\u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f\u06cc \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0627\u0633\u062a\u060c \u0628\u0631\u0627\u06cc \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0627\u0642\u062f\u0627\u0645 \u06a9\u0646\u06cc\u062f.");
        // On a forced update the neutral button closes the activity. Otherwise it dismisses the
        // dialog and continues the chain with getCategories.
        appAlertDialog.setNeutralButton(isForce ? "\u062e\u0631\u0648\u062c" : "\u0635\u0631\u0641 \u0646\u0638\u0631", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isForce)
                    finish();
                else getCategories();
            }
        });
        // Opens the download link through intentBrowse. It does not continue the chain.
        appAlertDialog.setPositiveButton("\u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intentBrowse(url);
            }
        });
        appAlertDialog.show();
    }

    private void getCategories() {

        oracle().getMagazineCategories(new ResultInterface() {
            @Override
            public void onResult(String result) {
                Category category = GSON.fromJson(result, Category.class);
                // Categories are stored only when present, and loadUser runs either way, so
                // missing categories do not stop launch.
                if (category != null && category.getData() != null && category.getData().getMcategories() != null)
                    UserInstance.setCategories(category.getData().getMcategories(), context);
                loadUser();
            }

            @Override
            public void onError(String message) {
                showError(this, message);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getCategories();
            }
        });
    }

    private void loadUser() {
        // With no stored user, go straight to MainActivity, skipping the profile and subscription
        // calls.
        if (UserInstance.isEmpty(context)) {
            context.redirect(MainActivity.class);
            return;
        }
        oracle().getUser(new ResultInterface() {
            @Override
            public void onResult(String result) {
                User user = GSON.fromJson(result, User.class);
                // An unusable profile response goes to onError with a null message, which offers a
                // retry of loadUser.
                if (user == null || user.getData() == null) {
                    onError(null);
                    return;
                }
                UserInstance.setUser(user.getData(), context);
                getSubscription();
            }

            @Override
            public void onError(String message) {
                showError(this, message);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                loadUser();
            }
        });
    }

    private void getSubscription() {
        oracle().isSubscribed(new ResultInterface() {
            @Override
            public void onResult(String result) {
                Payment payment = GSON.fromJson(result, Payment.class);
                if (payment == null || payment.getData() == null) {
                    onError(null);
                    return;
                }
                // Subscription flag and remaining count are saved before redirecting, so
                // MainActivity can read them.
                UserInstance.setSubscription(context, payment.getData().getSubed());
                UserInstance.setRemain(context, payment.getData().getRemain());
                context.redirect(MainActivity.class);
            }

            @Override
            public void onError(String message) {
                showError(this, message);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getSubscription();
            }
        });
    }

}
