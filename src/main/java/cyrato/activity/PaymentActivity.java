/*
 * Runs a purchase: it opens the link of the Payment held in AppInstance in a browser, and the
 * outcome comes back as an intent handled in onNewIntent. That handler reads the status from the
 * intent's data URI, shows the matching message, and reloads the user, whose reply in turn
 * triggers the subscription check that stores the new state and broadcasts "BaseActivity.UPDATE".
 */
package cyrato.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cyrato.instance.AppInstance;
import cyrato.lib.BaseActivity;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Payment;
import cyrato.model.User;
import cyrato.view.PaymentView;

public class PaymentActivity extends BaseActivity {

    public Payment payment;
    private PaymentView paymentView;

    @Override
    public void onCreate() {
        payment = AppInstance.getInstance().getPayment();
        // Both a pending payment and a signed-in user are required; otherwise the activity closes
        // without a view.
        if (payment == null || UserInstance.isEmpty(context)) {
            finish();
            return;
        }
        setContentView();
        context.intentBrowse(payment.getLink());
    }

    @Override
    public View createViewObject() {
        paymentView = new PaymentView(this);
        return paymentView;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }

        try {
            // Only an intent that carries data, arriving while a user is still signed in, is
            // handled.
            if (intent.getDataString() != null && !UserInstance.isEmpty(context)) {
                String uri = intent.getDataString();

                // The status is found by substring: "status=success" shows the success text with
                // true, "status=failed" the failure text with false, and any other URI shows
                // nothing but still reloads the user.
                if (uri.contains("status=success")) {
                    paymentView.setText("بسته انتخابی شما با موفقیت خریداری شد", true);
                } else if (uri.contains("status=failed")) {
                    paymentView.setText("متاسفانه پرداخت با مشکل مواجه شد", false);
                }

                loadUser();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void loadUser() {
        oracle().getUser(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String result) {
                User user = GSON.fromJson(result, User.class);
                // The stored user is replaced before the subscription check, so both are refreshed
                // after the purchase.
                UserInstance.setUser(user.getData(), context);
                getSubscription();
            }

            @Override
            public void onError(String error) {
                showError(this, error);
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
            public void onBefore() {

            }

            @Override
            public void onResult(String result) {
                Payment payment = GSON.fromJson(result, Payment.class);
                // A reply without data goes to onError with a null message instead of updating the
                // stored subscription.
                if (payment == null || payment.getData() == null) {
                    onError(null);
                    return;
                }
                UserInstance.setSubscription(context, payment.getData().getSubed());
                UserInstance.setRemain(context, payment.getData().getRemain());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.UPDATE"));
            }

            @Override
            public void onError(String error) {
                showError(this, error);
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
