/*
 * Carries an app update record (version, type, content, path, md5) between Android components as a
 * Parcelable. CREATOR rebuilds each instance through the Parcel constructor, which must read the
 * fields in the same order that writeToParcel writes them: two ints, then three nullable strings.
 */
package com.telriro.commonlib.base.bean

import android.os.Parcel
import android.os.Parcelable

data class AppUpdateInfo(
    var version: Int,
    var type: Int,
    var content: String?,
    var path: String?,
    var md5: String?
) :
    Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppUpdateInfo> = object : Parcelable.Creator<AppUpdateInfo> {
            override fun createFromParcel(source: Parcel): AppUpdateInfo {
                return AppUpdateInfo(source)
            }

            override fun newArray(size: Int): Array<AppUpdateInfo?> {
                return arrayOfNulls(size)
            }
        }

        const val SAVE_KEY = "updateInfo"
    }

    /**
     * The reads mirror the writeToParcel order. Swapping any two reads would silently put, say,
     * path into content.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(version)
        writeInt(type)
        writeString(content)
        writeString(path)
        writeString(md5)
    }
}
