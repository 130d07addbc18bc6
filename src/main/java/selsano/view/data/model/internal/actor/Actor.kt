/*
 * Builds a parcelable actor record from a SeriesDetailQuery.Cast item so it can be passed between
 * Android components through a Parcel. create maps the query item, and writeToParcel and CREATOR
 * must write and read the same fields in the same order.
 */
package selsano.view.data.model.internal.actor

import android.os.Parcel
import android.os.Parcelable
import unnamed.SeriesDetailQuery

data class Actor(
    val title: String,
    val text: String,
    val url: String,
    val description: String,
    val images: List<String>,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the reads in createFromParcel exactly, because adding or
     * reordering a field in only one place shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeString(url)
        parcel.writeString(description)
        parcel.writeStringList(images)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Actor> {
            // Each !! throws if a field was written as null, so this only reads parcels produced
            // by writeToParcel.
            override fun createFromParcel(parcel: Parcel): Actor {
                return Actor(
                    title = parcel.readString()!!,
                    text = parcel.readString()!!,
                    url = parcel.readString()!!,
                    description = parcel.readString()!!,
                    images = parcel.createStringArrayList()!!
                )
            }

            override fun newArray(size: Int): Array<Actor?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Missing text fields become empty strings, and a file with a null Url is skipped, so two
         * files where one URL is null give a one-element images list.
         */
        fun create(item: SeriesDetailQuery.Cast): Actor {
            val itemTitle = item.Title() ?: ""
            val itemText = item.Text() ?: ""
            val itemUrl = item.Url() ?: ""
            val itemDescription = item.Description() ?: ""
            val itemImages = mutableListOf<String>()
            item.Files()?.forEach { file ->
                file.Url()?.let { itemImages.add(it) }
            }
            return Actor(
                itemTitle,
                itemText,
                itemUrl,
                itemDescription,
                itemImages
            )
        }

    }
}
