/*
 * Fetches video data for callers and reports every outcome through onError/onSuccess lambdas
 * rather than return values. Video detail and content properties come through the GraphQL service.
 * Geolocation and exit logging use REST services whose Retrofit calls are enqueued with the
 * callback adapters. The constructor is private, so instances come from newInstance, and the class
 * declares no fields.
 */
package selsano.view.data.repository

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.video.VideoDetail
import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.model.response.geo.location.GeoLocationResponse
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.remote.rest.GeoLocationApiManager
import selsano.view.data.remote.rest.SelsaNoRestApiManager

import unnamed.ContentPropertyQuery

class VideoRepository private constructor() : BaseRepository() {

    /**
     * Both branches build a VideoDetail; if the query returns null data, every field is null
     * instead of the call failing.
     */
    fun getVideoDetail(
        videoUrl: String,
        containerUrl: String?,
        containerPath: String?,
        onError: (String?) -> Unit,
        onSuccess: (VideoDetail) -> Unit
    ) {
        // With a known container, episodes, trailers and clips are loaded too; otherwise only the video itself
        if (containerUrl != null && containerPath != null) {
            GraphQLManager.graphQLService.getVideoDetail(videoUrl, containerUrl, containerPath, { data ->
                val containerContent = data?.containerContent()?.let { Content.create(it) }
                val videoItem = VideoDetail(
                    videoId = data?.video()?.Id(),
                    videoUrl = data?.video()?.Url(),
                    videoTitle = data?.video()?.Title(),
                    videoText = data?.video()?.Text(),
                    videoViewCount = data?.video()?.ViewCount(),
                    containerContent = containerContent,
                    episodes = data?.episodes()?.map {
                        Video.create(it, containerContent?.url, containerContent?.path, containerContent?.title)
                    },
                    specialClips = data?.specialClips()?.map {
                        Video.create(it, containerContent?.url, containerContent?.path, containerContent?.title)
                    },
                    trailers = data?.trailers()?.map {
                        Video.create(it, containerContent?.url, containerContent?.path, containerContent?.title)
                    }
                )
                onSuccess.invoke(videoItem)
            }, {
                // Only the throwable's localized message is forwarded, and it can be null.
                onError.invoke(it.localizedMessage)
            })
        } else {
            // In this branch the container and all three lists are null, not empty, so consumers
            // must null-check them.
            GraphQLManager.graphQLService.getVideo(videoUrl, { data ->
                val videoItem = VideoDetail(
                    videoId = data?.video()?.Id(),
                    videoUrl = data?.video()?.Url(),
                    videoTitle = data?.video()?.Title(),
                    videoText = data?.video()?.Text(),
                    videoViewCount = data?.video()?.ViewCount(),
                    containerContent = null,
                    episodes = null,
                    specialClips = null,
                    trailers = null
                )
                onSuccess.invoke(videoItem)
            }, {
                onError.invoke(it.localizedMessage)
            })
        }
    }

    /**
     * By default propName asks for two geo-blocking properties in one comma-separated string.
     */
    fun getVideoProperty(
        id: String,
        propName: String = "GeoBlocking,Globals::GeoBlockingCountries",
        onError: (String?) -> Unit,
        onSuccess: (ContentPropertyQuery.Data) -> Unit) {
        GraphQLManager.graphQLService.getContentProperty(id, propName, {data ->
            data?.let {
                onSuccess(it)
            }
        }, {
            onError(it.localizedMessage)
        })
    }

    fun getGeoLocation(onError: (String?) -> Unit, onSuccess: (response: GeoLocationResponse) -> Unit) {
        GeoLocationApiManager.restApiService.getGeoLocationInfo()
                .enqueue(GeoLocationCallback(onError, onSuccess))
    }

    fun exitVideoLoggerData(loggerRequest: VideoLoggerUser, onError: (String?) -> Unit, onSuccess: () -> Unit) {
        // onError is passed twice, so a false or missing result reaches the caller as
        // onError(null).
        SelsaNoRestApiManager.restApiService.postVideoLoggerData(loggerRequest)
                .enqueue(ExitVideoLoggerCallback(onError, onSuccess, onError))
    }


    companion object {
        /**
         * Each call returns a new, unshared instance.
         */
        fun newInstance(): VideoRepository {
            return VideoRepository()
        }
    }
}
