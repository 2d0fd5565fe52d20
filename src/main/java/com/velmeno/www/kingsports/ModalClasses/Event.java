/*
 * Holds one event's fields and carries them between screens as a Parcelable. writeToParcel writes
 * the seven fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. Each boolean travels as one byte. The no-argument constructor and
 * the setters let an instance be built empty and filled field by field.
 */
package com.velmeno.www.kingsports.ModalClasses;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event under the database node "events"; its id is the number of its meeting.
 */
public class Event implements Parcelable {

    private long eventID;
    private String eventName;
    private boolean eventLive;
    private boolean eventOpenToAll;
    private String eventPassword = "";
    private String clientPassword = "";
    private long uniqueIdentifier;

    public Event() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one method
     * but not the other shifts every later read and corrupts the result.
     */
    protected Event(Parcel in) {
        eventID = in.readLong();
        eventName = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written below.
        eventLive = in.readByte() != 0;
        eventOpenToAll = in.readByte() != 0;
        eventPassword = in.readString();
        clientPassword = in.readString();
        uniqueIdentifier = in.readLong();
    }

    /**
     * Bundle.getParcelable and similar calls use this to rebuild an Event from a Parcel; newArray
     * only sizes an array of nulls.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells the system the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(eventID);
        dest.writeString(eventName);
        dest.writeByte((byte) (eventLive ? 1 : 0));
        dest.writeByte((byte) (eventOpenToAll ? 1 : 0));
        dest.writeString(eventPassword);
        dest.writeString(clientPassword);
        dest.writeLong(uniqueIdentifier);
    }

    public long getEventID() {
        return eventID;
    }

    public void setEventID(long eventID) {
        this.eventID = eventID;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public boolean getEventLive() {
        return eventLive;
    }

    public void setEventLive(boolean eventLive) {
        this.eventLive = eventLive;
    }

    public boolean getEventOpenToAll() {
        return eventOpenToAll;
    }

    public void setEventOpenToAll(boolean eventOpenToAll) {
        this.eventOpenToAll = eventOpenToAll;
    }

    public String getEventPassword() {
        return eventPassword;
    }

    public void setEventPassword(String eventPassword) {
        this.eventPassword = eventPassword;
    }

    public String getClientPassword() {
        return clientPassword;
    }

    public void setClientPassword(String clientPassword) {
        this.clientPassword = clientPassword;
    }

    public long getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(long uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }
}
