/*
 * Lists the admin messages for the signed-in user. The request is sent once the view is attached
 * and again on each updateMessages call; a reply holding messages resets the user's new-message
 * count to zero, saves the user, broadcasts "BaseActivity.UPDATE" and fills the MessageView.
 */
package cyrato.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cyrato.R;
import cyrato.lib.BaseActivity;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Filter;
import cyrato.model.Message;
import cyrato.view.MessageView;

public class MessageActivity extends BaseActivity {

    private MessageView messageView;

    @Override
    public void onCreate() {
        setStatusColorResource(R.color.colorAccent);
        setContentView();
    }

    @Override
    public View createViewObject() {
        messageView = new MessageView(this);
        return messageView;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        sendRequest();
    }

    private void sendRequest() {
        final ResultInterface listener = new ResultInterface() {
            @Override
            public void onBefore() {
                messageView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Message message = GSON.fromJson(result, Message.class);
                if (message != null && message.getData() != null && message.getData().getMessages() != null) {
                    // The unread count is cleared only when the reply holds a message list, so a
                    // reply that fails to parse leaves it as it was; the broadcast lets other
                    // screens show the new count.
                    user.setNew_messages(0);
                    UserInstance.setUser(user, context);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.UPDATE"));
                    messageView.fetch(message.getData().getMessages());
                }

                // Runs for every reply, including an unparseable one, and turns the refresh
                // indicator off one second later.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                messageView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                messageView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        };
        // Filter.full() is passed as the query for this request.
        oracle().getUserAdminMessages(listener, Filter.full());
    }

    @Override
    public void updateMessages() {
        super.updateMessages();
        // A message update reloads the whole list through the same request.
        sendRequest();
    }
}
