/*
 * Checks that the instance-ID event intent resolves to InstanceIDService through the manifest. It
 * then starts a recording subclass with that intent to confirm that starting the service reaches
 * onTokenRefresh.
 */
package com.evratix.plus.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstanceIDServiceTest {

    static class RecordingService extends InstanceIDService {
        /**
         * The flag is static so the test can read it without holding the service instance.
         */
        static boolean refreshed;

        @Override
        public void onTokenRefresh() {
            super.onTokenRefresh();
            refreshed = true;
        }
    }

    @Test
    public void tokenEventStartsTheServiceAndRunsOnTokenRefresh() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own services.
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
        assertEquals(InstanceIDService.class.getName(),
                context.getPackageManager().resolveService(event, 0).serviceInfo.name);

        // startCommand calls onStartCommand, which in FirebaseInstanceIdService calls
        // onTokenRefresh before stopping the service.
        Robolectric.buildService(RecordingService.class, event).create().startCommand(0, 1);
        assertTrue(RecordingService.refreshed);
    }
}
