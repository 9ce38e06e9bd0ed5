/*
 * Receives Firebase instance ID token refreshes, reads the current token from FirebaseInstanceId
 * and passes it to sendRegistrationToServer.
 */
package com.evratix.plus.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIDService  extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        // The token is not sent anywhere.
    }
}
