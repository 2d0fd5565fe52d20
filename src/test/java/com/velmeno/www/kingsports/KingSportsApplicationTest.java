/*
 * Checks that the application creates the "kingsports" and "messages" notification channels,
 * starts UserStatusService when a user signs in, and stops it when the user signs out.
 */
package com.velmeno.www.kingsports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.google.firebase.auth.FirebaseAuth;
import com.velmeno.www.kingsports.Utils.UserStatusService;

import org.junit.Test;

public class KingSportsApplicationTest extends AppTestBase {

    @Test
    public void runsTheStatusServiceWhileSignedIn() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("kingsports"));
        assertNotNull(notifications.getNotificationChannel("messages"));
        idle(0);
        // Discards any stop recorded while the application started, so the null check after
        // sign-in sees only what sign-in caused.
        shadowOf(app).getNextStoppedService();
        assertNull(shadowOf(app).getNextStartedService());

        signIn("alice");
        idle(0);
        assertEquals(UserStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStoppedService());

        // Signing out must stop the same service class that sign-in started.
        FirebaseAuth.getInstance().signOut();
        idle(0);
        assertEquals(UserStatusService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
