// Stand-in in stubs/ for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService
// (its client needs Google's servers and a Firebase project).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service a subclass overrides; the host delivers messages by calling onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    public void onMessageSent(String messageId) {
    }

    public void onDeletedMessages() {
    }

    public void onSendError(String messageId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
