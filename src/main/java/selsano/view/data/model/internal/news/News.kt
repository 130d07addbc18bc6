/*
 * Holds one news item as nullable text fields plus a list of image URLs, so it can be passed
 * between Android components as a Parcelable. The companion's create overloads turn four kinds of
 * generated query results into this common shape. Each overload copies the scalar fields and
 * gathers the non-null file URLs into a fresh list. Only the summary overload flags the result as
 * a summary. writeToParcel and CREATOR must agree on field order: six strings, then the string
 * list, then the flag as an int.
 */
package selsano.view.data.model.internal.news

import android.os.Parcel
import android.os.Parcelable
import unnamed.GetNewsDataQuery
import unnamed.GetNewsWithContainerQuery
import unnamed.SeriesDetailQuery

data class News(
    val title: String?,
    val url: String?,
    val text: String?,
    val description: String?,
    val startDate: String?,
    val modifiedDate: String?,
    val images: MutableList<String>?,
    val isSummary: Boolean = false
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order here must match createFromParcel exactly, because a Parcel stores values by
     * position, not by name, so swapping two writes would silently swap those fields on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(url)
        writeString(text)
        writeString(description)
        writeString(startDate)
        writeString(modifiedDate)
        writeStringList(images)
        // The flag is stored as 1 or 0, and createFromParcel treats any nonzero int as true.
        writeInt((if (isSummary) 1 else 0))
    }

    companion object {
        fun create(item: SeriesDetailQuery.New): News {
            val title = item.Title()
            val url = item.Url()
            val description = item.Description()
            val startDate = item.StartDate()
            val modifiedDate: String = item.ModifiedDate()
            val text = item.Text()
            val files = mutableListOf<String>()
            // A null Files() gives an empty list rather than null, and files whose Url() is null
            // are skipped, so three files with one missing URL yield two images.
            item.Files()?.forEach {
                it.Url()?.let {
                    files.add(it)
                }
            }

            return News(title, url, text, description, startDate, modifiedDate, files)
        }

        fun create(item: SeriesDetailQuery.Summary): News {
            val title = item.Title()
            val url = item.Url()
            val description = item.Description()
            val startDate = item.StartDate()
            val modifiedDate: String = item.ModifiedDate()
            val text = item.Text()
            val files = mutableListOf<String>()
            item.Files()?.forEach {
                it.Url()?.let {
                    files.add(it)
                }
            }

            // This is the only overload that passes true, so isSummary separates summary entries
            // from ordinary news built by the other overloads.
            return News(title, url, text, description, startDate, modifiedDate, files, true)
        }

        fun create(item: GetNewsDataQuery.News): News {
            val files = mutableListOf<String>()
            item.Files()?.forEach {
                it.Url()?.let {
                    files.add(it)
                }
            }

            return News(
                item.Title(),
                item.Url(),
                item.Text(),
                item.Description(),
                item.StartDate(),
                item.ModifiedDate(),
                files
            )
        }

        fun create(item: GetNewsWithContainerQuery.News): News {
            val files = mutableListOf<String>()
            item.Files()?.forEach {
                it.Url()?.let {
                    files.add(it)
                }
            }

            return News(
                item.Title(),
                item.Url(),
                item.Text(),
                item.Description(),
                item.StartDate(),
                item.ModifiedDate(),
                files
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<News?> = object : Parcelable.Creator<News?> {
            // createStringArrayList returns null when a null list was written, so a null images
            // value survives the round trip.
            override fun createFromParcel(source: Parcel) = News(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.createStringArrayList(),
                (source.readInt() != 0)
            )
            // The array entries start as null, which is why the Creator is typed with News?.
            override fun newArray(size: Int) = arrayOfNulls<News>(size)
        }
    }
}
