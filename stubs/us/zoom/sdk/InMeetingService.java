/*
 * Stand-in for the meeting SDK's service inside a meeting. A meeting of this stand-in holds two
 * users: its host, who streams the event, and this viewer.
 */
package us.zoom.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InMeetingService {

    static final long HOST_USER_ID = 1;
    static final long VIEWER_USER_ID = 2;

    private final List<InMeetingServiceListener> listeners = new ArrayList<>();
    private final InMeetingShareController shareController = new InMeetingShareController();
    private final InMeetingVideoController videoController = new InMeetingVideoController();
    private final InMeetingAudioController audioController = new InMeetingAudioController();
    private JoinMeetingParams meeting;

    void setMeeting(JoinMeetingParams meeting) {
        this.meeting = meeting;
        if (meeting == null) {
            audioController.disconnectAudio();
        }
    }

    /**
     * Listeners are kept but never called here, unlike the meeting SDK, which reports meeting
     * events to them.
     */
    public void addListener(InMeetingServiceListener listener) {
        listeners.add(listener);
    }

    public InMeetingShareController getInMeetingShareController() {
        return shareController;
    }

    public InMeetingVideoController getInMeetingVideoController() {
        return videoController;
    }

    public InMeetingAudioController getInMeetingAudioController() {
        return audioController;
    }

    /** Nobody shares a screen in the stand-in's meetings. */
    public long activeShareUserID() {
        return 0;
    }

    public List<Long> getInMeetingUserList() {
        // A fixed two-user list while in a meeting; the meeting SDK lists the meeting's actual
        // users.
        return meeting == null ? new ArrayList<>() : Arrays.asList(HOST_USER_ID, VIEWER_USER_ID);
    }

    public InMeetingUserInfo getUserInfoById(long userId) {
        return getInMeetingUserList().contains(userId) ? new InMeetingUserInfo() : null;
    }

    public boolean isHostUser(long userId) {
        return meeting != null && userId == HOST_USER_ID;
    }
}
