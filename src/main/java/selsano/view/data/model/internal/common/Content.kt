/*
 * Content is a Parcelable card model that many sources feed into. Each create overload in the
 * companion copies fields from one source: a query result, slider item, search hit, guide entry,
 * detail info or followed-content response. It fills only what that source has and leaves the rest
 * null. Instances cross Android component boundaries through writeToParcel and the private Parcel
 * constructor, which must read fields in exactly the order they are written, while the framework
 * finds CREATOR to rebuild them.
 */
package selsano.view.data.model.internal.common

import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat
import java.util.Calendar
import java.util.Locale
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.data.model.internal.search.SearchResult
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.response.user.FollowedContentResponse
import selsano.view.data.remote.Def
import selsano.view.util.TimeUtils
import unnamed.GetHomePageQuery
import unnamed.GetNewsWithContainerQuery
import unnamed.GetVideoDetailQuery

/**
 * id, path and isFollowed are var, so they can change after construction; isFollowed has null as a
 * distinct third state, which is why parcelling it needs an extra presence int.
 */
data class Content(
    var id: String?,
    val title: String? = null,
    val originalName: String? = null,
    val url: String? = null,
    var path: String? = null,
    val images: List<String>? = null,
    val day: String? = null,
    val time: String? = null,
    val label: String? = null,
    var isFollowed: Boolean? = null
) : Parcelable {

    /**
     * Reads the ten fields in the same order writeToParcel writes them; adding, removing or
     * reordering a field on one side without the other shifts every later read.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {
            // A zero flag means isFollowed was null and no value int follows; otherwise the next
            // int is the value, so true is stored as 1,1, false as 1,0 and null as 0.
            if (it != 0) {
                parcel.readInt() != 0
            } else null
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(originalName)
        parcel.writeString(url)
        parcel.writeString(path)
        // A null list is written in a way createStringArrayList reads back as null, so a missing
        // image list survives the round trip.
        parcel.writeStringList(images)
        parcel.writeString(day)
        parcel.writeString(time)
        parcel.writeString(label)

        // presence flag, then the value itself
        isFollowed?.also {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Content> = Creator()

        fun create(item: GetHomePageQuery.Content): Content {
            val imageList = mutableListOf<String>()
            // Unlike the other overloads, a null file list yields an empty images list rather than
            // null; files without a URL are skipped.
            item.Files()?.forEach { file ->
                file.Url()?.also {
                    imageList.add(it)
                }
            }

            var day: String? = null
            var time: String? = null
            var label: String? = null

            item.Properties()?.forEach { property ->
                when (property?.IxName() ?: return@forEach) {
                    "Day" -> {
                        day = property.Value()
                    }

                    "Time" -> {
                        time = property.Value()
                    }

                    "Label" -> {
                        label = property.Value()
                    }
                }
            }

            return Content(
                id = item.Id(),
                title = item.Title(),
                originalName = item.OriginalName(),
                url = item.Url(),
                path = item.SelfPath(),
                images = imageList,
                day = day,
                time = time,
                label = label
            )
        }

        fun create(item: GetHomePageQuery.ProgramsArchive): Content {
            return Content(
                id = item.Id(),
                title = item.Title(),
                url = item.Url(),
                path = item.SelfPath(),
                images = item.Files()?.mapNotNull { it.Url() }?.let { ArrayList(it) },
            )
        }

        fun create(item: GetHomePageQuery.SeriesArchive): Content {
            return Content(
                id = item.Id(),
                title = item.Title(),
                url = item.Url(),
                path = item.SelfPath(),
                images = item.Files()?.mapNotNull { it.Url() }?.let { ArrayList(it) },
            )
        }

        fun create(homeSliderItem: HomeSliderItem): Content {
            return Content(
                id = null,
                title = homeSliderItem.containerTitle,
                originalName = homeSliderItem.containerTitle,
                url = homeSliderItem.containerUrl ?: "",
                path = homeSliderItem.containerPath,
                day = homeSliderItem.day,
                time = homeSliderItem.time
            )
        }

        fun create(item: GetVideoDetailQuery.ContainerContent): Content {
            return Content(
                id = item.Id(),
                title = item.Title(),
                url = item.Url() ?: "",
                path = item.PathString() + item.IxName(),
                images = item.Files()?.mapNotNull { it.Url() }?.let { ArrayList(it) },
                day = item.Properties()?.lastOrNull { property ->
                    property?.IxName() == "Day"
                }?.Value(),
                time = item.Properties()?.lastOrNull { property ->
                    property?.IxName() == "Time"
                }?.Value()
            )
        }

        fun create(item: GetNewsWithContainerQuery.ContainerContent): Content {
            return Content(
                id = item.Id(),
                title = item.Title(),
                url = item.Url(),
                path = (item.PathString() + item.IxName()),
                images = item.Files()?.mapNotNull { it.Url() }?.let { ArrayList(it) },
                day = item.Properties()?.lastOrNull { property ->
                    property?.IxName() == "Day"
                }?.Value(),
                time = item.Properties()?.lastOrNull { property ->
                    property?.IxName() == "Time"
                }?.Value()
            )
        }

        /**
         * Only id, title, url and images are copied; path, day, time and label stay null.
         */
        fun create(contentInfo: ContentInfo): Content {
            return Content(
                id = contentInfo.id,
                title = contentInfo.title,
                url = contentInfo.url,
                images = contentInfo.images,
            )
        }

        fun create(epgContent: EpgContent): Content {
            // Parses formattedTime with TimeUtils; when that returns null, both day and time stay
            // null.
            val date = TimeUtils.createDefaultDate(epgContent.formattedTime)?.let {
                val cal = Calendar.getInstance()
                cal.setTime(it)

                val dayOfWeek = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale("tr"))

                // Uppercasing with the Turkish locale keeps dotted and dotless i correct, so a
                // Saturday gives CUMARTESİ rather than CUMARTESI.
                val formattedDay = dayOfWeek?.uppercase(Locale("tr"))
                val hours = DateFormat.format("HH", it)
                val minutes = DateFormat.format("mm", it)

                // Hours and minutes are 24-hour and joined with a dot, so 21:05 becomes 21.05,
                // paired with the uppercased weekday name.
                formattedDay to "$hours.$minutes"
            }

            return Content(
                id = null,
                title = epgContent.title,
                url = epgContent.url,
                images = epgContent.images,
                day = date?.first,
                time = date?.second
            )
        }

        /**
         * No images are taken from a search result, so images stays null; a null containerUrl
         * becomes an empty string.
         */
        fun create(searchResult: SearchResult): Content {
            return Content(
                id = searchResult.id,
                title = searchResult.title,
                url = searchResult.containerUrl ?: "",
                path = searchResult.selfPath,
                day = searchResult.day,
                time = searchResult.time
            )
        }

        fun create(followedContentResponse: FollowedContentResponse): Content {
            return Content(
                id = followedContentResponse.id,
                title = followedContentResponse.title,
                url = followedContentResponse.url,
                images = Def.getImagesFromFiles(followedContentResponse.files)
            )
        }
    }

    class Creator : Parcelable.Creator<Content> {
        /**
         * Delegates to the private Parcel constructor; newArray returns an array of nulls, as
         * Parcelable.Creator expects.
         */
        override fun createFromParcel(parcel: Parcel) = Content(parcel)
        override fun newArray(size: Int): Array<Content?> = arrayOfNulls(size)
    }


}
