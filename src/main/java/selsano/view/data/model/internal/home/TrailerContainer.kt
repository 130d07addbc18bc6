/*
 * Holds a trailer group for the home screen and lets it pass between Android components as a
 * Parcelable. create builds it from a HomeTrailerContainerResponse plus an already converted
 * trailer list, resolving the logo to an image address through Def. writeToParcel and
 * Creator.createFromParcel must keep the same field order: id, title, image, trailer count, each
 * trailer, url, selfPath.
 */
package selsano.view.data.model.internal.home

import android.os.Parcel
import android.os.Parcelable
import selsano.view.data.model.response.home.trailers.HomeTrailerContainerResponse
import selsano.view.data.remote.Def

data class TrailerContainer(
    val id: String,
    val title: String,
    val image: String?,
    val trailers: List<TrailerItem>,
    val url: String,
    val selfPath: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrailerContainer> = Creator()

        fun create(
            homeTrailerContainerResponse: HomeTrailerContainerResponse,
            trailers: ArrayList<TrailerItem>
        ): TrailerContainer = TrailerContainer(
            id = homeTrailerContainerResponse.id,
            title = homeTrailerContainerResponse.title,
            image = Def.getImageUrl(homeTrailerContainerResponse.logo?.id),
            trailers = trailers,
            url = homeTrailerContainerResponse.url,
            selfPath = homeTrailerContainerResponse.selfPath
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(image)
        // The count goes before the trailers so the reader knows how many TrailerItem records to
        // read back.
        parcel.writeInt(trailers.size)
        trailers.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(url)
        parcel.writeString(selfPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<TrailerContainer> {
        override fun createFromParcel(parcel: Parcel): TrailerContainer {
            // Only image can be written as null; the other strings are non-null properties, so !!
            // throws only on a parcel that breaks the written order.
            val id = parcel.readString()!!
            val title = parcel.readString()!!
            val image = parcel.readString()
            val size = parcel.readInt()
            val trailers = ArrayList<TrailerItem>(size).apply {
                repeat(size) { add(TrailerItem.CREATOR.createFromParcel(parcel)) }
            }
            val url = parcel.readString()!!
            val selfPath = parcel.readString()!!
            return TrailerContainer(id, title, image, trailers, url, selfPath)
        }

        override fun newArray(size: Int): Array<TrailerContainer?> {
            return arrayOfNulls(size)
        }
    }
}
