/*
 * Holds raw selection start and end offsets and clamps each on read to the bounds of a TextView or
 * CharSequence, giving 0 when that is null.
 */
package com.melnelix.peiyinkuangjapanese.base.model;

import android.widget.TextView;

public class SelectionInfo {
    private int mStart;
    private int mEnd;

    public String mSelectionContent;

    /**
     * Clamps into 0..length: with length 5, mEnd 8 reads as 5 and -2 as 0; start and end are
     * clamped separately, so start may still exceed end.
     */
    public int getEnd(TextView tv) {
        if (tv == null) return 0;
        if (mEnd > tv.length())
            return tv.length();
        else
            return Math.max(mEnd, 0);
    }

    public int getStart(TextView tv) {
        if (tv == null) return 0;
        if (mStart > tv.length())
            return tv.length();
        else
            return Math.max(mStart, 0);
    }

    public void setEnd(int mEnd) {
        this.mEnd = mEnd;
    }

    public void setStart(int mStart) {
        this.mStart = mStart;
    }

    public int getEnd(CharSequence charSequence) {
        if (charSequence == null) return 0;
        if (mEnd > charSequence.length())
            return charSequence.length();
        else
            return Math.max(mEnd, 0);
    }

    public int getStart(CharSequence charSequence) {
        if (charSequence == null) return 0;
        if (mStart > charSequence.length())
            return charSequence.length();
        else
            return Math.max(mStart, 0);
    }
}
