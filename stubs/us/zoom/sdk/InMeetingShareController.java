/* Stand-in for the meeting SDK's screen-share controller: nobody shares in the stand-in's meetings. */
package us.zoom.sdk;

public class InMeetingShareController {

    public boolean isOtherSharing() {
        return false;
    }
}
