/*
 * Backs the video screen: each user action calls a repository or the GraphQL service with an error
 * callback and a result callback, and turns the outcome into LiveData. The follow, save,
 * geo-blocking and logger calls each return a new LiveData per call. Video details go into the
 * shared videoDetail stream, and failure messages from every request go into the shared
 * errorMessage event. The geo-blocking extension at the end looks up the user's location before
 * the content properties, so the country is known when they are compared.
 */
package selsano.view.ui.video.fragment

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.video.VideoDetail
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.repository.UserRepository
import selsano.view.data.repository.VideoRepository
import selsano.view.util.SingleLiveEvent

class VideoViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository = UserRepository.newInstance(application)
    private val videoRepository = VideoRepository.newInstance()

    /**
     * Filled only by getVideoDetail, through postValue; observers read it through videoDetail.
     */
    private val mutableVideoDetail = MutableLiveData<VideoDetail>()

    val videoDetail: LiveData<VideoDetail> get() = mutableVideoDetail

    /**
     * One-shot error text shared by all requests; the follow and save failures set it directly
     * with value, and the others post it.
     */
    val errorMessage = SingleLiveEvent<String>()

    fun getLoggedInUser() = userRepository.getLoggedInUser()

    /**
     * Asks to follow when isFollowed is false or null and to unfollow when it is true. The
     * returned LiveData gets false on error and otherwise the repository's result; because setting
     * value must happen on the main thread, both callbacks are expected to run there.
     */
    fun followContent(userEmail: String, content: Content): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        userRepository.follow(
            UserWithContentIdRequest(
                userEmail, content.id!!
            ),
            content.title,
            content.url,
            content.images,
            content.isFollowed != true,
            {
                data.value = false
                errorMessage.value = it
            },
            {
                data.value = it
            }
        )
        return data
    }

    fun isContentFollowed(contentId: String): Boolean {
        return userRepository.isContentFollowed(contentId)
    }

    /**
     * Saves the video when [toSave] is true and removes it otherwise (the caller knows the button
     * state; video.isSaved is set only after a detail fetch). On error the result is false.
     */
    fun saveVideo(userEmail: String, video: Video, toSave: Boolean): LiveData<Boolean> {
        // A fresh LiveData per call, so each caller observes only the outcome of its own save
        // request.
        val data = MutableLiveData<Boolean>()
        userRepository.saveVideo(
            UserWithContentIdRequest(userEmail, video.id!!),
            video,
            toSave,
            {
                data.value = false
                errorMessage.value = it
            },
            {
                data.value = it
            }
        )
        return data
    }

    fun isVideoSaved(videoId: String): Boolean {
        return userRepository.isVideoSaved(videoId)
    }

    /**
     * A failed lookup posts false, the same value as "not blocked", and also posts the message to
     * errorMessage.
     */
    fun getGeoBlockingStatus(id: String): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        videoRepository.getGeoBlocking(id, {
            data.postValue(false)
            errorMessage.postValue(it)
        }, { data.postValue(it) })
        return data
    }

    /**
     * Only true is ever posted, and only on success; on error the returned LiveData stays without
     * a value and only errorMessage changes.
     */
    fun exitVideoLoggerData(loggerUser: VideoLoggerUser): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        videoRepository.exitVideoLoggerData(
            loggerUser,
            {
                errorMessage.postValue(it)
            },
            {
                data.postValue(true)
            }
        )
        return data
    }

    /**
     * Takes the full query with container, episodes, special clips and trailers only when both
     * contentUrl and contentPath are non-null; otherwise only the video itself is fetched and the
     * container and lists stay null.
     */
    fun getVideoDetail(videoUrl: String, contentUrl: String?, contentPath: String?) {
        if (contentUrl != null && contentPath != null) {
            GraphQLManager.graphQLService.getVideoDetail(
                videoUrl, contentUrl, contentPath,
                { data ->
                    val container = data?.containerContent()?.let { Content.create(it) }
                    // Every related video is tagged with the container's url, path and title,
                    // which are all null when the container is missing.
                    val episodes = data?.episodes()?.map { Video.create(it, container?.url, container?.path, container?.title) }
                    val specialClips = data?.specialClips()?.map { Video.create(it, container?.url, container?.path, container?.title) }
                    val trailers = data?.trailers()?.map { Video.create(it, container?.url, container?.path, container?.title) }
                    val video = VideoDetail(data?.video()?.Id(), data?.video()?.Url(), data?.video()?.Title(),
                        data?.video()?.Text(), data?.video()?.ViewCount(), container, episodes, specialClips, trailers)
                    // Overwrites the container's isFollowed with the follow state the user
                    // repository reports for that id.
                    video.containerContent?.id?.let {
                        video.containerContent!!.isFollowed = isContentFollowed(it)
                    }
                    // postValue hands the result to the main thread, so it works from whatever
                    // thread the service calls back on.
                    mutableVideoDetail.postValue(video)
                },
                {
                    errorMessage.postValue(it.localizedMessage)
                }
            )
        } else {
            GraphQLManager.graphQLService.getVideo(
                videoUrl,
                { data ->
                    val video = VideoDetail(data?.video()?.Id(), data?.video()?.Url(), data?.video()?.Title(),
                        data?.video()?.Text(), data?.video()?.ViewCount(), null, null, null, null)
                    video.containerContent?.id?.let {
                        video.containerContent!!.isFollowed = isContentFollowed(it)
                    }
                    mutableVideoDetail.postValue(video)
                },
                {
                    errorMessage.postValue(it.localizedMessage)
                }
            )
        }
    }

}

/**
 * Geo-blocking of a video or the live stream. The user's country is fetched first and the content's
 * properties after it, so the comparison sees the country: blocked when an option of the first
 * property (GeoBlocking) is "true" and selected, and the last property (the blocked countries)
 * lists that country.
 */
internal fun VideoRepository.getGeoBlocking(id: String, onError: (String?) -> Unit, onResult: (Boolean) -> Unit) {
    // Starts the property request only inside the location callback. Either failure goes to the
    // same onError, and onResult is then not called. With no properties, isBlockingOn is false and
    // the && stops before last(). Example: the first property has an option named "true" that is
    // selected, and the last property has an option whose value equals the user's country, so the
    // result is true; if that option is not selected, the result is false whatever the country.
    getGeoLocation(onError) { location ->
        getVideoProperty(id, onError = onError, onSuccess = { data ->
            val properties = data.ContentProperty().orEmpty()
            val isBlockingOn = properties.firstOrNull()?.SelectValues().orEmpty()
                .any { it.IxName() == "true" && it.Selected() }
            onResult(isBlockingOn && properties.last().SelectValues().orEmpty().any { it.Value() == location.country })
        })
    }
}
