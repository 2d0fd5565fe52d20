/*
 * Keeps the signed-in user's online or offline state in a Realtime Database profile node and,
 * while the app reports offline, raises local notifications for new Firestore messages. onCreate
 * gets the Firebase handles and, on API 26 and later, starts in the foreground. onStartCommand
 * needs a signed-in user; it listens to the profile's desktopMode flag, starts a 3-second polling
 * loop, registers a server-side offline write for disconnects, and attaches a personal and a
 * broadcast listener that each watch only the newest matching document. The desktopMode listener
 * writes inDesktopMode, which the loop reads. onDestroy detaches what was registered and stops the
 * loop.
 */
package com.velmeno.www.kingsports.Utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.velmeno.www.kingsports.KingSportsApplication;
import com.velmeno.www.kingsports.MeetingListActivity;
import com.velmeno.www.kingsports.R;

import java.util.HashMap;
import java.util.Map;

public class UserStatusService extends Service {

    private FirebaseDatabase database;
    /**
     * Points at the database root after onCreate and at users/<name> after onStartCommand;
     * onDestroy removes the desktopMode listener through this field, so it must still point at the
     * node the listener was added to.
     */
    private DatabaseReference profileReference;
    private FirebaseFirestore firebaseFirestore;
    private CollectionReference notificationRef;
    private FirebaseAuth auth;

    /**
     * statusProfile carries both userStatus and mobileMode for a full write, profileOfflineStatus
     * carries only userStatus for the disconnect write, and mobileModeStatus carries only
     * mobileMode for writes made in desktop mode.
     */
    private Map<String, Object> statusProfile;
    private Map<String, Object> profileOfflineStatus;
    private Map<String, Object> mobileModeStatus;

    private ListenerRegistration personalNotificationListener;
    private ListenerRegistration allNotificationListener;
    private ValueEventListener desktopModeListener;

    /**
     * Both start false, and each becomes true after its listener's first error-free snapshot.
     */
    private boolean showPersonalNotification;
    private boolean showBroadcastNotification;

    private Handler statusHandler;

    private Runnable statusRunnable;

    private boolean inDesktopMode;
    /**
     * Starts empty, so the first poll never matches "online" or "offline" and always writes once;
     * for example, with the app online the first tick sees "" against "online", writes, and stores
     * "online", and later online ticks skip the write.
     */
    private String  lastStatusUpdate;

    @Override
    public void onCreate() {
        super.onCreate();
        database = FirebaseDatabase.getInstance();
        profileReference = database.getReference();
        firebaseFirestore = FirebaseFirestore.getInstance();
        notificationRef = firebaseFirestore.collection("notifications");
        auth = FirebaseAuth.getInstance();

        inDesktopMode = false;

        lastStatusUpdate = "";

        // Below API 26 no foreground notification is posted, and the service runs as a plain
        // started service.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Intent notificationIntent = new Intent(this, MeetingListActivity.class);
            PendingIntent pendingIntent;
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "kingsports")
                    .setSmallIcon(R.drawable.ks_logo)
                    .setContentTitle("King Sports!")
                    .setContentText("Welcome to King Sports!")
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN);

            Notification notification = builder.build();
            // Id 1 differs from the 1001 used by createNotification, so message notifications
            // never replace this one.
            startForeground(1, notification);

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no signed-in user nothing is registered, so every field that onDestroy checks is
        // still null.
        if(auth.getCurrentUser() == null){
            this.stopSelf();
        } else {
            String mobileUser = auth.getCurrentUser().getEmail();
            if(mobileUser != null){
                mobileUser = mobileUser.replace("@appuser.co", "").trim();
                profileReference = database.getReference().child("users").child(mobileUser);
                desktopModeListener = profileReference.child("desktopMode").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A missing desktopMode node leaves inDesktopMode at its last value, which
                        // is false at start.
                        if(dataSnapshot.exists()){
                           inDesktopMode = (Boolean) dataSnapshot.getValue();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                statusProfile = new HashMap<>();
                mobileModeStatus = new HashMap<>();
                profileOfflineStatus = new HashMap<>();

                profileOfflineStatus.put("userStatus", "offline");
                // The offline map is fixed here; mobileModeStatus is overwritten on every tick.
                mobileModeStatus.put("mobileMode", false);

                // Polls the app's online state and writes it to the profile only when it changes
                statusHandler = new Handler();
                statusRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(KingSportsApplication.getOnlineStatus()){
                            statusProfile.put("userStatus", "online");
                            statusProfile.put("mobileMode", true);

                            mobileModeStatus.put("mobileMode", true);
                        } else {
                            statusProfile.put("userStatus", "offline");
                            statusProfile.put("mobileMode", false);

                            mobileModeStatus.put("mobileMode", false);
                        }

                        // Only userStatus is compared, so a write happens only when online flips
                        // to offline or back; a desktopMode change alone writes nothing until the
                        // next flip.
                        if(!lastStatusUpdate.equals(statusProfile.get("userStatus"))){
                            lastStatusUpdate = (String) statusProfile.get("userStatus");
                            // In desktop mode only mobileMode is written, and the userStatus
                            // stored in the profile stays as it was.
                            if(!inDesktopMode){
                                profileReference.updateChildren(statusProfile);
                            } else {
                                profileReference.updateChildren(mobileModeStatus);
                            }
                        }
                        // The runnable reposts itself every 3000 ms on the looper of the thread
                        // that created the Handler, and it runs until onDestroy removes it.
                        statusHandler.postDelayed(this, 3000L);
                    }
                };
                statusHandler.postDelayed(statusRunnable, 3000L);

                // Server marks the user offline when the connection drops
                profileReference.onDisconnect().updateChildren(profileOfflineStatus);

                // Matches the full email, not the stripped key. Because of the limit of 1, a newer
                // document arrives as an ADDED change while the old one leaves as REMOVED, and
                // REMOVED changes are ignored.
                personalNotificationListener = notificationRef.whereEqualTo("receiver", auth.getCurrentUser().getEmail())
                        .orderBy("timestamp", Query.Direction.DESCENDING).limit(1)
                        .addSnapshotListener(new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                                // Notifications are raised only while KingSportsApplication
                                // reports offline; a snapshot received while online only ends the
                                // first one, below.
                                if(!KingSportsApplication.getOnlineStatus()){
                                    if(e == null){
                                        if(queryDocumentSnapshots != null){
                                            if(queryDocumentSnapshots.getDocumentChanges().size() > 0){
                                                for(DocumentChange change: queryDocumentSnapshots.getDocumentChanges()){
                                                    if(change.getType().equals(DocumentChange.Type.ADDED)){
                                                        String msg = (String) change.getDocument().get("message");
                                                        // The flag starts false, so the first snapshot is
                                                        // skipped. That snapshot is just the newest
                                                        // existing document, and skipping it keeps an
                                                        // old message from being shown again on start.
                                                        if(showPersonalNotification){
                                                            createNotification(msg);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Any snapshot without error, online or offline, empty or not,
                                // ends the first one, so the next new message is shown.
                                if(e == null){
                                    showPersonalNotification = true;
                                }
                            }
                        });

                // Same pattern for messages sent to the shared broadcast receiver, with its own
                // first-snapshot flag so the two listeners skip their first snapshots
                // independently.
                allNotificationListener = notificationRef.whereEqualTo("receiver", "all@users.example")
                        .orderBy("timestamp", Query.Direction.DESCENDING).limit(1)
                        .addSnapshotListener(new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                                // As with personal messages, notifications appear only while the
                                // app reports offline.
                                if(!KingSportsApplication.getOnlineStatus()){
                                    if(e == null){
                                        if(queryDocumentSnapshots != null){
                                            if(queryDocumentSnapshots.getDocumentChanges().size() > 0){
                                                for(DocumentChange change: queryDocumentSnapshots.getDocumentChanges()){
                                                    if(change.getType().equals(DocumentChange.Type.ADDED)){
                                                        String msg = (String) change.getDocument().get("message");
                                                        if(showBroadcastNotification){
                                                            createNotification(msg);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Marks the end of the first snapshot, whether or not it raised
                                // anything.
                                if(e == null){
                                    showBroadcastNotification = true;
                                }
                            }
                        });
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed only when they were registered; the status loop is cancelled
        // whenever it was started.
        if(personalNotificationListener != null && allNotificationListener != null){
            // The onDisconnect write registered in onStartCommand is not cancelled here.
            personalNotificationListener.remove();
            allNotificationListener.remove();
        }
        if(desktopModeListener != null){
            // Must use the same desktopMode child the listener was added to; otherwise the
            // listener would stay attached.
            profileReference.child("desktopMode").removeEventListener(desktopModeListener);
        }
        if(statusHandler != null){
            statusHandler.removeCallbacks(statusRunnable);
        }
        super.onDestroy();
    }

    /**
     * Posts on the "messages" channel with the fixed id 1001, so each new message replaces the
     * previous message notification instead of stacking; the text is the document's message field
     * as read by the listener.
     */
    private void createNotification(String message){
        NotificationManagerCompat managerCompat;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "messages")
                .setSmallIcon(R.drawable.ks_logo)
                .setContentTitle("King Sports Update")
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        managerCompat = NotificationManagerCompat.from(this);
        managerCompat.notify(1001, builder.build());
    }

}
