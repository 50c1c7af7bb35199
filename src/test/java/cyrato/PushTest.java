/*
 * Covers push messaging end to end. Once the main screen starts, a signed-in user's instance token
 * is sent to the server's user record and the app subscribes to its topics. A message handed
 * straight to MessagingService.onMessageReceived posts one notification that opens LaunchActivity.
 * It also makes an open inbox ask the server again. A message with no signed-in user, or without
 * its body text, posts nothing. The push helper builds the message data from key and value pairs,
 * and notifications reads what the shadow NotificationManager recorded.
 */
package cyrato;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyrato.activity.LaunchActivity;
import cyrato.activity.MessageActivity;
import cyrato.lib.fcm.MessagingService;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: the push token reaches the server, and incoming messages become notifications.
 */
public class PushTest extends AppTest {

    @Test
    public void tokenIsSentForSignedInUser() {
        ApiServer.User user = signIn();
        // Clearing the recorded topics first means the later containsAll check can pass only
        // through subscriptions made by this main screen.
        FirebaseMessaging.getInstance().topics.clear();
        mainScreen();
        idleUntil(() -> user.push_token != null);
        // The server must hold exactly the token the Firebase instance id reports.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), user.push_token);
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(Arrays.asList("all", "users")));
    }

    @Test
    public void messageBecomesNotificationAndReloadsInbox() {
        ApiServer.User user = signIn();
        mainScreen();
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The server marks the messages read before its reply fills the inbox.
        RecyclerView list = views(inbox.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Three messages in the inbox and two marked read are the state the first server reply
        // leaves.
        idleUntil(() -> user.read.size() == 2 && list.getAdapter().getItemCount() == 3);
        // Emptying the read set lets the next wait succeed only on a fresh request caused by the
        // push.
        user.read.clear();
        push("app_title", "شماره تازه", "app_message", "شماره تازه منتشر شد");
        // The open inbox asks the server again.
        idleUntil(() -> user.read.size() == 2);
        List<Notification> posted = notifications();
        // Exactly one notification means the push was posted once and nothing else posted.
        assertEquals(1, posted.size());
        assertEquals("شماره تازه", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("شماره تازه منتشر شد", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's pending intent is unwrapped through its shadow to check which screen
        // it starts.
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutTextsOrUserShowsNothing() {
        // This push runs before anyone signs in, so it has no user. The one after sign-in lacks
        // app_message. Neither may post.
        push("app_title", "شماره تازه", "app_message", "شماره تازه منتشر شد");
        signIn();
        push("app_title", "شماره تازه");
        assertTrue(notifications().isEmpty());
    }

    private static void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // The pairs are read two at a time as key then value, so ("app_title", "x") gives one
        // entry. An odd count makes the last key's value lookup throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        // A fresh service is built and created for each message, so no state carries over between
        // pushes.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static List<Notification> notifications() {
        // Every notification posted through the system service during the test is returned.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
