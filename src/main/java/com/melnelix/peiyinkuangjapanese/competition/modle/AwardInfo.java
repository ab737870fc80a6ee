/*
 * Parcelable holder for one award entry: title, name, rank, count, image address and date.
 * writeToParcel and the protected Parcel constructor must handle the fields in the same order, and
 * CREATOR rebuilds instances through that constructor. An instance made with the no-arg
 * constructor starts with empty title and name, rank 1, count 0 and null image and date.
 */
package com.melnelix.peiyinkuangjapanese.competition.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class AwardInfo implements Parcelable {
    private String title = "";
    private String name = "";
    /**
     * Starts at 1, not 0, for instances made with the no-arg constructor.
     */
    private int rank = 1;
    /**
     * Has no getter or setter, so its value is set only from a parcel and is only written back out
     * through writeToParcel.
     */
    private int count;
    private String imageUrl;
    private String date;

    public AwardInfo() {}

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDate() {
        return date;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public static final Creator<AwardInfo> CREATOR = new Creator<AwardInfo>() {
        @Override
        public AwardInfo createFromParcel(Parcel in) {
            return new AwardInfo(in);
        }

        @Override
        public AwardInfo[] newArray(int size) {
            return new AwardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order title, name, rank, count, imageUrl, date must match the reads in the Parcel
     * constructor; a mismatch would hand values to the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(name);
        dest.writeInt(rank);
        dest.writeInt(count);
        dest.writeString(imageUrl);
        dest.writeString(date);
    }

    protected AwardInfo(Parcel in) {
        title = in.readString();
        name = in.readString();
        rank = in.readInt();
        count = in.readInt();
        imageUrl = in.readString();
        date = in.readString();
    }
}
