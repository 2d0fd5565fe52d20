/* Stand-in for the meeting SDK's result codes. */
package us.zoom.sdk;

public class ZoomError {

    public static final int ZOOM_ERROR_SUCCESS = 0;
}
