/*
 * Receives Firebase push messages and token changes for the app, offering each message to the
 * Pushe handler first and handling only the ones it leaves. A handled message must carry
 * "app_title" and "app_message" data and a stored user; it then becomes a system notification that
 * opens LaunchActivity and is also broadcast locally. New tokens from onNewToken and from the
 * static check both go through saveToken into the FirebaseToken kept by UserInstance. The other
 * service callbacks go to Pushe first and then to the base class.
 */
package cyrato.lib.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.pushe.plus.Pushe;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cyrato.R;
import cyrato.activity.LaunchActivity;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.model.FirebaseToken;

import java.util.Random;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Pushe returns true when the message belongs to it, and then nothing below runs.
        if (Pushe.getFcmHandler().onMessageReceived(remoteMessage)) return;

        try {
            String title = remoteMessage.getData().get("app_title");
            String msg = remoteMessage.getData().get("app_message");
            // Both data keys must be present, so messages missing either one are ignored without a
            // notification.
            if (title == null || msg == null) return;

            // isEmpty is true when no User JSON is saved, so nothing is shown while nobody is
            // signed in.
            if (UserInstance.isEmpty(this)) return;

            try {
                // From API 26 on, a notification needs a channel, and the package name serves as
                // its id. If creating the channel fails, the failure is only logged and the
                // notification is still tried.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(getPackageName(), "Notification Service", NotificationManager.IMPORTANCE_HIGH));
                }
            } catch (Throwable err) {
                err.printStackTrace();
            }

            NotificationCompat.Builder builder;
            // The builder must use the same channel id as the channel made above. Older releases
            // use the constructor without a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(this, getPackageName());
            } else {
                builder = new NotificationCompat.Builder(this);
            }

            builder.setTicker(msg);
            builder.setSmallIcon(R.drawable.ic_stat_name);
            builder.setContentTitle(title);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setContentText(msg);
            // In a vibration pattern the first value is a delay, so this waits 200 ms and then
            // vibrates for 50 ms.
            builder.setVibrate(new long[]{200, 50});
            builder.setOngoing(false);
            builder.setContentIntent(createPending());
            // The following notify uses a random id from 200 to 5199. Separate messages then
            // usually get separate notifications, and a repeated id replaces the earlier one.
            builder.setAutoCancel(true);

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(new Random().nextInt(5000) + 200, builder.build());

            // In-app receivers registered with LocalBroadcastManager for this action get the same
            // title and message as extras.
            Intent intent = new Intent("BaseActivity.PUSH");
            intent.putExtra("title", title);
            intent.putExtra("message", msg);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Throwable err) {
            // Any failure while building or posting is only logged, so a bad message cannot crash
            // the service.
            err.printStackTrace();
        }
    }

    /**
     * Create the pending intent that opens the launch activity
     *
     * @return PendingIntent for the notification
     */
    private PendingIntent createPending() {
        Intent intent = new Intent(this, LaunchActivity.class);
        // REORDER_TO_FRONT brings an existing LaunchActivity forward instead of stacking another
        // copy on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Every call passes the same request code and intent, so all these notifications share one
        // matching PendingIntent.
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    @Override
    public void onNewToken(String token) {
        // The token is stored locally before it is handed on to Pushe.
        saveToken(this, token);
        Pushe.getFcmHandler().onNewToken(token);
    }

    /**
     * Fetch the current instance ID token and save it
     *
     * @param context - Application Context
     */
    public static void check(final Context context) {
        // The lookup is asynchronous, so the token is saved later in the listener and not before
        // this method returns.
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // A failed lookup leaves the stored token as it is.
                    if (!task.isSuccessful()) return;
                    // Get new Instance ID token
                    String refreshedToken = task.getResult().getToken();
                    saveToken(context, refreshedToken);
                }
            });
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Save Token
     *
     * @param context - Application Context
     * @param token   - Push Token
     */
    private static void saveToken(Context context, String token) {
        // A null token returns early, so it never clears a token already stored.
        if (token == null) return;

        // An existing FirebaseToken is reused so that its other fields are kept. Only setNewToken
        // is applied before it is saved again.
        FirebaseToken push = UserInstance.getPushToken(context);
        if (push == null) push = new FirebaseToken();
        push.setNewToken(token);

        UserInstance.setPushToken(context, push);
    }

    /**
     * This callback and the two below all forward to Pushe first and then to the base class.
     */
    @Override
    public void onMessageSent(String messageId) {
        Pushe.getFcmHandler().onMessageSent(messageId);
        super.onMessageSent(messageId);
    }

    @Override
    public void onDeletedMessages() {
        Pushe.getFcmHandler().onDeletedMessages();
        super.onDeletedMessages();
    }

    @Override
    public void onSendError(String messageId, Exception e) {
        Pushe.getFcmHandler().onSendError(messageId, e);
        super.onSendError(messageId, e);
    }
}
