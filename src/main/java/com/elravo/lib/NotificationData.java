/*
 * Holds the fields of one scheduled notification and flattens them into a Parcel. The typed
 * constructor stores the target class as its name and the repeat flag as 1 or 0. The Parcel
 * constructor and CREATOR rebuild an instance from what writeToParcel wrote.
 */
package com.elravo.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationData implements Parcelable {
    public int badgeNumber;
    public int delay;
    public String message;
    public String caption;
    public int iconId;
    public String app;
    public int isRepeated;
        

    public NotificationData(int badgeNumber, int delay, String _message, String _caption, int _iconId, Class<?> _app, boolean _isRepeated)
    {
        setNotify(badgeNumber, delay, _message,_caption, _iconId, _app, _isRepeated);
    }

    /**
     * Reads the seven fields in exactly the order writeToParcel writes them; changing either order
     * on its own mixes up the fields.
     */
    public NotificationData(Parcel in) {
        badgeNumber = in.readInt();
        delay = in.readInt();
        message = in.readString();
        caption = in.readString();
        iconId = in.readInt();
        app = in.readString();
        isRepeated = in.readInt();
    }
    
    /**
     * _app must be non-null, since getName() is called on it; for Game.class the stored string is
     * the fully qualified class name.
     */
    private void setNotify(int badgeNumber, int delay, String _message, String _caption, int _iconId, Class<?> _app, boolean _isRepeated)
    {
        this.badgeNumber = badgeNumber;
        this.delay = delay;
        message = _message;
        caption = _caption;
        iconId = _iconId;
        app = _app.getName();
        isRepeated = _isRepeated ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(badgeNumber);
        dest.writeInt(delay);
        dest.writeString(message);
        dest.writeString(caption);
        dest.writeInt(iconId);
        dest.writeString(app);
        dest.writeInt(isRepeated);
    }

    public static final Parcelable.Creator<NotificationData> CREATOR = new Parcelable.Creator<NotificationData>() {
        public NotificationData createFromParcel(Parcel in) {
        return new NotificationData(in);
        }

        public NotificationData[] newArray(int size) {
        return new NotificationData[size];
        }
    };
    
    @Override
    public String toString()
    {
        // Only the badge number is printed, so two notifications with the same badge print alike.
        return String.valueOf(badgeNumber);
    }
}
