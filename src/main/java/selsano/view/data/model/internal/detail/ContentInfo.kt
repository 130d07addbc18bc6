/*
 * Builds a parcelable detail record from a series query result, where an optional description
 * result overrides the text, description and url values. create collects image URLs and turns
 * missing strings into empty ones, leaving only ixName nullable. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order.
 */
package selsano.view.data.model.internal.detail

import android.os.Parcel
import android.os.Parcelable
import unnamed.SeriesDetailQuery

data class ContentInfo(
    val id: String,
    val path: String,
    val ixName: String?,
    val title: String,
    var text: String,
    var description: String,
    var isSeries: Boolean,
    val url: String, val images: List<String>
) : Parcelable {
    companion object {
        fun create(
            seriesDetail: SeriesDetailQuery.SeriesDetail,
            path: String,
            seriesDescription: SeriesDetailQuery.SeriesDescription?
        ): ContentInfo {
            val images = arrayListOf<String>()
            // Files without a Url are skipped, so images can be shorter than Files() or empty.
            seriesDetail.Files()?.forEach {
                it.Url()?.let { url -> images.add(url) }
            }
            // Text and description come from seriesDescription first, then seriesDetail, then "".
            // The url comes only from seriesDescription. isSeries is true only when ContentType
            // contains "SerieContainer".
            return ContentInfo(
                seriesDetail.Id() ?: "",
                path,
                seriesDetail.IxName(),
                seriesDetail.Title() ?: "",
                seriesDescription?.Text() ?: seriesDetail.Text() ?: "",
                seriesDescription?.Description() ?: seriesDetail.Description() ?: "",
                seriesDetail.ContentType()?.contains("SerieContainer") == true,
                seriesDescription?.Url() ?: "",
                images
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ContentInfo> = Creator()
    }

    class Creator : Parcelable.Creator<ContentInfo> {
        override fun newArray(size: Int): Array<ContentInfo?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): ContentInfo {
            // Reads fields in writeToParcel's order. ixName alone may be null; every other string
            // is asserted non-null.
            return ContentInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.createStringArrayList()!!
            )
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(path)
        parcel.writeString(ixName)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeString(description)
        // Stored as 1 or 0, and createFromParcel reads any nonzero value as true.
        parcel.writeInt(if (isSeries) 1 else 0)
        parcel.writeString(url)
        parcel.writeStringList(images)
    }


}
