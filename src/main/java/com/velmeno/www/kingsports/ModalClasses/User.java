/*
 * Holds a subscriber's profile as plain fields, each with a getter and a setter; an instance
 * starts empty from the no-argument constructor and is filled through the setters.
 */
package com.velmeno.www.kingsports.ModalClasses;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscriber's profile under the database node "users/&lt;name&gt;".
 */
public class User {

    private String userRegisteredDeviceID;
    private boolean desktopMode;
    /**
     * Starts as an empty list, so a User whose subscriptions were never set still returns a list
     * rather than null.
     */
    private List<String> userSubscriptions = new ArrayList<>();
    private long userTokens;
    private long tokenRefreshedTime;
    private boolean inDemoMode;
    private long demoModeUpdateTime;

    public User() {
    }

    public String getUserRegisteredDeviceID() {
        return userRegisteredDeviceID;
    }

    public void setUserRegisteredDeviceID(String userRegisteredDeviceID) {
        this.userRegisteredDeviceID = userRegisteredDeviceID;
    }

    public boolean isDesktopMode() {
        return desktopMode;
    }

    public void setDesktopMode(boolean desktopMode) {
        this.desktopMode = desktopMode;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this user's
     * subscriptions.
     */
    public List<String> getUserSubscriptions() {
        return userSubscriptions;
    }

    /**
     * Keeps the given reference, which may be null, and replaces the empty default list.
     */
    public void setUserSubscriptions(List<String> userSubscriptions) {
        this.userSubscriptions = userSubscriptions;
    }

    public long getUserTokens() {
        return userTokens;
    }

    public void setUserTokens(long userTokens) {
        this.userTokens = userTokens;
    }

    public long getTokenRefreshedTime() {
        return tokenRefreshedTime;
    }

    public void setTokenRefreshedTime(long tokenRefreshedTime) {
        this.tokenRefreshedTime = tokenRefreshedTime;
    }

    public boolean isInDemoMode() {
        return inDemoMode;
    }

    public void setInDemoMode(boolean inDemoMode) {
        this.inDemoMode = inDemoMode;
    }

    public long getDemoModeUpdateTime() {
        return demoModeUpdateTime;
    }

    public void setDemoModeUpdateTime(long demoModeUpdateTime) {
        this.demoModeUpdateTime = demoModeUpdateTime;
    }
}
