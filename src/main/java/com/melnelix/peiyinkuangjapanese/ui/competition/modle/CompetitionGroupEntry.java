/*
 * Parcelable pair of a group name and group id, fixed at construction because there are no
 * setters. writeToParcel writes the name then the id, the protected Parcel constructor reads them
 * in that same order, and CREATOR rebuilds entries through it so they can be passed between
 * components.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class CompetitionGroupEntry implements Parcelable {
    private String groupName;
    private String groupId;


    public CompetitionGroupEntry(String groupName,String groupId) {
        this.groupName = groupName;
        this.groupId=groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public static final Creator<CompetitionGroupEntry> CREATOR = new Creator<CompetitionGroupEntry>() {
        @Override
        public CompetitionGroupEntry createFromParcel(Parcel in) {
            return new CompetitionGroupEntry(in);
        }

        @Override
        public CompetitionGroupEntry[] newArray(int size) {
            return new CompetitionGroupEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay name then id to match the reads in the Parcel constructor;
     * swapping either side would swap the two fields on the receiving end.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeString(groupId);
    }

    protected CompetitionGroupEntry(Parcel in) {
        groupName = in.readString();
        groupId = in.readString();
    }
}
