/*
 * Holds one photo gallery's text fields, view count and image URLs as a Parcelable. The two create
 * overloads map two generated query result types onto it, each collecting the non-null file URLs
 * into a new list. writeToParcel and CREATOR must keep the same positional order: four strings,
 * the hit count, then the URL list.
 */
package selsano.view.data.model.internal.photogallery

import android.os.Parcel
import android.os.Parcelable
import unnamed.GetPhotoGalleryQuery
import unnamed.SeriesDetailQuery

data class PhotoGallery(
    val title: String?,
    val description: String?,
    val url: String?,
    val startDate: String?,
    val hit: Int,
    var images: MutableList<String>?
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order must match createFromParcel. An int read where a string was written would
     * misread every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(description)
        writeString(url)
        writeString(startDate)
        writeInt(hit)
        writeStringList(images)
    }

    companion object {
        fun create(item: SeriesDetailQuery.PhotoGallery): PhotoGallery {
            val title = item.Title()
            val url = item.Url()
            val description = item.Description()
            val startDate = item.StartDate()
            // A missing hit count becomes 0 because the hit field is a non-null Int.
            val hit = item.Hit() ?: 0
            val files = mutableListOf<String>()
            // A null file list gives an empty list, and entries without a Url are dropped.
            item.Files()?.forEach {
                it.Url()?.let {
                    files.add(it)
                }
            }

            return PhotoGallery(title, description, url, startDate, hit, files)
        }

        fun create(item: GetPhotoGalleryQuery.PhotoGallery): PhotoGallery {
            val files = mutableListOf<String>()
            item.Files()?.forEach {
                it.Url()?.let {
                    files.add(it)
                }
            }

            return PhotoGallery(
                item.Title(),
                item.Description(),
                item.Url(),
                item.StartDate(),
                item.Hit(),
                files
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PhotoGallery?> = object : Parcelable.Creator<PhotoGallery?> {
            // The reads follow writeToParcel position for position: readInt pairs with
            // writeInt(hit), and createStringArrayList pairs with writeStringList.
            override fun createFromParcel(source: Parcel) = PhotoGallery(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.createStringArrayList()
            )
            override fun newArray(size: Int) = arrayOfNulls<PhotoGallery>(size)
        }
    }
}
