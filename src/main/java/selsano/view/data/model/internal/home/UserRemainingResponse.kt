/*
 * Holds one fully nullable record of a content item, its container, durations, watch ratio and
 * image, and passes it as a Parcelable. Strings are written directly. Each of the three numeric
 * fields is preceded by an int presence flag, so nulls survive the round trip. Reads in CREATOR
 * must mirror writeToParcel exactly.
 */
package selsano.view.data.model.internal.home

import android.os.Parcel
import android.os.Parcelable

data class UserRemainingResponse(
    val contentId: String?,
    val title: String?,
    val orgTitle: String?,
    val containerTitle: String?,
    val url: String?,
    val duration: Int?,
    val watchRatio: Double?,
    val contentDuration: Int?,
    val formattedDuration: String?,
    val mediaFile: String?,
    val containerId: String?,
    val containerUrl: String?,
    val containerSelfPath: String?,
    val image: String?
): Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserRemainingResponse> {
            // For duration, watchRatio and contentDuration, the flag is read first. A nonzero flag
            // means a value follows. A zero flag yields null and consumes nothing more.
            override fun createFromParcel(parcel: Parcel): UserRemainingResponse {
                return UserRemainingResponse(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<UserRemainingResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentId)
        parcel.writeString(title)
        parcel.writeString(orgTitle)
        parcel.writeString(containerTitle)
        parcel.writeString(url)
        // A present value writes 1 and then the value, while null writes only 0. For example,
        // duration null and watchRatio 0.5 write 0, 1, 0.5 in that order.
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeInt(duration)
        } else {
            parcel.writeInt(0)
        }

        // watchRatio is written as a double, so the reader must use readDouble here.
        if (watchRatio != null) {
            parcel.writeInt(1)
            parcel.writeDouble(watchRatio)
        } else {
            parcel.writeInt(0)
        }

        if (contentDuration != null) {
            parcel.writeInt(1)
            parcel.writeInt(contentDuration)
        } else {
            parcel.writeInt(0)
        }

        // The remaining six strings follow the numeric block. writeString records null, and
        // readString gives it back.
        parcel.writeString(formattedDuration)
        parcel.writeString(mediaFile)
        parcel.writeString(containerId)
        parcel.writeString(containerUrl)
        parcel.writeString(containerSelfPath)
        parcel.writeString(image)
    }
}
