/*
 * Shared set-up for the Robolectric tests. One HTTP server runs for each test class. Each test
 * starts with the phone-state permission granted and a fixed device id. After each test,
 * reflection wipes the static instances of FirebaseAuth, FirebaseDatabase, FirebaseFirestore and
 * ZoomSDK and clears the application's set of opened activities. The helpers advance the main
 * looper, wait on other threads, read database paths, sign in, tap list rows and read dialog text.
 */
package com.velmeno.www.kingsports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import us.zoom.sdk.ZoomSDK;

/** Runs the stand-in server, grants the phone state and gives each test fresh stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Returned by the shadowed TelephonyManager; tests compare registrations and meeting display
     * names against it.
     */
    static final String DEVICE_ID = "356938035643809";
    static final long DAY = 86400000L;
    static HttpServer server;

    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Static so the server starts once per test class and serves every test in it.
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void grantPhoneState() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The app reads the device id through TelephonyManager, which answers with this value.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
    }

    /** The stand-ins and the open screens live per process: the next test starts without them. */
    @After
    public void forgetStandInsAndScreens() throws Exception {
        // Nulling each class's static "instance" field makes the next getInstance build a new
        // object. If a class has no such field, getDeclaredField throws and the teardown fails.
        for (Class<?> standIn : new Class<?>[]{FirebaseAuth.class, FirebaseDatabase.class, FirebaseFirestore.class, ZoomSDK.class}) {
            Field instance = standIn.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The static set otherwise keeps activities opened by the previous test in the same
        // process.
        Field opened = KingSportsApplication.class.getDeclaredField("openedActivities");
        opened.setAccessible(true);
        ((Set<?>) opened.get(null)).clear();
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by the given time and runs every task due within
        // it; 0 runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work on real threads (the HTTP probe, Volley) to reach the main thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms sleep plus 10 ms of looper time, about 5 s of real time. The
        // assert below then fails a test whose condition never came true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** The value at a path, read as the app reads it. */
    static Object read(String path) {
        // A one-element array lets the anonymous listener hand back a value, since captured locals
        // must be effectively final.
        Object[] value = {null};
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The value is returned only if the listener ran on the main looper by now; otherwise the
        // result is null, the same as an absent path.
        idle(0);
        return value[0];
    }

    /**
     * Keys sit at even indices and values at odd ones. An odd count throws
     * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated
     * key keeps the later value.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void signIn(String name) {
        // Does not wait for the result; callers idle the looper before relying on the signed-in
        // user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(name + "@appuser.co", "secret");
    }

    /** Taps a row of a list, laid out as on a phone's screen. */
    static void tapRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so a
        // position beyond the first screenful throws a NullPointerException here.
        laidOut(list).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Without a measured size of 1080 by 1920 the RecyclerView has no height and creates no
        // row holders to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The message of the newest dialog shown, or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the dialog has no standard message view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
