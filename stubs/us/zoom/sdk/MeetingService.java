/*
 * Stand-in for the meeting SDK's meeting service: joining goes through CONNECTING to INMEETING and
 * leaving to IDLE (leaving drops what joining had still to tell), each state told to the listeners later on the main thread. It keeps the params
 * of the meeting it is in.
 */
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {

    /** How long each step of joining or leaving takes, as a meeting server's answer would. */
    private static final long STEP_MILLIS = 500;

    private final Handler mainHandler;
    private final InMeetingService inMeetingService;
    private final List<MeetingServiceListener> listeners = new ArrayList<>();
    private JoinMeetingParams currentMeeting;

    MeetingService(Handler mainHandler, InMeetingService inMeetingService) {
        this.mainHandler = mainHandler;
        this.inMeetingService = inMeetingService;
    }

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        currentMeeting = params;
        tell(MeetingStatus.MEETING_STATUS_CONNECTING, STEP_MILLIS);
        tell(MeetingStatus.MEETING_STATUS_INMEETING, 2 * STEP_MILLIS);
        return ZoomError.ZOOM_ERROR_SUCCESS;
    }

    public void leaveCurrentMeeting(boolean endMeeting) {
        if (currentMeeting != null) {
            currentMeeting = null;
            mainHandler.removeCallbacksAndMessages(this);
            tell(MeetingStatus.MEETING_STATUS_IDLE, STEP_MILLIS);
        }
    }

    /** The params of the meeting joined, or null when in none. */
    public JoinMeetingParams getCurrentMeetingParams() {
        return currentMeeting;
    }

    private void tell(MeetingStatus status, long delayMillis) {
        mainHandler.postAtTime(() -> {
            inMeetingService.setMeeting(status == MeetingStatus.MEETING_STATUS_INMEETING ? currentMeeting : null);
            for (MeetingServiceListener listener : new ArrayList<>(listeners)) {
                listener.onMeetingStatusChanged(status, 0, 0);
            }
        }, this, SystemClock.uptimeMillis() + delayMillis);
    }
}
