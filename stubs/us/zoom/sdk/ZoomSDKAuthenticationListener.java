/* Stand-in for the meeting SDK's sign-in listener; the stand-in never signs in, so never calls it. */
package us.zoom.sdk;

public interface ZoomSDKAuthenticationListener {

    void onZoomSDKLoginResult(long result);

    void onZoomSDKLogoutResult(long result);

    void onZoomIdentityExpired();
}
