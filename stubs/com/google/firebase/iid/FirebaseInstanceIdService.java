/*
 * Stand-in for Firebase Instance ID's service. The served firebase-iid 21.1.0 ships it as an
 * empty shell (nothing calls onTokenRefresh), so here a start of the service delivers
 * onTokenRefresh(), as Firebase does when the instance token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
