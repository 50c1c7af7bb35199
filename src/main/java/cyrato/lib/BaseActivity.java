/*
 * Base for the app's activities. The final onCreate loads the stored user and user type, registers
 * four local broadcast receivers and checks push registration. It then calls the subclass's
 * no-argument onCreate and finally either prompts sign-in or checks the subscription. The UPDATE,
 * BASKET and PUSH broadcasts reach the overridable update hooks. EXIT makes each non-launch
 * activity finish with RESULT_EXIT, which the launch activity handles in onActivityResult. logout
 * clears preferences and sends EXIT, and oracle builds request interfaces whose calls go through
 * Rest.connect.
 */
package cyrato.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import cyrato.Api;
import cyrato.Application;
import cyrato.activity.MainActivity;
import cyrato.activity.SignActivity;
import cyrato.lib.activity.ViewManager;
import cyrato.lib.fcm.MessagingService;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.model.FirebaseToken;
import cyrato.lib.oracle.Binder;
import cyrato.lib.oracle.Rest;
import cyrato.lib.oracle.interfaces.ApiAttributes;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.dialog.DialogCompiler;
import cyrato.model.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.annotation.Annotation;
import java.util.HashMap;

public abstract class BaseActivity extends ViewManager {

    public final static Gson GSON = Application.GSON;

    public static final String PUSH = "BaseActivity.PUSH";
    public static final String UPDATE = "BaseActivity.UPDATE";
    public static final String BASKET = "BaseActivity.BASKET";
    public static final String EXIT = "BaseActivity.EXIT";

    /**
     * Set to this in onCreate so anonymous callbacks and subclasses can reach the activity.
     */
    public BaseActivity context;

    /**
     * Becomes true once finish or onDestroy has run.
     */
    public boolean isClosed;

    /**
     * Mirrors the onResume and onPause state.
     */
    public boolean isPaused;

    public String userType;

    public User user;

    /**
     * Called by the UPDATE receiver after the user is reloaded; updateMessages runs on PUSH and
     * updateBasket on BASKET.
     */
    public void updateActivity() {

    }

    public void updateMessages() {

    }

    public void updateBasket() {

    }

    /**
     * Subclass setup hook. It runs after the user is loaded and the receivers are registered, and
     * before the sign-in prompt or subscription check.
     */
    public abstract void onCreate();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // Loaded before the subclass onCreate so subclasses can read user and userType there.
        userType = UserInstance.getUserType(this);
        user = UserInstance.getUser(context);

        // Each registration here is paired with an unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(BaseActivity.UPDATE));
        LocalBroadcastManager.getInstance(this).registerReceiver(basketReceiver, new IntentFilter(BaseActivity.BASKET));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(BaseActivity.PUSH));
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter(BaseActivity.EXIT));

        checkForPushRegistration();

        onCreate();

        // Without a user, outside SignActivity and outside the launch activity, a snack offers a
        // redirect to SignActivity. In every other case, including a null user in SignActivity or
        // the launch activity, the subscription check runs.
        if (context.user == null && !(this instanceof SignActivity) && !isLaunchActivity()) {
            showCustomSnack("جهت استفاده کامل از امکانات فارمگ وارد حساب کاربری خود شوید.", "ثبت نام / ورود", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.redirect(SignActivity.class);
                }
            });
        } else {
            checkSubscription();
        }
    }

    /**
     * Acts only in MainActivity for a user without a subscription. If UserInstance is already
     * initialised, the Preview sliding panel opens after 500 ms; otherwise only init is called on
     * this pass.
     */
    private void checkSubscription() {
        if (this instanceof MainActivity && !UserInstance.isSubscribed(context)) {
            if (UserInstance.isInit(context)) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.showSliding(Type.Preview);
                    }
                }, 500);
            } else {
                UserInstance.init(context);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void finish() {
        isClosed = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        this.isClosed = true;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(basketReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);

        super.onDestroy();
    }

    public final void show(Dialog dialog) {
        DialogCompiler.show(dialog, this);
    }

    public final void logout() {
        logout(this);
    }

    /**
     * Dimensions are read first because clear() wipes every preference, and they are restored only
     * if exactly two values were saved. setIntroduced is called again after the clear. The launch
     * activity reattaches directly, and any other context broadcasts EXIT.
     */
    public static void logout(Context context) {
        float[] dimension = getDimen(context);
        db(context).edit().clear().apply();
        if (dimension != null && dimension.length == 2) {
            setDimen(context, dimension);
        }

        UserInstance.setIntroduced(context);

        if (context instanceof BaseActivity && ((BaseActivity) context).isLaunchActivity()) {
            ((BaseActivity) context).onAttached();
        } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EXIT));
        }
    }

    /**
     * Binder.createInstance builds an object for the attributes interface. This BindComplete sends
     * each call to rest.connect with its result callback, annotations and bound arguments.
     */
    public static <T extends ApiAttributes> T oracle(Context context, Class<T> attributes) {
        return Binder.createInstance(attributes, context, new Binder.BindComplete() {
            @Override
            public void onCall(ResultInterface resultInterface, Rest rest, Annotation[] annotations, HashMap<Binder.BinderObject, Annotation[]> binderObjectHashMap) {
                rest.connect(resultInterface, annotations, binderObjectHashMap);
            }
        });
    }

    public final <T extends ApiAttributes> T oracle(Class<T> attributes) {
        return oracle(this, attributes);
    }

    public final Api oracle() {
        return oracle(this, Api.class);
    }

    /**
     * The launch activity ignores EXIT. Other activities finish with RESULT_EXIT, so a launch
     * activity that started them with REQUEST_CODE gets onAttached.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLaunchActivity()) {
                return;
            }
            BaseActivity.this.setResult(RESULT_EXIT);
            finish();
        }
    };

    /**
     * isEmpty records whether the user was null before the reload. Push registration and the
     * subscription check rerun only when it goes from null to non-null; for example, an update
     * while already signed in just calls updateActivity.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean isEmpty = user == null;
                user = UserInstance.getUser(context);
                userType = UserInstance.getUserType(context);

                if (user != null && isEmpty) {
                    checkForPushRegistration();
                    checkSubscription();
                }

                updateActivity();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Errors from updateBasket are logged so a broadcast cannot crash the activity.
     */
    private BroadcastReceiver basketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateBasket();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateMessages();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Result code set by the EXIT receiver and recognised in onActivityResult.
     */
    public static final int RESULT_EXIT = 28289371;

    /**
     * With no stored token, MessagingService.check runs and nothing else happens. A token with an
     * update and a non-empty user is sent to the server. Only onResult saves it with the new token
     * copied into the old one; errors leave the stored token untouched.
     */
    private void checkForPushRegistration() {

        final FirebaseToken token = UserInstance.getPushToken(this);

        if (token == null) {
            MessagingService.check(this);
            return;
        }

        if (token.hasUpdate() && !UserInstance.isEmpty(this)) {
            User user = new User();
            user.setPush_token(token.getNewToken());
            oracle().setPushToken(new ResultInterface() {
                @Override
                public void onResult(String result) {
                    token.setOldToken(token.getNewToken());
                    UserInstance.setPushToken(BaseActivity.this, token);
                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onConnection() {

                }

                @Override
                public void onRetry() {

                }

                @Override
                public void onBefore() {

                }
            }, user);

            // Topic subscriptions are requested only while the flag is unset, and either topic
            // succeeding sets it.
            if (!UserInstance.isSubscribedFcm(this)) {
                FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            UserInstance.subscribeFcm(BaseActivity.this);
                        }
                    }
                });
                FirebaseMessaging.getInstance().subscribeToTopic("users").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            UserInstance.subscribeFcm(BaseActivity.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Acts only in the launch activity, only for REQUEST_CODE and not for RESULT_FIRST_USER.
     * RESULT_EXIT or RESULT_OK reattaches; any other code, such as RESULT_CANCELED, finishes the
     * launch activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!isLaunchActivity() || requestCode != REQUEST_CODE || resultCode == Activity.RESULT_FIRST_USER) {
            return;
        }

        if (resultCode == BaseActivity.RESULT_EXIT || resultCode == Activity.RESULT_OK) {
            onAttached();
        } else {
            finish();
        }
    }
}
