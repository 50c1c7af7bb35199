/*
 * Hosts the main view and, once a minute while the activity is alive, refreshes the user's
 * subscription state from the server. A Handler reruns run() every 60000 ms; each tick stores the
 * returned subscription flag and remaining value in UserInstance and broadcasts
 * "BaseActivity.UPDATE" so listening screens can refresh.
 */
package cyrato.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cyrato.lib.BaseActivity;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Payment;
import cyrato.view.MainView;

public class MainActivity extends BaseActivity implements Runnable {

    public MainView mainView;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * run() executes on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);
        setContentView();
        handler.postDelayed(this, 60000);
    }

    @Override
    public View createViewObject() {
        mainView = new MainView(this);
        return mainView;
    }

    @Override
    public void updateActivity() {
        super.updateActivity();
        if (mainView != null) {
            mainView.reCheckUser();
        }
    }

    @Override
    public void run() {
        // The next tick is scheduled only while the activity is neither finishing nor closed,
        // which is what ends the loop.
        if (!isFinishing() && !isClosed) {
            getSubscription();
            handler.postDelayed(this, 60000);
        }
    }

    private void getSubscription() {
        // Signed-out users send no request, but the timer keeps ticking and checks again next
        // minute.
        if (UserInstance.isEmpty(context)) return;
        oracle().isSubscribed(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String result) {
                Payment payment = GSON.fromJson(result, Payment.class);
                // A response without data is as silent as an error.
                if (payment == null || payment.getData() == null) return;
                UserInstance.setSubscription(context, payment.getData().getSubed());
                UserInstance.setRemain(context, payment.getData().getRemain());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.UPDATE"));
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onConnection() {

            }

            @Override
            public void onRetry() {
                getSubscription();
            }
        });
    }
}
