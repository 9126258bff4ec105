package com.ellebex.ellebex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member's photo: its id (for deleting) and its address. Parcelable, since the photo list goes
 * to the full-screen viewer as an intent extra.
 */
public class Photo implements Parcelable {

    private String id;
    private String user_photo;

    protected Photo(Parcel in) {
        id = in.readString();
        user_photo = in.readString();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getUser_photo() {
        return user_photo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(user_photo);
    }
}
