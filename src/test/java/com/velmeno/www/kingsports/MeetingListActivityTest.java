/*
 * Robolectric tests of MeetingListActivity, the event list screen, built on AppTestBase's helpers.
 * Each case seeds the database, writes a profile, signs that user in and builds the screen. It
 * then drives the screen by changing data, pulling to refresh, tapping rows, and clicking menu
 * items and dialog buttons. It checks rows, texts, toasts, dialogs, started activities and the
 * values the screen writes back. Every screen built is kept in a list, so that after each test its
 * Volley requests still in flight can be waited out.
 */
package com.velmeno.www.kingsports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.velmeno.www.kingsports.ModalClasses.Event;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeetingListActivityTest extends AppTestBase {

    /**
     * A profile the tests treat as subscribed: one token stamped now, the test device's ID, and a
     * subscription to event 102 only, which unlocks Subscribed Match among the seeded events.
     */
    static Map<String, Object> subscriber() {
        return map("userRegisteredDeviceID", DEVICE_ID, "userTokens", 1, "tokenRefreshedTime", System.currentTimeMillis(),
                "userSubscriptions", Collections.singletonList("102"));
    }

    /**
     * uniqueIdentifier reuses the ID and the password stays empty, so events differ only in name,
     * liveness and whether they are open to all.
     */
    static Map<String, Object> event(long id, String name, boolean live, boolean openToAll) {
        return map("eventID", id, "eventName", name, "eventLive", live, "eventOpenToAll", openToAll,
                "uniqueIdentifier", id, "eventPassword", "");
    }

    private final List<MeetingListActivity> opened = new ArrayList<>();

    /** Each case signs in its own user: a list screen keeps listening to its user's profile. */
    private MeetingListActivity open(String user, Map<String, Object> profile) {
        // The profile is written before signing in, so the screen's first read already finds it;
        // listsTheEventsWhenTheProfileComesAfterThem covers the reverse order.
        db("users/" + user).setValue(profile);
        signIn(user);
        MeetingListActivity activity = Robolectric.buildActivity(MeetingListActivity.class).setup().get();
        opened.add(activity);
        idle(0);
        return activity;
    }

    /** A screen asks the time server twice; an answer still on its way would reach the next test's start. */
    @After
    public void answerTheTimeRequests() throws Exception {
        // Reads Volley's private set of requests still in flight from the screen's own queue; both
        // field names must match the classes on the class path, or getDeclaredField throws.
        Field queue = MeetingListActivity.class.getDeclaredField("mainRequestQueue");
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        queue.setAccessible(true);
        current.setAccessible(true);
        for (MeetingListActivity activity : opened) {
            Set<?> requests = (Set<?>) current.get(queue.get(activity));
            await(() -> {
                // Volley locks this set itself while adding and finishing requests, so the check
                // takes the same lock.
                synchronized (requests) {
                    return requests.isEmpty();
                }
            });
        }
    }

    /**
     * Waits until the screen has filled in its subscription text and returns it; cases that expect
     * the text to stay empty read the view directly instead.
     */
    private static String subscriptionInfo(MeetingListActivity activity) throws InterruptedException {
        TextView info = activity.findViewById(R.id.subscription_info);
        await(() -> info.getText().length() > 0);
        return info.getText().toString();
    }

    /**
     * Collects the event names of the rows attached to the list after layout, top to bottom.
     */
    private static List<String> rows(MeetingListActivity activity) {
        RecyclerView list = laidOut(activity.findViewById(R.id.meeting_list));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.event_name)).getText().toString());
        }
        return names;
    }

    /**
     * Four events, one of each kind: open and live, live and covered by the subscriber's "102",
     * live and not covered, and open but not live.
     */
    private static void seedEvents() {
        db("events").setValue(map("e101", event(101, "Open Match", true, true),
                "e102", event(102, "Subscribed Match", true, false),
                "e103", event(103, "Locked Match", true, false),
                "e104", event(104, "Later Match", false, true)));
    }

    /** Pulls the list down, as a user does to refresh it. */
    private static void pull(MeetingListActivity activity) throws Exception {
        // The refresh listener is private, so it is fetched by reflection and called directly, the
        // same callback a swipe triggers.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(activity.findViewById(R.id.refresh_events))).onRefresh();
        idle(0);
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(0);
    }

    @Test
    public void listsTheEventsOpenToTheUserAndReloadsOnChange() throws Exception {
        seedEvents();
        MeetingListActivity activity = open("alice", subscriber());
        // Locked Match is hidden because it is neither open to all nor among the subscriptions;
        // Later Match is listed although not live, and rows keep the seeded order.
        assertEquals(List.of("Open Match", "Subscribed Match", "Later Match"), rows(activity));

        // A new event appears without a pull and is appended after the others.
        db("events/e105").setValue(event(105, "New Match", true, true));
        idle(0);
        assertEquals(List.of("Open Match", "Subscribed Match", "Later Match", "New Match"), rows(activity));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_events);
        // After a pull the screen must still follow changes: deleting e105 removes its row, and
        // the spinner must end up off.
        pull(activity);
        db("events/e105").setValue(null);
        idle(0);
        assertEquals(List.of("Open Match", "Subscribed Match", "Later Match"), rows(activity));
        assertFalse(refresh.isRefreshing());

        // With no events left, the empty indicator replaces the list, which turns INVISIBLE rather
        // than GONE.
        db("events").setValue(null);
        idle(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_events_indicator).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.refresh_events).getVisibility());
    }

    @Test
    public void pullingLoadsTheEventsAfterAStartWithoutInternet() throws Exception {
        seedEvents();
        // The current network is saved so that it can be restored later; a null active network
        // means no connection.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MeetingListActivity activity = open("alice", subscriber());
        assertTrue(ShadowToast.showedToast("Not Connected to Internet!"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // No data changes after the start, so the pull alone has to load the events once the
        // network is back.
        pull(activity);
        assertEquals(List.of("Open Match", "Subscribed Match", "Later Match"), rows(activity));
    }

    /** The profile comes after the events, as a slower answer from the server does. */
    @Test
    public void listsTheEventsWhenTheProfileComesAfterThem() {
        seedEvents();
        signIn("alice");
        // Only create() runs, not the full setup() of open(), and the profile is written after the
        // first idle, so the events reach the screen before the profile does.
        MeetingListActivity activity = Robolectric.buildActivity(MeetingListActivity.class).create().get();
        opened.add(activity);
        idle(0);
        db("users/alice").setValue(subscriber());
        idle(0);
        assertEquals(List.of("Open Match", "Subscribed Match", "Later Match"), rows(activity));
    }

    @Test
    public void subscriptionByTokens() throws Exception {
        long now = System.currentTimeMillis();
        MeetingListActivity activity = open("alice", subscriber());
        // Read back rather than taken from now, since subscriber() stamps its own, slightly later
        // time; one token gives 30 days from that stamp.
        long validTill = (Long) read("users/alice/tokenRefreshedTime") + 30 * DAY;
        assertEquals("Subscription valid till " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(validTill)),
                subscriptionInfo(activity));
        assertNull(dialogMessage());

        Map<String, Object> lapsed = subscriber();
        lapsed.put("userTokens", 2);
        // Two tokens refreshed 61 days ago, beyond twice the 30 days one token gives above, which
        // this case expects to count as over.
        lapsed.put("tokenRefreshedTime", now - 61 * DAY);
        activity = open("bob", lapsed);
        assertEquals("Subscription Over ", subscriptionInfo(activity));
        await(() -> dialogMessage() != null);
        assertTrue(dialogMessage().startsWith("Your Subscription is Over!"));
        // Lets the screen's writes land before the profile is read: the tokens are zeroed and the
        // refresh time is restamped to at least now.
        idle(0);
        Map<?, ?> profile = (Map<?, ?>) read("users/bob");
        assertEquals(0L, profile.get("userTokens"));
        assertTrue((Long) profile.get("tokenRefreshedTime") >= now);
    }

    @Test
    public void demoModeLastsTwoDaysAndNoTokensMeansOver() throws Exception {
        long now = System.currentTimeMillis();
        // Demo mode entered one day ago, with no tokens, still shows the demo text and no dialog.
        Map<String, Object> demo = map("userRegisteredDeviceID", DEVICE_ID, "userTokens", 0, "inDemoMode", true,
                "demoModeUpdateTime", now - DAY);
        assertEquals("King Sports Demo!", subscriptionInfo(open("alice", demo)));
        assertNull(dialogMessage());

        // Three days back exceeds the two days in the test's name, so the demo shows as expired
        // and the over dialog appears.
        demo.put("demoModeUpdateTime", now - 3 * DAY);
        assertEquals("King Sports Demo Expired!", subscriptionInfo(open("bob", demo)));
        assertTrue(dialogMessage().startsWith("Your Subscription is Over!"));

        // Clears bob's dialog, so that the wait below sees only carol's.
        ShadowDialog.reset();
        MeetingListActivity activity = open("carol", map("userRegisteredDeviceID", DEVICE_ID, "userTokens", 0));
        await(() -> dialogMessage() != null);
        assertTrue(dialogMessage().startsWith("Your Subscription is Over!"));
        // With neither tokens nor demo mode the info text stays empty, which is why it is read
        // here without subscriptionInfo().
        assertEquals("", ((TextView) activity.findViewById(R.id.subscription_info)).getText().toString());
    }

    @Test
    public void registersAnUnregisteredDevice() {
        Map<String, Object> profile = subscriber();
        // With "0" as the stored device ID, the screen writes the test device's ID and shows a
        // toast.
        profile.put("userRegisteredDeviceID", "0");
        open("alice", profile);
        idle(0);
        assertEquals(DEVICE_ID, read("users/alice/userRegisteredDeviceID"));
        assertTrue(ShadowToast.showedToast("Registered Device!"));
    }

    @Test
    public void outdatedVersionDialog() {
        // These cases expect version code 13 to be newer than the running build and 12 not; with
        // strict set, accepting the notice closes the screen.
        db("version_details").setValue(map("versionCode", 13, "strict", true));
        MeetingListActivity activity = open("alice", subscriber());
        assertTrue(dialogMessage().startsWith("Your Application Version is Outdated"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        db("version_details/strict").setValue(false);
        activity = open("bob", subscriber());
        assertTrue(dialogMessage().startsWith("New Application Version is available!"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());

        // Clears the earlier dialogs, so the null check sees only carol's screen.
        ShadowDialog.reset();
        db("version_details/versionCode").setValue(12);
        open("carol", subscriber());
        assertNull(dialogMessage());
    }

    @Test
    public void opensALiveEventWithTheUnlockedLiveEvents() throws Exception {
        seedEvents();
        MeetingListActivity activity = open("alice", subscriber());
        // Waits until the profile has been applied, so that the tap sees the subscription.
        subscriptionInfo(activity);
        tapRow(activity.findViewById(R.id.meeting_list), 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventVideoActivity.class.getName(), next.getComponent().getClassName());
        Event event = next.getBundleExtra("data").getParcelable("eventData");
        assertEquals(102, event.getEventID());
        assertEquals("Subscribed Match", event.getEventName());
        // The shared list holds the live events this user may open: Later Match is not live and
        // Locked Match is not subscribed.
        List<String> unlocked = new ArrayList<>();
        for (Event live : KingSportsApplication.unlockedEvents) {
            unlocked.add(live.getEventName());
        }
        assertEquals(List.of("Open Match", "Subscribed Match"), unlocked);
    }

    @Test
    public void refusesEventsThatCannotBeWatched() throws Exception {
        seedEvents();
        MeetingListActivity activity = open("alice", subscriber());
        subscriptionInfo(activity);
        // Row 2 is Later Match, which is open to all but not live.
        tapRow(activity.findViewById(R.id.meeting_list), 2);
        assertTrue(ShadowToast.showedToast("Event is not Live Yet!"));

        // Desktop mode set while the screen listens blocks even the open, live event in row 0.
        db("users/alice/desktopMode").setValue(true);
        idle(0);
        tapRow(activity.findViewById(R.id.meeting_list), 0);
        assertTrue(dialogMessage().startsWith("You are already running this application on Desktop!"));

        // Bob has no tokens: the over dialog first appears unprompted, is cleared, and must appear
        // again on the tap, with no screen started.
        activity = open("bob", map("userRegisteredDeviceID", DEVICE_ID, "userTokens", 0));
        await(() -> dialogMessage() != null);
        ShadowDialog.reset();
        tapRow(activity.findViewById(R.id.meeting_list), 0);
        assertTrue(dialogMessage().startsWith("Your Subscription is Over!"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logsOutAfterConfirming() {
        MeetingListActivity activity = open("alice", subscriber());
        shadowOf(activity).clickMenuItem(R.id.log_out_user);
        assertEquals("Do you really wish to log out?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("offline", read("users/alice/userStatus"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());

        activity = open("bob", subscriber());
        // Without a connection the confirmed logout is refused with a toast, so bob stays signed
        // in and the screen stays open.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.log_out_user);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("Not Connected to Internet!"));
        assertFalse(activity.isFinishing());
        assertEquals("bob@appuser.co", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void writesTheOnlineStatus() {
        MeetingListActivity activity = open("alice", subscriber());
        assertEquals("online", read("users/alice/userStatus"));
        activity.onBackPressed();
        assertEquals("offline", read("users/alice/userStatus"));

        // Both fields are set back first; goOffline() then applies the writes the screen left for
        // disconnect and resets them.
        db("users/alice").updateChildren(map("userStatus", "online", "mobileMode", true));
        FirebaseDatabase.getInstance().goOffline();
        assertEquals("offline", read("users/alice/userStatus"));
        assertEquals(false, read("users/alice/mobileMode"));
    }
}
