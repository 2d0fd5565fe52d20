/*
 * Holds process-wide state for the app and ties a background status service to the Firebase
 * sign-in state. onCreate sets up the event list and, on Android O and later, the notification
 * channels. It then registers an auth listener that starts UserStatusService while a user is
 * signed in and stops it after sign-out. Activities report themselves through addActivityToStack
 * and removeActivityFromStack, and getOnlineStatus reads that shared set.
 */
package com.velmeno.www.kingsports;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.auth.FirebaseAuth;
import com.velmeno.www.kingsports.ModalClasses.Event;
import com.velmeno.www.kingsports.Utils.UserStatusService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KingSportsApplication extends MultiDexApplication {

    /**
     * Because this is a set, adding the same name twice and removing it once leaves it absent, so
     * getOnlineStatus can turn false while that activity is still open.
     */
    private static Set<String> openedActivities = new HashSet<>();
    private Intent service;

    /**
     * Assigned only in onCreate, so updateApplicationEventList fails if called before the
     * application is created.
     */
    public static List<Event> unlockedEvents;

    public static int VERSION_CODE = 12;

    //Application level code to overcome Method limit issue


    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        unlockedEvents = new ArrayList<>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel();
        // Kept so that stopService names the same component that startService started; every
        // intent here targets UserStatusService.
        service = new Intent(this, UserStatusService.class);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if(firebaseAuth.getCurrentUser() != null) {
                    startService();
                } else {
                    stopService(service);
                }
            }
        });

    }
    /**
     * On O and later the platform requires a service started with startForegroundService to call
     * startForeground soon after it starts, or the system reports an error.
     */
    private void startService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, new Intent(this, UserStatusService.class));
        } else {
            startService(new Intent(this, UserStatusService.class));
        }
    }
    /**
     * Refills the existing list instead of replacing it, so code holding unlockedEvents sees the
     * new events. Passing unlockedEvents itself leaves it empty, because clear runs before addAll.
     */
    public static void updateApplicationEventList(List<Event> events) {
        unlockedEvents.clear();
        unlockedEvents.addAll(events);
    }
    public static boolean getOnlineStatus() {
        return openedActivities.size() > 0;
    }


    public static void addActivityToStack(String activityName) {
        if(openedActivities != null) {
            openedActivities.add(activityName);
        }
    }

    public static void removeActivityFromStack(String activityName) {

        if(openedActivities != null) {
            openedActivities.remove(activityName);
        }
    }

    /**
     * Any code that posts notifications must use these same channel IDs. Recreating an existing
     * channel on each launch does not reset an importance the user has changed.
     */
    private void createNotificationChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel heartbeat = new NotificationChannel("kingsports", "King Sports", NotificationManager.IMPORTANCE_MIN);
            heartbeat.setDescription("Welcome to King Sports!");
            NotificationChannel eventChannel = new NotificationChannel("messages", "Event Notifications", NotificationManager.IMPORTANCE_HIGH);
            eventChannel.setDescription("King Sports Event Notifications");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(heartbeat);
                notificationManager.createNotificationChannel(eventChannel);
            }
        }
    }
}
