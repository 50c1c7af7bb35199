// Stand-in in stubs/ for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage
// (its client needs Google's servers and a Firebase project).
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message; only its data payload.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
