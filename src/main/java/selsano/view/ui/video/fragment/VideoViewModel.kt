package selsano.view.ui.video.fragment

import android.app.Application
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.video.VideoDetail
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.model.response.geo.location.GeoLocationResponse
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.remote.rest.GeoLocationApiManager
import selsano.view.data.repository.UserRepository
import selsano.view.data.repository.VideoRepository
import selsano.view.util.SingleLiveEvent

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository = UserRepository.newInstance(application)
    private val videoRepository = VideoRepository.newInstance()

    private val mutableVideoDetail = MutableLiveData<VideoDetail>()

    val videoDetail: LiveData<VideoDetail> get() = mutableVideoDetail

    val errorMessage = SingleLiveEvent<String>()

    val loggedInUser get() = userRepository.loggedInUser

    /**
     * Toggles the follow state: a null isFollowed counts as not followed, so the request follows.
     * On error the result is false and the message goes to errorMessage.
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
     * Same toggle as followContent: a null isSaved saves the video, and on error the result is
     * false.
     */
    fun saveVideo(userEmail: String, video: Video): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        userRepository.saveVideo(
            UserWithContentIdRequest(userEmail, video.id!!),
            video,
            video.isSaved != true,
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

    fun getGeoBlockingStatus(id: String): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        var isBlock = false
        GraphQLManager.graphQLService.getContentProperty(
            id,
            "GeoBlocking,Globals::GeoBlockingCountries",
            {
                // A null response posts nothing, so observers of data get no value at all.
                it?.let { propertyData ->
                    val countryCode = getGeoLocationData()
                    // Blocked when geo-blocking is enabled and the country is in the blocked list
                    propertyData.ContentProperty()?.first()?.SelectValues()!!.forEach { value ->
                        isBlock = if (value.IxName() == "true" && value.Selected()) {
                            // Stops at the first matching country so that isBlock stays true; with
                            // no match the last comparison leaves it false.
                            for (country in propertyData.ContentProperty()?.last()?.SelectValues()!!) {
                                isBlock = countryCode.value == country.Value()
                                if (isBlock) break
                            }
                            isBlock
                        } else {
                            false
                        }
                    }
                    // postValue is used because this success callback is not guaranteed to run on
                    // the main thread.
                    data.postValue(isBlock)
                }
            },
            {
                val errorMessage = it.localizedMessage
                // This callback may run off the main thread, and setValue must run on the main
                // thread, so both updates are posted to the main looper together.
                Handler(Looper.getMainLooper()).post {
                    data.value = false
                    this.errorMessage.value = errorMessage
                }
            }
        )
        return data
    }

    /**
     * Returns at once; the country arrives later. On a failed call or an empty body it never
     * receives a value.
     */
    private fun getGeoLocationData(): LiveData<String> {
        val geoLocation = MutableLiveData<String>()
        GeoLocationApiManager.restApiService.getGeoLocationInfo().enqueue(object : Callback<GeoLocationResponse> {
            override fun onFailure(call: Call<GeoLocationResponse>, t: Throwable) {
                errorMessage.value = t.localizedMessage
                t.printStackTrace()
            }

            // On Android, Retrofit delivers enqueue callbacks on the main thread, which is why
            // setValue is used directly here.
            override fun onResponse(call: Call<GeoLocationResponse>, response: Response<GeoLocationResponse>) {
                if (response.isSuccessful) {
                    response.body()?.let { location ->
                        geoLocation.value = location.country
                    }
                } else {
                    errorMessage.value = response.message()
                }
            }
        })
        return geoLocation
    }

    fun exitVideoLoggerData(loggerUser: VideoLoggerUser): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        // On failure only errorMessage fires, and the returned data stays empty.
        videoRepository.exitVideoLoggerData(
            VideoLoggerUser(loggerUser.userEmail, loggerUser.contentId, loggerUser.partNumber, loggerUser.duration),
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
     * The container, episodes, special clips and trailers are only fetched when both contentUrl
     * and contentPath are present; otherwise only the video itself is loaded.
     */
    fun getVideoDetail(videoUrl: String, contentUrl: String?, contentPath: String?) {
        if (contentUrl != null && contentPath != null) {
            GraphQLManager.graphQLService.getVideoDetail(
                videoUrl, contentUrl, contentPath,
                { data ->
                    val container = data?.containerContent()?.let { Content.create(it) }
                    // Each video inherits the container's url, path and title, which are null when
                    // there is no container.
                    val episodes = data?.episodes()?.map { Video.create(it, container?.url, container?.path, container?.title) }
                    val specialClips = data?.specialClips()?.map { Video.create(it, container?.url, container?.path, container?.title) }
                    val trailers = data?.trailers()?.map { Video.create(it, container?.url, container?.path, container?.title) }
                    val video = VideoDetail(data?.video()?.Id(), data?.video()?.Url(), data?.video()?.Title(),
                        data?.video()?.Text(), data?.video()?.ViewCount(), container, episodes, specialClips, trailers)
                    // The follow flag comes from local user state, not from the server response.
                    video.containerContent?.id?.let {
                        val isFollowed = isContentFollowed(it)
                        video.containerContent!!.isFollowed = isFollowed
                    }
                    mutableVideoDetail.postValue(video)
                },
                {
                    val errorMessage = it.localizedMessage
                    this.errorMessage.postValue(errorMessage)
                }
            )
        } else {
            GraphQLManager.graphQLService.getVideo(
                videoUrl,
                { data ->
                    val video = VideoDetail(data?.video()?.Id(), data?.video()?.Url(), data?.video()?.Title(),
                        data?.video()?.Text(), data?.video()?.ViewCount(), null, null, null, null)
                    video.containerContent?.id?.let {
                        val isFollowed = isContentFollowed(it)
                        video.containerContent!!.isFollowed = isFollowed
                    }
                    mutableVideoDetail.postValue(video)
                },
                {
                    val errorMessage = it.localizedMessage
                    this.errorMessage.postValue(errorMessage)
                }
            )
        }
    }

}
