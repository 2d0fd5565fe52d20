/* Stand-in for the meeting SDK's audio controller: it keeps whether meeting audio is connected. */
package us.zoom.sdk;

public class InMeetingAudioController {

    public enum MobileRTCMicrophoneError {
        MICROPHONE_ERROR_NONE
    }

    private boolean muteOnEntry;
    private boolean audioConnected;

    public void setMuteOnEntry(boolean muteOnEntry) {
        this.muteOnEntry = muteOnEntry;
    }

    public boolean isAudioConnected() {
        return audioConnected;
    }

    public void connectAudioWithVoIP() {
        audioConnected = true;
    }

    public void disconnectAudio() {
        audioConnected = false;
    }
}
