// Stand-in in stubs/ for Firebase's com.google.firebase.iid.InstanceIdResult
// (its client needs Google's servers and a Firebase project).
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
