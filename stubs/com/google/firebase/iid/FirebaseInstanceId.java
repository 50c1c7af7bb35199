// Stand-in in stubs/ for Firebase's com.google.firebase.iid.FirebaseInstanceId
// (its client needs Google's servers and a Firebase project).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Gives this device's push token: made on the device, the same for the whole process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult((InstanceIdResult) () -> token);
    }
}
