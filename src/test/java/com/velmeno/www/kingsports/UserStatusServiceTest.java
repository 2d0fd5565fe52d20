/*
 * Robolectric tests of UserStatusService. Once started for a signed-in user, it runs in the
 * foreground and writes userStatus and mobileMode according to whether any screen is on
 * KingSportsApplication's activity stack. It also posts Firestore messages addressed to the user,
 * or to everyone, while no screen is open. The tests add and remove a named entry on that stack,
 * advance the main looper by 3000 ms before each status write they expect, and read the database
 * and the shown notification. Destroying the service must drop its database listeners, while the
 * writes it left for disconnect still apply.
 */
package com.velmeno.www.kingsports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.velmeno.www.kingsports.Utils.UserStatusService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

public class UserStatusServiceTest extends AppTestBase {

    private ServiceController<UserStatusService> start(String user) {
        signIn(user);
        // Flags 0 and start ID 1, as for a first plain start of the service.
        return Robolectric.buildService(UserStatusService.class).create().startCommand(0, 1);
    }

    private String shownMessage() {
        // Every message reuses notification ID 1001, so this gives the latest shown text, or null
        // when none was posted.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void mirrorsWhetherAScreenIsOpenUntilStopped() throws Exception {
        ServiceController<UserStatusService> service = start("alice");
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // With no screen open, the first write after the wait is offline with mobileMode false.
        idle(3000);
        assertEquals("offline", read("users/alice/userStatus"));
        assertEquals(false, read("users/alice/mobileMode"));

        KingSportsApplication.addActivityToStack("SCREEN");
        idle(3000);
        assertEquals("online", read("users/alice/userStatus"));
        assertEquals(true, read("users/alice/mobileMode"));

        service.destroy();
        // With no listener left, removing the screen later writes nothing, yet goOffline() still
        // applies the disconnect write.
        assertTrue(databaseListeners().isEmpty());
        KingSportsApplication.removeActivityFromStack("SCREEN");
        idle(6000);
        assertEquals("online", read("users/alice/userStatus"));

        FirebaseDatabase.getInstance().goOffline();
        assertEquals("offline", read("users/alice/userStatus"));
    }

    /** The listeners that the database still holds for this client. */
    private static List<?> databaseListeners() throws Exception {
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        return (List<?>) registrations.get(FirebaseDatabase.getInstance());
    }

    @Test
    public void writesOnlyOnAChangeAndOnlyMobileModeInDesktopMode() {
        start("alice");
        idle(3000);
        db("users/alice/userStatus").setValue("away");
        // The service leaves an outside change alone while the screen state stays the same, so
        // "away" survives the wait.
        idle(6000);
        assertEquals("away", read("users/alice/userStatus"));

        // In desktop mode, opening a screen sets only mobileMode; userStatus keeps the outside
        // value.
        db("users/alice/desktopMode").setValue(true);
        KingSportsApplication.addActivityToStack("SCREEN");
        idle(3000);
        assertEquals("away", read("users/alice/userStatus"));
        assertEquals(true, read("users/alice/mobileMode"));
    }

    @Test
    public void notifiesNewMessagesOnlyWhileNoScreenIsOpen() {
        CollectionReference notifications = FirebaseFirestore.getInstance().collection("notifications");
        // Messages stored before the start, with timestamp 1, must not be shown, neither the
        // user's own nor the broadcast.
        notifications.add(map("receiver", "alice@appuser.co", "message", "Old news", "timestamp", 1L));
        notifications.add(map("receiver", "all@users.example", "message", "Old broadcast", "timestamp", 1L));
        ServiceController<UserStatusService> service = start("alice");
        idle(0);
        assertNull(shownMessage());

        notifications.add(map("receiver", "alice@appuser.co", "message", "Kick-off at 8", "timestamp", 2L));
        idle(0);
        assertEquals("Kick-off at 8", shownMessage());
        notifications.add(map("receiver", "all@users.example", "message", "Final tonight", "timestamp", 2L));
        // Bob's message must not replace the broadcast shown just before it.
        notifications.add(map("receiver", "bob@appuser.co", "message", "Not for alice", "timestamp", 3L));
        idle(0);
        assertEquals("Final tonight", shownMessage());

        // Nothing is shown while a screen is open or after the service is destroyed, so the last
        // text stays.
        KingSportsApplication.addActivityToStack("SCREEN");
        notifications.add(map("receiver", "alice@appuser.co", "message", "Seen in the app", "timestamp", 3L));
        idle(0);
        KingSportsApplication.removeActivityFromStack("SCREEN");
        service.destroy();
        notifications.add(map("receiver", "all@users.example", "message", "After sign-out", "timestamp", 4L));
        idle(0);
        assertEquals("Final tonight", shownMessage());
    }

    @Test
    public void notifiesTheFirstNewMessagesAfterAStartWithAScreenOpen() {
        CollectionReference notifications = FirebaseFirestore.getInstance().collection("notifications");
        notifications.add(map("receiver", "alice@appuser.co", "message", "Old news", "timestamp", 1L));
        // Starting with a screen open must still let the first new messages through once that
        // screen closes.
        KingSportsApplication.addActivityToStack("SCREEN");
        start("alice");
        idle(0);
        KingSportsApplication.removeActivityFromStack("SCREEN");

        notifications.add(map("receiver", "alice@appuser.co", "message", "Kick-off at 8", "timestamp", 2L));
        idle(0);
        assertEquals("Kick-off at 8", shownMessage());
        notifications.add(map("receiver", "all@users.example", "message", "First broadcast", "timestamp", 2L));
        idle(0);
        assertEquals("First broadcast", shownMessage());
    }
}
