/*
 * Holds one trailer built from a HomeTrailerItemResponse and passes it between Android components
 * as a Parcelable. create chooses the video and thumbnail URLs through Def. writeToParcel and
 * CREATOR.createFromParcel must use the same field order, and isWatched is the only mutable field.
 */
package selsano.view.data.model.internal.home

import android.os.Parcel
import android.os.Parcelable
import selsano.view.data.model.response.home.trailers.HomeTrailerItemResponse
import selsano.view.data.remote.Def

data class TrailerItem (
    val id: String,
    val url: String,
    val title: String,
    val thumbnailUrl: String?,
    val videoUrl: String?,
    val containerId: String,
    var isWatched: Boolean,
): Parcelable {

    companion object {
        /**
         * If mediaFiles is null or no URL ends with .m3u8, videoUrl stays null.
         */
        fun create(trailerItemResponse: HomeTrailerItemResponse, containerId: String, isWatched: Boolean): TrailerItem {
            // The last HLS (.m3u8) media file wins
            var videoUrl: String? = null
            trailerItemResponse.mediaFiles?.forEach {
                if (it.url.endsWith(".m3u8")) {
                    videoUrl = Def.getMediaUrl(it.url)
                }
            }

            // The thumbnail comes from the first entry of files. When files is null or empty,
            // getOrNull passes a null id to Def.getImageUrl.
            return TrailerItem(
                id = trailerItemResponse.id,
                url = trailerItemResponse.url,
                title = trailerItemResponse.title,
                thumbnailUrl = Def.getImageUrl(trailerItemResponse.files?.getOrNull(0)?.id),
                videoUrl = videoUrl,
                containerId = containerId,
                isWatched = isWatched
            )
        }
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrailerItem> {
            // Fields are read in the order writeToParcel writes them. id, url, title and
            // containerId use !!, so a null there throws NullPointerException. isWatched comes
            // back from an int, where any nonzero value is true.
            override fun createFromParcel(parcel: Parcel): TrailerItem {
                return TrailerItem(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<TrailerItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Keep this order in step with createFromParcel, because a reordered field shifts every later
     * read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(url)
        parcel.writeString(title)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(videoUrl)
        parcel.writeString(containerId)
        parcel.writeInt(if (isWatched) 1 else 0)
    }
}
