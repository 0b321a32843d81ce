// Stand-in for Firebase Instance ID's result type, which is not served here: see
// FirebaseInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
