/* Stand-in for the meeting SDK's video units of one video view: it keeps those added, by user id. */
package us.zoom.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobileRTCVideoViewManager {

    private final Map<Long, MobileRTCVideoUnitRenderInfo> attendeeUnits = new LinkedHashMap<>();
    private final Map<Long, MobileRTCVideoUnitRenderInfo> shareUnits = new LinkedHashMap<>();

    public boolean addAttendeeVideoUnit(long userId, MobileRTCVideoUnitRenderInfo renderInfo) {
        attendeeUnits.put(userId, renderInfo);
        return true;
    }

    public boolean addShareVideoUnit(long userId, MobileRTCVideoUnitRenderInfo renderInfo) {
        shareUnits.put(userId, renderInfo);
        return true;
    }

    public void removeShareVideoUnit() {
        shareUnits.clear();
    }

    public void removeAllVideoUnits() {
        attendeeUnits.clear();
        shareUnits.clear();
    }

    /** The attendee video units shown, by user id. */
    public Map<Long, MobileRTCVideoUnitRenderInfo> getAttendeeVideoUnits() {
        return attendeeUnits;
    }
}
