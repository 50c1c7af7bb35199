// Stand-in in stubs/ for the Pushe push SDK's co.pushe.plus.Pushe (served by no reachable registry).
package co.pushe.plus;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Only Pushe's FCM hand-off: messages of its own (data with a "pushe" key) are taken and dropped,
 * as no Pushe service runs here; others are left to the app.
 */
public class Pushe {

    private static final FcmHandler HANDLER = new FcmHandler();

    public static FcmHandler getFcmHandler() {
        return HANDLER;
    }

    public static class FcmHandler {

        /**
         * @return true when the message was Pushe's own
         */
        public boolean onMessageReceived(RemoteMessage remoteMessage) {
            return remoteMessage.getData().containsKey("pushe");
        }

        public void onNewToken(String token) {
        }

        public void onMessageSent(String messageId) {
        }

        public void onDeletedMessages() {
        }

        public void onSendError(String messageId, Exception exception) {
        }
    }
}
