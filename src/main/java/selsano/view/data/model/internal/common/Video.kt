/*
 * Builds one Video value, a flat description of a playable item, from many sources: series and
 * video detail query results, trailer items, home slider and "special to me" items, search
 * results, saved-video responses and notifications. Each create overload takes the stream address
 * from the media file list, gathers image URLs, maps the source's content kind onto VideoType and
 * fills container fields that point to the item's parent content. The Video can also travel
 * between Android components as a Parcelable. writeToParcel and CREATOR handle its fields in one
 * fixed order, and both must keep that order. Fields a source lacks stay null, or become empty
 * strings where the constructor needs a non-null value.
 */
package selsano.view.data.model.internal.common

import android.os.Parcel
import android.os.Parcelable
import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.data.model.internal.home.TrailerItem
import selsano.view.data.model.internal.profile.Notification
import selsano.view.data.model.internal.search.SearchResult
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.response.home.HomeSliderContentType
import selsano.view.data.model.response.home.HomeSpecialToMeItem
import selsano.view.data.model.response.search.SearchContentType
import selsano.view.data.model.response.user.SavedVideoResponse
import selsano.view.data.remote.Def
import unnamed.GetContentVideosQuery
import unnamed.GetVideoDetailQuery
import unnamed.SeriesDetailQuery

/**
 * As a data class, its equals, hashCode and copy use every constructor property. Changing a var
 * such as title or isSaved after the value has gone into a hash set or map key changes its hash.
 * title and videoUrl are non-null, and the parcel reader enforces this with !!. id, duration,
 * viewCount and isSaved may be null.
 */
data class Video(
    val id: String?,
    var title: String,
    var text: String?,
    var description: String?,
    var url: String?,
    val images: List<String>,
    val duration: Int?,
    val videoUrl: String,
    var containerTitle: String? = null,
    val containerUrl: String? = null,
    val containerPath: String? = null,
    var viewCount: Int? = null,
    val videoType: VideoType,
    var isSaved: Boolean? = null
) : Parcelable {

    /**
     * Writes fields in exactly the order createFromParcel reads them. Adding, removing or
     * reordering a field here without the same change there shifts every later read and gives
     * wrong values or a crash. Each nullable number and the nullable Boolean is preceded by a
     * presence flag: 1 when a value follows, 0 when nothing follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeString(description)
        parcel.writeString(url)
        parcel.writeStringList(images)
        // duration is a val, so the null check smart-casts it and writeInt takes it directly. For
        // 90 the parcel gets 1 then 90; for null it gets just 0.
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeInt(duration)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(videoUrl)
        parcel.writeString(containerTitle)
        parcel.writeString(containerUrl)
        parcel.writeString(containerPath)
        // viewCount is a var property, which Kotlin will not smart-cast after a null check, hence
        // the !! on the write below.
        if (viewCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(viewCount!!)
        } else {
            parcel.writeInt(0)
        }

        // The enum is stored by its constant name and read back with VideoType.valueOf. A stored
        // name with no matching constant makes valueOf throw IllegalArgumentException.
        parcel.writeString(videoType.name)
        // Two ints encode the three states: null is 0, true is 1 then 1, and false is 1 then 0.
        if (isSaved != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isSaved!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returns 0 because the parcel holds only strings and ints and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
            override fun createFromParcel(parcel: Parcel): Video {
                // Arguments are positional and follow the write order: id, title, text,
                // description, url, images, duration flag and value, videoUrl, containerTitle,
                // containerUrl, containerPath, viewCount flag and value, videoType name, isSaved
                // flag and value. Each conditional reads the flag first, so when the flag is 0 the
                // next read belongs to the following field.
                return Video(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList()!!,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    VideoType.valueOf(parcel.readString()!!),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null
                )
            }

            // arrayOfNulls gives an array of the requested size with every slot empty, as the
            // Creator contract requires.
            override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
        }

        /**
         * The parent title comes from the caller rather than from the item. containerUrl and
         * containerPath stay null in this overload.
         */
        fun create(item: SeriesDetailQuery.Trailer, containerContentTitle: String?): Video {
            // Stays empty when no media file URL ends in ".m3u8", so an item without a playlist
            // stream gets "" rather than null.
            var videoUrl = ""

            // Each match overwrites the previous one, so the last ".m3u8" entry wins. For URLs
            // a.mp4, b.m3u8, c.m3u8 the result is c.m3u8. The suffix check is case-sensitive.
            item.MediaFiles()?.forEach {
                if (it.Url()?.endsWith(".m3u8") == true) {
                    videoUrl = it.Url().orEmpty()
                }
            }

            val images = mutableListOf<String>()
            // Files with a null Url are skipped and the rest keep their source order, so images
            // may be shorter than Files() or empty.
            item.Files()?.forEach { file ->
                file.Url()?.let { url ->
                    images.add(url)
                }
            }

            // url stays nullable here, whereas the GetVideoDetailQuery overloads below turn a
            // missing url into "".
            return Video(
                id = item.Id(),
                title = item.Title().orEmpty(),
                text = item.Text(),
                description = item.Description(),
                url = item.Url(),
                images = images,
                duration = item.Duration(),
                videoUrl = videoUrl,
                containerTitle = containerContentTitle,
                viewCount = item.ViewCount(),
                videoType = VideoType.Trailer
            )
        }

        /**
         * Same steps as the series trailer overload, applied to a chapter row and tagged as
         * Episode.
         */
        fun create(item: SeriesDetailQuery.Chapter, containerContentTitle: String?): Video {
            var videoUrl = ""

            item.MediaFiles()?.forEach {
                if (it.Url()?.endsWith(".m3u8") == true) {
                    videoUrl = it.Url().orEmpty()
                }
            }

            val images = mutableListOf<String>()
            item.Files()?.forEach { file ->
                file.Url()?.let { url ->
                    images.add(url)
                }
            }

            return Video(
                id = item.Id(),
                title = item.Title().orEmpty(),
                text = item.Text(),
                description = item.Description(),
                url = item.Url(),
                images = images,
                duration = item.Duration(),
                videoUrl = videoUrl,
                containerTitle = containerContentTitle,
                viewCount = item.ViewCount(),
                videoType = VideoType.Episode
            )
        }

        /**
         * Same mapping for the series' last episode, also tagged Episode, so a Video built here
         * cannot be told apart from a chapter by its type.
         */
        fun create(item: SeriesDetailQuery.LastEpisode, containerContentTitle: String?): Video {
            var videoUrl = ""

            item.MediaFiles()?.forEach {
                if (it.Url()?.endsWith(".m3u8") == true) {
                    videoUrl = it.Url().orEmpty()
                }
            }

            val images = mutableListOf<String>()
            item.Files()?.forEach { file ->
                file.Url()?.let { url ->
                    images.add(url)
                }
            }

            return Video(
                id = item.Id(),
                title = item.Title().orEmpty(),
                text = item.Text(),
                description = item.Description(),
                url = item.Url(),
                images = images,
                duration = item.Duration(),
                videoUrl = videoUrl,
                containerTitle = containerContentTitle,
                viewCount = item.ViewCount(),
                videoType = VideoType.Episode
            )
        }

        /**
         * Same mapping for special clips, tagged as SpecialClip.
         */
        fun create(item: SeriesDetailQuery.SpecialClip, containerContentTitle: String?): Video {
            var videoUrl = ""

            item.MediaFiles()?.forEach {
                if (it.Url()?.endsWith(".m3u8") == true) {
                    videoUrl = it.Url().orEmpty()
                }
            }

            val images = mutableListOf<String>()
            item.Files()?.forEach { file ->
                file.Url()?.let { url ->
                    images.add(url)
                }
            }

            return Video(
                id = item.Id(),
                title = item.Title().orEmpty(),
                text = item.Text(),
                description = item.Description(),
                url = item.Url(),
                images = images,
                duration = item.Duration(),
                videoUrl = videoUrl,
                containerTitle = containerContentTitle,
                viewCount = item.ViewCount(),
                videoType = VideoType.SpecialClip
            )
        }

        /**
         * Unlike the fixed-type overloads, the caller picks the VideoType, and it defaults to
         * Episode when omitted.
         */
        fun create(item: GetContentVideosQuery.ContentVideo, containerContentTitle: String?, videoType: VideoType = VideoType.Episode): Video {
            var videoUrl = ""

            item.MediaFiles()?.forEach {
                if (it.Url()?.endsWith(".m3u8") == true) {
                    videoUrl = it.Url().orEmpty()
                }
            }

            val images = mutableListOf<String>()
            item.Files()?.forEach { file ->
                file.Url()?.let { url ->
                    images.add(url)
                }
            }

            return Video(
                id = item.Id(),
                title = item.Title().orEmpty(),
                text = item.Text(),
                description = item.Description(),
                url = item.Url(),
                images = images,
                duration = item.Duration(),
                videoUrl = videoUrl,
                containerTitle = containerContentTitle,
                viewCount = item.ViewCount(),
                videoType = videoType
            )
        }


        /**
         * Besides the parent title, this overload stores containerUrl and containerPath from the
         * caller and replaces a null item url with "".
         */
        fun create(item: GetVideoDetailQuery.Trailer, containerUrl: String?, containerPath: String?, containerContentTitle: String?): Video {
            var videoUrl = ""

            item.MediaFiles()?.forEach {
                if (it.Url()?.endsWith(".m3u8") == true) {
                    videoUrl = it.Url().orEmpty()
                }
            }

            val images = mutableListOf<String>()
            item.Files()?.forEach { file ->
                file.Url()?.let { url ->
                    images.add(url)
                }
            }

            return Video(
                id = item.Id(),
                title = item.Title().orEmpty(),
                text = item.Text(),
                description = item.Description(),
                url = item.Url().orEmpty(),
                images = images,
                duration = item.Duration(),
                videoUrl = videoUrl,
                containerTitle = containerContentTitle,
                containerUrl = containerUrl,
                containerPath = containerPath,
                viewCount = item.ViewCount(),
                videoType = VideoType.Trailer
            )
        }

        /**
         * Same rules as the detail trailer overload, tagged as Episode.
         */
        fun create(item: GetVideoDetailQuery.Episode, containerUrl: String?, containerPath: String?, containerContentTitle: String?): Video {
            var videoUrl = ""

            item.MediaFiles()?.forEach {
                if (it.Url()?.endsWith(".m3u8") == true) {
                    videoUrl = it.Url().orEmpty()
                }
            }

            val images = mutableListOf<String>()
            item.Files()?.forEach { file ->
                file.Url()?.let { url ->
                    images.add(url)
                }
            }

            return Video(
                id = item.Id(),
                title = item.Title().orEmpty(),
                text = item.Text(),
                description = item.Description(),
                url = item.Url().orEmpty(),
                images = images,
                duration = item.Duration(),
                videoUrl = videoUrl,
                containerTitle = containerContentTitle,
                containerUrl = containerUrl,
                containerPath = containerPath,
                viewCount = item.ViewCount(),
                videoType = VideoType.Episode
            )
        }

        /**
         * Same rules as the detail trailer overload, tagged as SpecialClip.
         */
        fun create(item: GetVideoDetailQuery.SpecialClip, containerUrl: String?, containerPath: String?, containerContentTitle: String?): Video {
            var videoUrl = ""

            item.MediaFiles()?.forEach {
                if (it.Url()?.endsWith(".m3u8") == true) {
                    videoUrl = it.Url().orEmpty()
                }
            }

            val images = mutableListOf<String>()
            item.Files()?.forEach { file ->
                file.Url()?.let { url ->
                    images.add(url)
                }
            }

            return Video(
                id = item.Id(),
                title = item.Title().orEmpty(),
                text = item.Text(),
                description = item.Description(),
                url = item.Url().orEmpty(),
                images = images,
                duration = item.Duration(),
                videoUrl = videoUrl,
                containerTitle = containerContentTitle,
                containerUrl = containerUrl,
                containerPath = containerPath,
                viewCount = item.ViewCount(),
                videoType = VideoType.SpecialClip
            )
        }

        /**
         * Builds from a trailer item without scanning media files. videoUrl is taken as given, or
         * "" when null, and text, description, duration and viewCount are left null.
         */
        fun create(trailerItem: TrailerItem, containerUrl: String, containerPath: String, containerContentTitle: String?): Video {
            // Gives at most one image: the thumbnail if present, otherwise an empty list.
            val images: List<String> = if (trailerItem.thumbnailUrl != null) {
                listOf(trailerItem.thumbnailUrl)
            } else {
                emptyList()
            }

            return Video(
                id = trailerItem.id,
                title = trailerItem.title,
                text = null,
                description = null,
                url = trailerItem.url,
                images = images,
                duration = null,
                videoUrl = trailerItem.videoUrl.orEmpty(),
                containerTitle = containerContentTitle,
                containerUrl = containerUrl,
                containerPath = containerPath,
                viewCount = null,
                videoType = VideoType.Trailer
            )
        }

        /**
         * title is always "" here, and the slider's description goes into description. The
         * container fields come straight from the slider item.
         */
        fun create(homeSliderItem: HomeSliderItem): Video {
            val images: List<String> = if (homeSliderItem.imageUrl != null) {
                listOf(homeSliderItem.imageUrl)
            } else {
                emptyList()
            }

            // Movie maps to Trailer and Clip to SpecialClip. Episode, PlayList and any other
            // content kind fall back to Episode.
            val videoType = when (homeSliderItem.contentType) {
                HomeSliderContentType.Movie -> VideoType.Trailer
                HomeSliderContentType.Episode -> VideoType.Episode
                HomeSliderContentType.Clip -> VideoType.SpecialClip
                HomeSliderContentType.PlayList -> VideoType.Episode
                else -> VideoType.Episode
            }

            return Video(
                id = homeSliderItem.id,
                title = "",
                text = null,
                description = homeSliderItem.description,
                url = homeSliderItem.url,
                images = images,
                duration = null,
                videoUrl = homeSliderItem.videoUrl.orEmpty(),
                containerTitle = homeSliderItem.containerTitle,
                containerUrl = homeSliderItem.containerUrl,
                containerPath = homeSliderItem.containerPath,
                viewCount = null,
                videoType = videoType
            )
        }

        /**
         * A missing title or url becomes "". containerTitle comes from serieTitle and
         * containerPath from selfPath.
         */
        fun create(searchResult: SearchResult): Video {
            val images: List<String> = if (searchResult.imageUrl != null) {
                listOf(searchResult.imageUrl)
            } else {
                emptyList()
            }

            // Movie and Fragment both map to Trailer. Episode, TVShow and any other kind map to
            // Episode.
            val videoType = when (searchResult.contentType) {
                SearchContentType.Movie -> VideoType.Trailer
                SearchContentType.Episode -> VideoType.Episode
                SearchContentType.Clip -> VideoType.SpecialClip
                SearchContentType.Fragment -> VideoType.Trailer
                SearchContentType.TVShow -> VideoType.Episode
                else -> VideoType.Episode
            }

            return Video(
                id = searchResult.id,
                title = searchResult.title.orEmpty(),
                text = null,
                description = null,
                url = searchResult.url.orEmpty(),
                images = images,
                duration = null,
                videoUrl = searchResult.videoUrl.orEmpty(),
                containerTitle = searchResult.serieTitle,
                containerUrl = searchResult.containerUrl,
                containerPath = searchResult.selfPath,
                viewCount = null,
                videoType = videoType
            )
        }

        fun create(savedVideoResponse: SavedVideoResponse): Video {
            // Only an exact, case-sensitive "Clip" gives Trailer; null or any other contentType
            // gives Episode. In the slider and search mappings above, a clip becomes SpecialClip
            // instead.
            val videoType = if (savedVideoResponse.contentType == "Clip") VideoType.Trailer else VideoType.Episode

            var videoUrl = ""

            // Safe calls skip null entries and null paths. The last ".m3u8" path wins and is
            // stored as the raw path string, whereas the notification and "special to me"
            // overloads pass it through Def.getMediaUrl.
            savedVideoResponse.mediaFiles?.forEach {
                if (it?.path?.endsWith(".m3u8") == true) {
                    videoUrl = it.path.orEmpty()
                }
            }

            var accessPath: String? = null
            var serieUrl: String? = null
            var serieTitle: String? = null
            // The last ancestor whose contentType contains "SerieContainer" sets all three
            // container fields at once, so they always come from the same ancestor. With no such
            // ancestor, all three stay null.
            savedVideoResponse.ancestors?.forEach {
                if (it?.contentType?.contains("SerieContainer") == true) {
                    serieTitle = it.title
                    serieUrl = it.url
                    accessPath = it.selfPath
                }
            }

            // images falls back to an empty list when Def.getImagesFromFiles returns null.
            // duration and viewCount are left null for saved videos.
            return Video(
                id = savedVideoResponse.id,
                title = savedVideoResponse.title.orEmpty(),
                text = null,
                description = null,
                url = savedVideoResponse.url.orEmpty(),
                images = Def.getImagesFromFiles(savedVideoResponse.files) ?: emptyList(),
                duration = null,
                videoUrl = videoUrl,
                containerTitle = serieTitle,
                containerUrl = serieUrl,
                containerPath = accessPath,
                viewCount = null,
                videoType = videoType
            )
        }

        fun create(homeSpecialToMeItem: HomeSpecialToMeItem): Video {
            // Uses the same exact "Clip" test as the saved-video overload.
            val videoType = if (homeSpecialToMeItem.contentType == "Clip") VideoType.Trailer else VideoType.Episode

            var videoUrl: String? = null

            // Every entry and its path must be non-null, because the !! operators end the call
            // with a NullPointerException otherwise.
            homeSpecialToMeItem.mediaFiles?.forEach {
                if (it!!.path!!.endsWith(".m3u8")) {
                    // Only the path of a matching entry is passed to Def.getMediaUrl. Later
                    // matches replace earlier ones, and with no match videoUrl becomes "" below.
                    videoUrl = Def.getMediaUrl(it.path)
                }
            }

            // Unlike the saved-video overload, duration and the container fields come straight
            // from the item, with no ancestor search.
            return Video(
                id = homeSpecialToMeItem.id,
                title = homeSpecialToMeItem.title.orEmpty(),
                text = null,
                description = null,
                url = homeSpecialToMeItem.url.orEmpty(),
                images = Def.getImagesFromFiles(homeSpecialToMeItem.files) ?: emptyList(),
                duration = homeSpecialToMeItem.duration,
                videoUrl = videoUrl.orEmpty(),
                containerTitle = homeSpecialToMeItem.containerContentTitle,
                containerUrl = homeSpecialToMeItem.containerContentUrl,
                containerPath = homeSpecialToMeItem.containerContentPath,
                viewCount = null,
                videoType = videoType
            )
        }

        /**
         * The Video id is the notification's contentId, not a separate video id. images is always
         * empty and containerTitle always null.
         */
        fun create(notificationItem: Notification): Video {
            val videoType = if (notificationItem.contentType == "Clip") VideoType.Trailer else VideoType.Episode

            var videoUrl: String? = null

            // mediaFiles is checked and then forced with !!, since the compiler does not treat it
            // as non-null after the check. Each path is also forced, so a null path throws, and a
            // null mediaFiles leaves videoUrl as "".
            if (notificationItem.mediaFiles != null) {
                notificationItem.mediaFiles!!.forEach {
                    if (it.path!!.endsWith(".m3u8")) {
                        videoUrl = Def.getMediaUrl(it.path)
                    }
                }
            }

            return Video(
                id = notificationItem.contentId,
                title = notificationItem.title.orEmpty(),
                text = null,
                description = null,
                url = notificationItem.url.orEmpty(),
                images = listOf(),
                duration = null,
                videoUrl = videoUrl.orEmpty(),
                containerTitle = null,
                containerUrl = notificationItem.containerUrl,
                containerPath = notificationItem.containerSelfPath,
                viewCount = null,
                videoType = videoType
            )
        }


    }

}
