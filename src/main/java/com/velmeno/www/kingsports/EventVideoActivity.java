/*
 * Shows a live event's Zoom meeting inside a custom full-screen layout and lets the signed-in user
 * switch to another unlocked event from a slide-in list. onCreate checks the Firebase user, builds
 * a display name from the email and a device ID, wires up the views and list animations, then
 * joins the opened event. From then on, onMeetingStatusChanged drives the screen. It dims the
 * video while connecting, adds video units once in the meeting, and on IDLE either rejoins (when
 * changingMeeting is set by changeMeeting) or finishes. A Handler scrolls a watermark of the
 * user's name across the screen every five minutes.
 */
package com.velmeno.www.kingsports;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.velmeno.www.kingsports.ModalClasses.Event;
import com.velmeno.www.kingsports.Utils.Constants;
import com.velmeno.www.kingsports.Utils.OtherEventsAdapter;

import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.InMeetingAudioController;
import us.zoom.sdk.InMeetingChatMessage;
import us.zoom.sdk.InMeetingEventHandler;
import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.InMeetingShareController;
import us.zoom.sdk.InMeetingUserInfo;
import us.zoom.sdk.InMeetingVideoController;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingSettingsHelper;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.MobileRTCVideoUnitRenderInfo;
import us.zoom.sdk.MobileRTCVideoView;
import us.zoom.sdk.MobileRTCVideoViewManager;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Serves as the listener for meeting status, in-meeting events, SDK initialization and list-item
 * clicks; most in-meeting callbacks are empty, so meeting state is handled only in
 * onMeetingStatusChanged.
 */
public class EventVideoActivity extends AppCompatActivity implements Constants, MeetingServiceListener, InMeetingServiceListener,
        ZoomSDKInitializeListener, OtherEventsAdapter.OnListItemClickListener
{
    private MobileRTCVideoView mainEventView;
    private ObjectAnimator unfadeMeeting;
    private ObjectAnimator fadeMeeting;
    private ObjectAnimator otherMeetingsIn;
    private ObjectAnimator otherMeetingsOut;
    private ObjectAnimator scrollAnimator;
    /**
     * Overlay whose alpha animates between 0 and 0.5 to dim the video while loading or while the
     * event list is shown.
     */
    private FrameLayout fadeTint;
    /**
     * Set only by the list's first pre-draw callback, which creates the four list and tint
     * animators; until then taps on the video are ignored because those animators are still null.
     */
    private boolean initializedAnimation = false;
    private OtherEventsAdapter otherEventsAdapter;
    private RecyclerView other_meetings_list;
    private TextView loadingText;
    private TextView eventVideoName;
    private TextView scroller;
    private Button toggleAudioButton;
    /**
     * Measured width of the event list, used as the distance it slides off-screen to the left.
     */
    private float meetingListWidth;
    /**
     * Tracks whether the list is slid in; it starts true but the pre-draw callback sets it false
     * when it hides the list.
     */
    private boolean meetingVisible = true;
    /**
     * Overwritten by getDeviceID when permission is granted, and appended to the display name
     * after "@".
     */
    private String deviceID = "000000000000";
    private List<Event> eventsList;
    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    private String username;
    private Event openedEvent;
    private MeetingService mainMeetingService;
    private InMeetingService inMeetingService;
    private InMeetingAudioController mInMeetingAudioController;
    private InMeetingShareController mInMeetingShareController;
    private InMeetingVideoController mInMeetingVideoController;
    private List<Long> inMeetingUserList;
    private InMeetingUserInfo inMeetingUserInfo;
    private MobileRTCVideoUnitRenderInfo renderInfoShare;
    private MobileRTCVideoUnitRenderInfo renderAttendee;
    private MobileRTCVideoViewManager mobileRTCVideoViewManager;
    private long userID;
    /**
     * Number of video units added by updateMeetingViews since the last reset; changeMeeting sets
     * it back to 0 before rejoining.
     */
    private int countAttendees = 0;
    /**
     * True from changeMeeting until the next join request; on IDLE it decides between rejoining
     * and finishing the activity.
     */
    private boolean changingMeeting = false;
    /**
     * Key under which this screen is added to and removed from the application's activity stack.
     */
    private final String ACTIVITY_NAME = "MULTI_WINDOW_ACTIVITY";
    private Handler changeMeetingHandler;
    /**
     * Interval between watermark scrolls: 300000 ms is five minutes.
     */
    private long fiveMinMills = 300000;
    private Handler scrollHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen plus keep-screen-on, so the video is not covered by the status bar or
        // stopped by the screen sleeping.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        setContentView(R.layout.activity_event_video);

        ///Firebase Auth
        if (firebaseAuth.getCurrentUser() == null) {
            return;
        }

        // getDeviceID may call finish when permission is missing, but onCreate still runs to the
        // end; any exception leaves deviceID as it was.
        try {
            getDeviceID();
            if (deviceID == null) {
                Toast.makeText(EventVideoActivity.this, "Device not configured properly!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
        }

        ////DISPLAY NAME
        username = firebaseAuth.getCurrentUser().getEmail().replace("@appuser.co", "").trim();
        username = username.concat("@").concat(deviceID);

        ////////ASSIGN VIEWS//////////
        other_meetings_list = findViewById(R.id.more_events);
        mainEventView = findViewById(R.id.main_event_view);
        toggleAudioButton = findViewById(R.id.audio_button);
        fadeTint = findViewById(R.id.fade_tint);
        loadingText = findViewById(R.id.loading_text);
        eventVideoName = findViewById(R.id.event_video_name);
        scroller = findViewById(R.id.scroller);
        scroller.setVisibility(View.INVISIBLE);
        // The watermark shows the stripped email only, without the device ID, and stays invisible
        // until the first scroll runs.
        scroller.setText(firebaseAuth.getCurrentUser().getEmail().replace("@appuser.co", "").trim());

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        // Screen width in pixels sets the start and end points of the watermark's path.
        initiateScrolling(width);
        fadeTint.setAlpha(0f);
        mainEventView.setVisibility(View.VISIBLE);


        ////////EVENT OBJECTS//////////
        eventsList = new ArrayList<>();
        // The launching intent must carry a "data" bundle; if it is missing, b is null and
        // getParcelable throws.
        Bundle b = getIntent().getBundleExtra("data");
        openedEvent = b.getParcelable("eventData");
        // Points at the application's shared unlockedEvents list, replacing the empty list; the
        // adapter and onItemClick both index into this same list.
        eventsList = KingSportsApplication.unlockedEvents;

        // Only a live event sets up the list, listeners and meeting; for any other event the
        // screen shows its views without joining.
        if (openedEvent != null && openedEvent.getEventLive()) {
            eventVideoName.setText(openedEvent.getEventName());
            // Title and audio button stay hidden until a tap slides the list in.
            eventVideoName.setVisibility(View.INVISIBLE);
            toggleAudioButton.setVisibility(View.INVISIBLE);
            ////////ZOOM SDK/////////
            ZoomSDK zoomSDK = ZoomSDK.getInstance();

            // With an uninitialized SDK, the list, tap handler and join are all skipped.
            if (!zoomSDK.isInitialized()) {
                Toast.makeText(this, "Services not Available! Please try in some time.", Toast.LENGTH_SHORT).show();
                return;
            }

            other_meetings_list.setLayoutManager(new LinearLayoutManager(this));
            otherEventsAdapter = new OtherEventsAdapter(eventsList, this);
            otherEventsAdapter.setOnListItemClickListener(this);
            other_meetings_list.setAdapter(otherEventsAdapter);

            // Animators can't be built yet because the list has no width until it is laid out.
            initializeOtherMeetingList();

            /////TOGGLE VISIBILITY OF MEETING LIST/////
            mainEventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (initializedAnimation) {
                        if (meetingVisible) {
                            if (!otherMeetingsOut.isRunning()) {
                                otherMeetingsOut.start();
                                unfadeMeeting.start();
                                meetingVisible = false;
                                eventVideoName.setVisibility(View.INVISIBLE);
                                toggleAudioButton.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (!otherMeetingsIn.isRunning()) {
                                otherMeetingsIn.start();
                                fadeMeeting.start();
                                meetingVisible = true;
                                eventVideoName.setVisibility(View.VISIBLE);
                                toggleAudioButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });

            /////INITIALIZE MOBILE RENDERER/////
            renderInfoShare = new MobileRTCVideoUnitRenderInfo(0, 0, 100, 100);
            renderAttendee = new MobileRTCVideoUnitRenderInfo(0, 0, 0, 0);


            ////////ZOOM SDK///////
            mainMeetingService = zoomSDK.getMeetingService();
            inMeetingService = zoomSDK.getInMeetingService();
            mInMeetingShareController = inMeetingService.getInMeetingShareController();
            mInMeetingVideoController = inMeetingService.getInMeetingVideoController();
            mInMeetingAudioController = inMeetingService.getInMeetingAudioController();
            // Set before joining so audio starts muted on entry.
            mInMeetingAudioController.setMuteOnEntry(true);

            // Listeners and the custom UI are set only when both services exist; the inner
            // mainMeetingService check repeats the outer one.
            if (mainMeetingService != null && inMeetingService != null) {
                mainMeetingService.addListener(this);
                inMeetingService.addListener(this);

                MeetingSettingsHelper meetingSettingsHelper = zoomSDK.getMeetingSettingsHelper();
                if (mainMeetingService != null) {
                    // Custom meeting UI makes the SDK draw into mainEventView instead of its own
                    // meeting screen.
                    meetingSettingsHelper.setCustomizedMeetingUIEnabled(true);

                    // Toggles by disconnecting or reconnecting VoIP audio, with the button label
                    // naming the next action.
                    toggleAudioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mInMeetingAudioController.isAudioConnected()) {
                                mInMeetingAudioController.disconnectAudio();
                                toggleAudioButton.setText("Un-Mute");
                                Toast.makeText(EventVideoActivity.this, "Muted", Toast.LENGTH_SHORT).show();
                            } else {
                                mInMeetingAudioController.connectAudioWithVoIP();
                                toggleAudioButton.setText("Mute");
                                Toast.makeText(EventVideoActivity.this, "Un-Muted", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Join requests report back through onMeetingStatusChanged, which this
                    // activity is now registered for.
                    onClickBtnJoinMeeting();
                }
            }
        }
    }

    /**
     * First run comes 10 s after onCreate, then every five minutes. Each run builds a new 10 s
     * animator moving the watermark from -width/3 to width+200; on a 1080-pixel screen that is
     * -360 to 1280, fully crossing the screen.
     */
    private void initiateScrolling(int width) {
        scrollHandler = new Handler();
        scrollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int start = -(width / 3);
                int end = (width + 200);
                scroller.setVisibility(View.VISIBLE);
                scrollAnimator = ObjectAnimator.ofFloat(scroller, "translationX", start, end);
                scrollAnimator.setDuration(10000);
                scrollAnimator.start();

                // Reposting the same runnable makes it repeat until onDestroy clears the handler.
                scrollHandler.postDelayed(this, fiveMinMills);
            }
        }, 10000);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen leaves the meeting and drops the share unit; if IDLE then arrives
        // with changingMeeting false, onMeetingStatusChanged finishes the activity.
        if (mainMeetingService != null) {
            mainMeetingService.leaveCurrentMeeting(true);
        }
        if (mobileRTCVideoViewManager != null) {
            mobileRTCVideoViewManager.removeShareVideoUnit();
        }

        KingSportsApplication.removeActivityFromStack(ACTIVITY_NAME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending watermark runs so the repeating runnable stops with the activity.
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSinkAllowAttendeeChatNotification(int i) {
    }

    @Override
    public void onSinkAttendeeChatPriviledgeChanged(int i) {
    }

    /**
     * Central meeting handler: connecting or reconnecting dims and shows the loading text,
     * in-meeting sets up audio and video then clears loading, and IDLE either rejoins or finishes.
     */
    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int i, int i1) {
        if (meetingStatus == MeetingStatus.MEETING_STATUS_CONNECTING || meetingStatus == MeetingStatus.MEETING_STATUS_RECONNECTING) {
            loadingMeeting();
        }
        if (meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING) {

            KingSportsApplication.addActivityToStack(ACTIVITY_NAME);

            // Units can only be added once the meeting is running; without a view manager the
            // screen stays dimmed.
            mobileRTCVideoViewManager = mainEventView.getVideoViewManager();
            if (mobileRTCVideoViewManager == null) {
                return;
            }

            // Audio is reconnected on each entry into the meeting, and the label is then set from
            // the actual connection state.
            mInMeetingAudioController.connectAudioWithVoIP();
            if (mInMeetingAudioController.isAudioConnected()) {
                toggleAudioButton.setText("Mute");
            } else {
                toggleAudioButton.setText("Un-Mute");
            }

            // If someone else is sharing, their share fills the view; otherwise per-user units are
            // added through updateMeetingViews.
            if (mInMeetingShareController != null && mInMeetingShareController.isOtherSharing()) {

                long selectedShareUserID = inMeetingService.activeShareUserID();
                mobileRTCVideoViewManager.addShareVideoUnit(selectedShareUserID, renderInfoShare);

            } else {
                // Set before updateMeetingViews, so the host unit, which reuses renderInfoShare,
                // gets this aspect mode.
                renderInfoShare.aspect_mode = 1;
                updateMeetingViews();
            }
            loadingFinished();
        } else if (meetingStatus == MeetingStatus.MEETING_STATUS_IDLE) {
            // IDLE follows leaveCurrentMeeting; when switching, openedEvent already holds the new
            // event, so this joins it instead of closing.
            if (changingMeeting) {
                onClickBtnJoinMeeting();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-added on each start, balancing the removal in onStop.
        KingSportsApplication.addActivityToStack(ACTIVITY_NAME);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mInMeetingShareController != null && mInMeetingShareController.isOtherSharing() && inMeetingService != null) {
            long activeShareUserID = inMeetingService.activeShareUserID();
        }
    }

    /**
     * Adds one video unit per user in the current list, the host at full size and others at zero
     * size, counting each unit. The limit of 3 is checked once before the loop, so a pass starting
     * below 3 adds every listed user; e.g. from 0 with 5 users the count ends at 5.
     */
    private void updateMeetingViews() {

        inMeetingUserList = inMeetingService.getInMeetingUserList();

        if (countAttendees < 3) {
            for (long indexer : inMeetingUserList) {
                userID = indexer;
                inMeetingService.getUserInfoById(indexer);

                if (inMeetingService.isHostUser(indexer)) {
                    /////ADD HOST USER VIDEO////////
                    mobileRTCVideoViewManager.addAttendeeVideoUnit(indexer, renderInfoShare);
                    countAttendees++;
                } else {
                    /////ADD ATTENDEE USER VIDEO////////
                    mobileRTCVideoViewManager.addAttendeeVideoUnit(indexer, renderAttendee);
                    countAttendees++;
                }
            }
        }
    }

    /**
     * Dims the screen, clears the count and existing units, marks the switch, swaps in the new
     * event and leaves the current meeting. The rejoin itself happens when IDLE reaches
     * onMeetingStatusChanged.
     */
    public void changeMeeting(Event selectedEvent) {
        loadingMeeting();
        countAttendees = 0;
        if (mobileRTCVideoViewManager != null) {
            mobileRTCVideoViewManager.removeAllVideoUnits();
        }
        changingMeeting = true;

        openedEvent = selectedEvent;
        if (mainMeetingService != null) {
            mainMeetingService.leaveCurrentMeeting(true);
        }

        changeMeetingHandler = new Handler();
        // After 5 s the tint is cleared whether or not the new meeting has connected yet.
        changeMeetingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingFinished();

                changeMeetingHandler.removeCallbacks(this);
            }
        }, 5000);
    }

    /**
     * Joins the meeting for openedEvent. It rechecks the SDK because it is also called from the
     * IDLE branch of onMeetingStatusChanged, not only from onCreate.
     */
    public void onClickBtnJoinMeeting() {

        // The event ID, converted to text, serves directly as the meeting number.
        String meetingNumber = String.valueOf(openedEvent.getEventID());
        eventVideoName.setText(openedEvent.getEventName());
        if (meetingNumber.length() == 0) {
            Toast.makeText(this, "There is currently problem with this event!", Toast.LENGTH_LONG).show();
            return;
        }

        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized()) {
            Toast.makeText(this, "Services not Available! Please try in some time.", Toast.LENGTH_SHORT).show();
            return;
        }

        ////JOIN OPTIONS PARAMS
        JoinMeetingOptions joinMeetingOptions = new JoinMeetingOptions();
        joinMeetingOptions.no_invite = true;
        joinMeetingOptions.no_titlebar = true;
        joinMeetingOptions.no_share = true;
        joinMeetingOptions.invite_options = 3;
        joinMeetingOptions.no_audio = false;
        joinMeetingOptions.no_video = true;
        joinMeetingOptions.meeting_views_options = 4;

        //////JOIN PARAMS//////
        JoinMeetingParams params = new JoinMeetingParams();

        // A password is sent only if the trimmed event password is non-blank and not "0"; e.g. "
        // 1234 " is sent as "1234". getEventPassword must not return null, since equals is called
        // on it.
        String password = "";

        if (!openedEvent.getEventPassword().equals("")) {

            password = openedEvent.getEventPassword().trim();
        }


        if (!password.equals("") && !password.equals("0")) {

            params.password = password;
        }
        params.displayName = username;
        params.meetingNo = meetingNumber;

        mainMeetingService.joinMeetingWithParams(this, params, joinMeetingOptions);
        // Cleared right after the request, so any later IDLE finishes the activity instead of
        // rejoining.
        changingMeeting = false;
    }

    /**
     * The in-meeting callbacks from here down to onSilentModeChanged do nothing; join failures and
     * user changes produce no feedback on this screen.
     */
    @Override
    public void onMeetingUserJoin(List<Long> list) {
    }

    @Override
    public void onMeetingUserLeave(List<Long> list) {
    }

    @Override
    public void onMeetingUserUpdated(long l) {
    }

    @Override
    public void onMeetingHostChanged(long l) {
    }

    @Override
    public void onMeetingCoHostChanged(long l) {
    }

    @Override
    public void onActiveVideoUserChanged(long l) {
    }

    @Override
    public void onActiveSpeakerVideoUserChanged(long l) {
    }

    @Override
    public void onHostAskUnMute(long l) {
    }

    @Override
    public void onHostAskStartVideo(long l) {
    }

    @Override
    public void onUserAudioStatusChanged(long l) {
    }

    @Override
    public void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError mobileRTCMicrophoneError) {
    }

    @Override
    public void onUserVideoStatusChanged(long l) {
    }

    @Override
    public void onLowOrRaiseHandStatusChanged(long l, boolean b) {
    }

    @Override
    public void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage) {
    }

    @Override
    public void onUserNetworkQualityChanged(long l) {
    }

    @Override
    public void onMyAudioSourceTypeChanged(int i) {
    }

    @Override
    public void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler) {
    }

    @Override
    public void onMeetingNeedPasswordOrDisplayName(boolean b, boolean b1, InMeetingEventHandler inMeetingEventHandler) {
    }

    @Override
    public void onMeetingNeedColseOtherMeeting(InMeetingEventHandler inMeetingEventHandler) {
    }

    @Override
    public void onWebinarNeedRegister() {
    }

    @Override
    public void onMeetingActiveVideo(long l) {
    }

    @Override
    public void onSpotlightVideoChanged(boolean b) {
    }

    @Override
    public void onMeetingSecureKeyNotification(byte[] bytes) {
    }

    @Override
    public void onFreeMeetingReminder(boolean b, boolean b1, boolean b2) {
    }

    @Override
    public void onMeetingFail(int i, int i1) {
    }

    @Override
    public void onMeetingLeaveComplete(long l) {
    }

    @Override
    public void onZoomAuthIdentityExpired() {
    }

    @Override
    public void onZoomSDKInitializeResult(int i, int i1) {
    }

    @Override
    public void onSilentModeChanged(boolean b) {

    }

    /**
     * The index comes from the adapter built on eventsList; picking the event already shown only
     * shows a toast, and any other event asks for confirmation first.
     */
    @Override
    public void onItemClick(int clickedItemIndex) {
        Event selectedEvent = eventsList.get(clickedItemIndex);
        if (selectedEvent.getUniqueIdentifier() != openedEvent.getUniqueIdentifier()) {
            askEventChangeConfirmation(selectedEvent);
        } else {
            Toast.makeText(EventVideoActivity.this, "Event Already Running!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Waits for the list's first pre-draw so its width is known, then builds 1 s slide and fade
     * animators, parks the list off-screen and marks it hidden and ready. For a 400-pixel list,
     * out moves to -400 and in returns to 0.
     */
    private void initializeOtherMeetingList() {
        ViewTreeObserver vto = other_meetings_list.getViewTreeObserver();

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                meetingListWidth = other_meetings_list.getWidth();

                // Single-value ofFloat animates from the current translation to the given target,
                // so one animator serves each direction.
                otherMeetingsIn = ObjectAnimator.ofFloat(other_meetings_list, "translationX", 0f);
                otherMeetingsOut = ObjectAnimator.ofFloat(other_meetings_list, "translationX", -meetingListWidth);
                unfadeMeeting = ObjectAnimator.ofFloat(fadeTint, "alpha", 0.5f, 0f);
                fadeMeeting = ObjectAnimator.ofFloat(fadeTint, "alpha", 0f, .5f);

                unfadeMeeting.setDuration(1000);
                fadeMeeting.setDuration(1000);
                otherMeetingsIn.setDuration(1000);
                otherMeetingsOut.setDuration(1000);

                other_meetings_list.setTranslationX(-meetingListWidth);
                meetingVisible = false;
                initializedAnimation = true;

                // The observer is fetched again because the one captured at registration may no
                // longer be alive, and the listener is removed so setup runs only once.
                ViewTreeObserver obs = other_meetings_list.getViewTreeObserver();
                obs.removeOnPreDrawListener(this);

                return true;
            }
        });
    }

    /**
     * With READ_PHONE_STATE, reads the IMEI on API 26 to 28 and getDeviceId otherwise, then falls
     * back to ANDROID_ID and then the Wi-Fi MAC address. Without the permission it shows a toast
     * and calls finish.
     */
    private void getDeviceID() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager mTelephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                deviceID = mTelephony.getImei();
            } else {
                deviceID = mTelephony.getDeviceId();
            }
            if (deviceID == null) {
                deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (deviceID == null) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                deviceID = wifiInfo.getMacAddress();
            }
        } else {
            Toast.makeText(this, "Please provide required Permissions by Restarting Application", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * True only when an active network exists and reports both available and connected.
     */
    private boolean checkNetConnection() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Dims the video and shows the loading text unless a dim is already running; fadeMeeting must
     * already exist, so this relies on the list's pre-draw setup having run.
     */
    private void loadingMeeting() {
        if (!fadeMeeting.isRunning()) {
            fadeMeeting.start();
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counterpart to loadingMeeting: clears the tint and hides the loading text unless a clear is
     * already running.
     */
    private void loadingFinished() {
        if (!unfadeMeeting.isRunning()) {
            unfadeMeeting.start();
            loadingText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * "Switch" starts changeMeeting with the chosen event; "No" only closes the dialog.
     */
    private void askEventChangeConfirmation(Event selectedEvent) {
        AlertDialog.Builder eventChangeAlert = new AlertDialog.Builder(EventVideoActivity.this)
                .setTitle("Confirmation")
                .setMessage("Do you really wish to switch Event?")

                .setPositiveButton("Switch", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        changeMeeting(selectedEvent);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                    }
                });

        eventChangeAlert.create().show();
    }

    /**
     * Compares the trimmed input with the event's client password. A match closes the dialog and
     * switches, while a mismatch or no network shows a toast and closes the dialog. The isShowing
     * check ignores clicks that arrive after dismissal.
     */
    private void askForEventPassword(final Event selectedEvent) {
        View view = LayoutInflater.from(EventVideoActivity.this).inflate(R.layout.meeting_password_alert_view, null);
        final EditText password = view.findViewById(R.id.meeting_password);
        final Button submitPassword = view.findViewById(R.id.submit_event_password);

        final AlertDialog alertDialog = new AlertDialog.Builder(EventVideoActivity.this).setView(view).create();

        submitPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    if (checkNetConnection()) {
                        String passwordText = password.getText().toString().trim();
                        if (passwordText.equals(selectedEvent.getClientPassword())) {
                            alertDialog.dismiss();
                            changeMeeting(selectedEvent);
                        } else {
                            Toast.makeText(EventVideoActivity.this, "Wrong Event Password!", Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(EventVideoActivity.this, "Not Connected to Internet!", Toast.LENGTH_SHORT).show();
                        alertDialog.dismiss();
                    }
                }
            }
        });

        alertDialog.show();
    }
}
