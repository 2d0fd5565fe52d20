/* Stand-in for the meeting SDK's join options; the stand-in has no meeting UI for them to shape. */
package us.zoom.sdk;

public class JoinMeetingOptions {

    public boolean no_invite;
    public boolean no_titlebar;
    public boolean no_share;
    public int invite_options;
    public boolean no_audio;
    public boolean no_video;
    public int meeting_views_options;
}
