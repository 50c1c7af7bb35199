/*
 * Signs a user in or up by phone number through a chain of server requests. register or login
 * sends the phone, stores the returned token with a "TEMP" prefix, moves SignView to page 2 and
 * fills in the returned SMS code; verify then sends the code, stores the final token and loads the
 * user. A new user collects a gift before the subscription check, a returning user goes straight
 * to it, and only that last step saves the user and subscription, broadcasts "BaseActivity.UPDATE"
 * and closes the activity. The isRegister flag on SignView carries which path was taken from the
 * first step to loadUser.
 */
package cyrato.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cyrato.instance.TrackerInstance;
import cyrato.lib.BaseActivity;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Payment;
import cyrato.model.User;
import cyrato.view.SignView;

public class SignActivity extends BaseActivity {

    private SignView signView;

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        signView = new SignView(this);
        return signView;
    }

    /**
     * register and login differ only in the request body, phone plus name against phone alone, and
     * in the isRegister value they leave on the view.
     */
    public void register(final String phone, final String name) {
        User user = new User();
        user.setPhone_number(phone);
        user.setUsername(name);
        oracle().register(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                signView.setRefreshing(false);
                // isRegister is set as soon as any reply arrives, even one that fails to parse,
                // and later decides between the gift step and the direct subscription check.
                signView.isRegister = true;
                User temp = GSON.fromJson(result, User.class);
                if (temp != null && temp.getData() != null) {
                    // The token is stored with a "TEMP" prefix; verify later overwrites it with
                    // the unprefixed token from its own reply.
                    UserInstance.setToken("TEMP" + temp.getData().getToken(), context);
                    signView.changePage(2);
                    signView.fillSmsCode(temp.getData().getSms_code());
                }
            }

            @Override
            public void onError(String error) {
                signView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                register(phone, name);
            }
        }, user);
    }

    public void login(final String phone) {
        User user = new User();
        user.setPhone_number(phone);
        oracle().login(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                signView.setRefreshing(false);
                signView.isRegister = false;
                User temp = GSON.fromJson(result, User.class);
                // Without data the indicator is already off but the page does not change, so the
                // user stays on the first page with no message.
                if (temp != null && temp.getData() != null) {
                    UserInstance.setToken("TEMP" + temp.getData().getToken(), context);
                    signView.changePage(2);
                    signView.fillSmsCode(temp.getData().getSms_code());
                }
            }

            @Override
            public void onError(String error) {
                signView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                login(phone);
            }
        }, user);
    }

    public void verify(final String code) {
        User user = new User();
        user.setSms_code(code);
        oracle().validateSms(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                User user = GSON.fromJson(result, User.class);
                // A reply without data is sent to onError with a null message, the same as a
                // failed request.
                if (user != null && user.getData() != null) {
                    UserInstance.setToken(user.getData().getToken(), context);
                    // The indicator is left on; loadUser takes over, and each later step turns it
                    // off on failure or ends the chain with finish.
                    loadUser();
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(String error) {
                signView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                verify(code);
            }
        }, user);
    }

    private void loadUser() {
        oracle().getUser(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                signView.setRefreshing(false);

                User user = GSON.fromJson(result, User.class);
                if (user != null && user.getData() != null) {

                    // The path depends on the flag left by register or login, not on the user
                    // data; each path is tracked before its next request.
                    if (signView.isRegister) {
                        TrackerInstance.track(TrackerInstance.TrackType.REGISTER);
                        getGift(user.getData());
                    } else {
                        TrackerInstance.track(TrackerInstance.TrackType.LOGIN);
                        getSubscription(user.getData());
                    }
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(String error) {
                signView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                loadUser();
            }
        });
    }

    private void getGift(final User user) {
        oracle().getMyGift(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // The gift reply is not read; any result moves on to the subscription check with
                // the same user.
                getSubscription(user);
            }

            @Override
            public void onError(String error) {
                signView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getGift(user);
            }
        });
    }

    private void getSubscription(final User user) {
        oracle().isSubscribed(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Payment payment = GSON.fromJson(result, Payment.class);
                // A response without data is treated like an error, as in the earlier steps.
                if (payment == null || payment.getData() == null) {
                    onError(null);
                    return;
                }
                // The user is saved only here, after the subscription reply, so a failure at an
                // earlier step leaves just the token stored.
                UserInstance.setUser(user, context);
                UserInstance.setSubscription(context, payment.getData().getSubed());
                UserInstance.setRemain(context, payment.getData().getRemain());
                // init is called after the user, subscription and remain values are stored, and
                // before the broadcast and finish.
                UserInstance.init(context);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.UPDATE"));
                finish();
            }

            @Override
            public void onError(String error) {
                signView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getSubscription(user);
            }
        });
    }
}
