/*
 * Holds one guide step's text and drawable id, and is Parcelable so it can travel in fragment
 * arguments.
 */
package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetGuide implements Parcelable{
    public String description;
    public int iconResId;

    public WidgetGuide(String description, int iconResId) {
        this.description = description;
        this.iconResId = iconResId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back in this same order; changing one order without the
        // other would misread the stream.
        dest.writeString(this.description);
        dest.writeInt(this.iconResId);
    }

    protected WidgetGuide(Parcel in) {
        this.description = in.readString();
        this.iconResId = in.readInt();
    }

    /**
     * Rebuilds instances from a parcel, as when getParcelable reads the fragment argument.
     */
    public static final Parcelable.Creator<WidgetGuide> CREATOR = new Parcelable.Creator<WidgetGuide>() {
        @Override
        public WidgetGuide createFromParcel(Parcel source) {
            return new WidgetGuide(source);
        }

        @Override
        public WidgetGuide[] newArray(int size) {
            return new WidgetGuide[size];
        }
    };
}
