/*
 * Wraps the app's user-related REST calls and keeps a local copy of user state in
 * SharedPreferencesManager. Each network method enqueues a Retrofit call and reports through an
 * onError/onSuccess pair of lambdas. An HTTP failure passes response.message() to onError. A
 * transport failure passes the throwable's localized message. A body with a non-success status or
 * a missing result passes null. Login, follow and save calls also write the logged-in user,
 * followed contents and saved videos to preferences, which the synchronous getters and isX checks
 * read back without touching the network.
 */
package selsano.view.data.repository

import android.app.Application
import com.useinsider.insider.Insider
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.profile.Notification
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.EditProfileRequest
import selsano.view.data.model.request.user.FaceLoginRequest
import selsano.view.data.model.request.user.ForgotPasswordRequest
import selsano.view.data.model.request.user.LoginRequest
import selsano.view.data.model.request.user.NotificationRequest
import selsano.view.data.model.request.user.RegisterRequest
import selsano.view.data.model.request.user.UserRemainingRemoveRequest
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.model.response.BaseResponse
import selsano.view.data.model.response.MessageResponse
import selsano.view.data.model.response.ResponseStatus
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.model.response.common.ResultResponse
import selsano.view.data.model.response.user.BooleanResultResponse
import selsano.view.data.model.response.user.FollowedContentResponse
import selsano.view.data.model.response.user.LoginResponse
import selsano.view.data.model.response.user.SavedVideoResponse
import selsano.view.data.model.response.user.StringResultResponse
import selsano.view.data.remote.rest.SelsaNoRestApiManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor is private, so instances come only from newInstance, which builds a new
 * repository on every call rather than reusing one.
 */
class UserRepository private constructor(application: Application) : BaseRepository() {

    companion object {

        fun newInstance(application: Application) = UserRepository(application)
    }

    /**
     * Holds all local user state for this repository: the logged-in user, followed contents, saved
     * videos and visited contents.
     */
    private val sharedPreferencesManager = SharedPreferencesManager.newInstance(application)

    /**
     * Calls onSuccess only when the HTTP call succeeds and the body's data.status equals
     * ResponseStatus.success. For example, a 200 reply with any other status gives onError(null),
     * and a 500 reply gives onError with the HTTP reason phrase.
     */
    fun register(registerRequest: RegisterRequest,
                 onError: (String?) -> Unit,
                 onSuccess: () -> Unit) {

        SelsaNoRestApiManager.restApiService.register(registerRequest)
                .enqueue(object : Callback<DataResponse<BaseResponse<Any>>> {
                    override fun onResponse(call: Call<DataResponse<BaseResponse<Any>>>,
                                            response: Response<DataResponse<BaseResponse<Any>>>) {
                        if (response.isSuccessful) {
                            // A missing body or data leaves status null, which fails the equality
                            // check below and so goes to onError(null).
                            val status = response.body()?.data?.status

                            if (status == ResponseStatus.success) {
                                onSuccess()
                            } else {
                                onError(null)
                            }
                        } else {
                            onError(response.message())
                        }
                    }

                    // Runs when no HTTP response arrived at all, such as a network or conversion
                    // failure. The user only sees the localized message; the stack trace goes to
                    // standard error.
                    override fun onFailure(call: Call<DataResponse<BaseResponse<Any>>>, t: Throwable) {
                        onError(t.localizedMessage)
                        t.printStackTrace()
                    }
                })
    }

    /**
     * A successful login takes three requests: the login itself, then two follow-up fetches
     * started in parallel. onSuccess(user) fires only after both follow-ups finish, and at most
     * one onError is delivered.
     */
    fun login(loginRequest: LoginRequest,
              onError: (String?) -> Unit,
              onSuccess: (User) -> Unit) {

        SelsaNoRestApiManager.restApiService.login(loginRequest)
                .enqueue(object : Callback<DataResponse<BaseResponse<List<LoginResponse>>>> {
                    override fun onResponse(call: Call<DataResponse<BaseResponse<List<LoginResponse>>>>,
                                            response: Response<DataResponse<BaseResponse<List<LoginResponse>>>>) {

                        if (response.isSuccessful) {
                            val responseBody = response.body()
                            // Only the first element of result is used. An empty list, a missing
                            // result or a null userData all lead to onError(null) below.
                            val userData = responseBody?.data?.result?.getOrNull(0)?.userData
                            val status = responseBody?.data?.status

                            if (status == ResponseStatus.success && userData != null) {
                                val user = User.create(userData)
                                // Visited contents are cleared before the new user is stored, so
                                // each login starts with an empty visited list. The user is saved
                                // before the follow-up fetches run, so it stays stored even if one
                                // of them then reports an error.
                                sharedPreferencesManager.removeVisitedContents()
                                sharedPreferencesManager.putLoggedInUser(user)

                                // Success is reported only once both followed contents and saved videos are loaded
                                var isFollowedContentsLoaded = false
                                var isSavedVideosLoaded = false

                                // Shared by both error lambdas so that two failing fetches produce
                                // a single onError call. A failure in one fetch means its success
                                // flag never becomes true, so onSuccess is never called in that
                                // case.
                                var isErrorReported = false

                                // Besides signalling completion, this fetch writes the followed
                                // contents into preferences. By the time onSuccess runs,
                                // isContentFollowed reflects the server's list.
                                getFollowedContentsFromApi(user.email, { errorMessage ->
                                    if (!isErrorReported) {
                                        isErrorReported = true
                                        onError(errorMessage)
                                    }
                                }, {
                                    isFollowedContentsLoaded = true
                                    // Whichever fetch finishes second sees both flags true and
                                    // delivers the user. The first one to finish only sets its own
                                    // flag.
                                    if (isFollowedContentsLoaded && isSavedVideosLoaded) {
                                        onSuccess(user)
                                    }
                                })

                                // Also stores the saved videos in preferences, which isVideoSaved
                                // then reads.
                                getSavedVideosFromApi(user.email, { errorMessage ->
                                    if (!isErrorReported) {
                                        isErrorReported = true
                                        onError(errorMessage)
                                    }
                                }, {
                                    isSavedVideosLoaded = true
                                    if (isFollowedContentsLoaded && isSavedVideosLoaded) {
                                        onSuccess(user)
                                    }
                                })
                            } else {
                                // Reached when the status is not success or no user data came
                                // back. No local state has been changed at this point.
                                onError(null)
                            }
                        } else {
                            onError(response.message())
                        }
                    }

                    override fun onFailure(call: Call<DataResponse<BaseResponse<List<LoginResponse>>>>, t: Throwable) {
                        onError(t.localizedMessage)
                        t.printStackTrace()
                    }
                })
    }

    /**
     * Follows the same steps as login, including clearing visited contents, storing the user and
     * waiting for both follow-up fetches. It differs only in sending a FaceLoginRequest to the
     * facebookLogin endpoint.
     */
    fun facebookLogin(loginRequest: FaceLoginRequest,
              onError: (String?) -> Unit,
              onSuccess: (User) -> Unit) {

        SelsaNoRestApiManager.restApiService.facebookLogin(loginRequest)
                .enqueue(object : Callback<DataResponse<BaseResponse<List<LoginResponse>>>> {
                    override fun onResponse(call: Call<DataResponse<BaseResponse<List<LoginResponse>>>>,
                                            response: Response<DataResponse<BaseResponse<List<LoginResponse>>>>) {

                        if (response.isSuccessful) {
                            val responseBody = response.body()
                            val userData = responseBody?.data?.result?.getOrNull(0)?.userData
                            val status = responseBody?.data?.status

                            if (status == ResponseStatus.success && userData != null) {
                                val user = User.create(userData)
                                sharedPreferencesManager.removeVisitedContents()
                                sharedPreferencesManager.putLoggedInUser(user)

                                // Success is reported only once both followed contents and saved videos are loaded
                                var isFollowedContentsLoaded = false
                                var isSavedVideosLoaded = false

                                var isErrorReported = false

                                getFollowedContentsFromApi(user.email, { errorMessage ->
                                    if (!isErrorReported) {
                                        isErrorReported = true
                                        onError(errorMessage)
                                    }
                                }, {
                                    isFollowedContentsLoaded = true
                                    if (isFollowedContentsLoaded && isSavedVideosLoaded) {
                                        onSuccess(user)
                                    }
                                })

                                getSavedVideosFromApi(user.email, { errorMessage ->
                                    if (!isErrorReported) {
                                        isErrorReported = true
                                        onError(errorMessage)
                                    }
                                }, {
                                    isSavedVideosLoaded = true
                                    if (isFollowedContentsLoaded && isSavedVideosLoaded) {
                                        onSuccess(user)
                                    }
                                })
                            } else {
                                onError(null)
                            }
                        } else {
                            onError(response.message())
                        }
                    }

                    override fun onFailure(call: Call<DataResponse<BaseResponse<List<LoginResponse>>>>, t: Throwable) {
                        onError(t.localizedMessage)
                        t.printStackTrace()
                    }
                })
    }

    /**
     * Reports success from the status field alone, exactly as register does. No local state is
     * read or written.
     */
    fun forgotPassword(forgotPasswordRequest: ForgotPasswordRequest,
              onError: (String?) -> Unit,
              onSuccess: () -> Unit) {

        SelsaNoRestApiManager.restApiService.forgotPassword(forgotPasswordRequest)
                .enqueue(object : Callback<DataResponse<BaseResponse<Any>>> {
                    override fun onResponse(call: Call<DataResponse<BaseResponse<Any>>>,
                                            response: Response<DataResponse<BaseResponse<Any>>>) {
                        if (response.isSuccessful) {
                            val status = response.body()?.data?.status

                            if (status == ResponseStatus.success) {
                                onSuccess()
                            } else {
                                onError(null)
                            }
                        } else {
                            onError(response.message())
                        }
                    }

                    override fun onFailure(call: Call<DataResponse<BaseResponse<Any>>>, t: Throwable) {
                        onError(t.localizedMessage)
                        t.printStackTrace()
                    }
                })
    }

    /**
     * Reads only from preferences and makes no request. Returns null when nobody has logged in or
     * after logOut.
     */
    fun getLoggedInUser(): User? {
        return sharedPreferencesManager.getLoggedInUser()
    }

    /**
     * Removes only the stored user. Followed contents, saved videos and visited contents are not
     * cleared by this method.
     */
    fun logOut() {
        sharedPreferencesManager.removeLoggedInUser()
    }

    /**
     * Changes only the local copy of the user and sends nothing to the server. Does nothing when
     * no user is stored.
     */
    fun saveProfileImage(profileImagePath: String) {
        val loggedInUser = sharedPreferencesManager.getLoggedInUser()

        if (loggedInUser != null) {
            loggedInUser.profileImagePath = profileImagePath
            sharedPreferencesManager.putLoggedInUser(loggedInUser)
        }
    }

    /**
     * onSuccess is only ever called with true. A rejected edit arrives through onError instead.
     */
    fun editProfile(editProfileRequest: EditProfileRequest,
                    onError: (String?) -> Unit,
                    onSuccess: (Boolean) -> Unit) {

        SelsaNoRestApiManager.restApiService.editProfile(editProfileRequest)
                .enqueue(object : Callback<DataResponse<BaseResponse<List<MessageResponse>>>> {
                    override fun onResponse(call: Call<DataResponse<BaseResponse<List<MessageResponse>>>>,
                                            response: Response<DataResponse<BaseResponse<List<MessageResponse>>>>) {
                        if (response.isSuccessful) {
                            val responseBody = response.body()
                            val status = responseBody?.data?.status

                            if (status == ResponseStatus.success) {
                                // A user must already be stored before this response arrives; with
                                // none, the !! throws inside the callback.
                                val loggedInUser = sharedPreferencesManager.getLoggedInUser()!!
                                // Joins the given name parts with a single space, e.g. "Ada" and
                                // "Lovelace" give "Ada Lovelace"; no parts (a password change of a
                                // user without a name) keep the stored name.
                                listOfNotNull(editProfileRequest.name, editProfileRequest.lastName).joinToString(" ").trim()
                                    .takeIf { it.isNotEmpty() }?.let { loggedInUser.fullName = it }
                                // Written back even when no name parts were given, so the stored
                                // user is rewritten unchanged in that case.
                                sharedPreferencesManager.putLoggedInUser(loggedInUser)

                                onSuccess(true)
                            } else {
                                // Passes the server's first message as the error text. An empty or
                                // missing result list gives onError(null).
                                onError(response.body()?.data?.result?.getOrNull(0)?.message)
                            }
                        } else {
                            onError(response.message())
                        }
                    }

                    override fun onFailure(call: Call<DataResponse<BaseResponse<List<MessageResponse>>>>, t: Throwable) {
                        onError(t.localizedMessage)
                        t.printStackTrace()
                    }

                })
    }

    /**
     * toFollow picks the follow or unfollow endpoint. The local followed list is changed only when
     * the server answers true. contentTitle, contentUrl and contentImages are used only to build
     * the local Content when following.
     */
    fun follow(userWithContentIdRequest: UserWithContentIdRequest,
               contentTitle: String?,
               contentUrl: String?,
               contentImages: List<String>?,
               toFollow: Boolean,
               onError: (String?) -> Unit,
               onSuccess: (Boolean) -> Unit) {

        val call = if (toFollow) {
            SelsaNoRestApiManager.restApiService.followContent(userWithContentIdRequest)
        } else {
            SelsaNoRestApiManager.restApiService.unfollowContent(userWithContentIdRequest)
        }

        call.enqueue(object : Callback<DataResponse<BooleanResultResponse>> {
            override fun onResponse(call: Call<DataResponse<BooleanResultResponse>>,
                                    response: Response<DataResponse<BooleanResultResponse>>) {
                if (response.isSuccessful) {
                    val result = response.body()?.data?.result

                    // A missing body, data or result is treated as an error, unlike a false
                    // result, which still goes to onSuccess(false).
                    if (result != null) {
                        // A false result leaves preferences untouched and only reports false to
                        // the caller.
                        if (result) {
                            if (toFollow) {
                                // Builds a Content from the request's contentId and the caller's
                                // title, URL and images. The two null arguments leave those
                                // constructor positions empty.
                                val content = Content(
                                    userWithContentIdRequest.contentId,
                                    contentTitle,
                                    null,
                                    contentUrl,
                                    null,
                                    contentImages
                                )

                                sharedPreferencesManager.putFollowedContent(content)

                                // Sends the follow_content analytics event to Insider only after a
                                // confirmed follow. contentUrl is passed under the "content_id"
                                // key and contentTitle under "subject_name".
                                Insider.Instance.tagEvent("follow_content")
                                    .addParameterWithString("content_id", contentUrl)
                                    .addParameterWithString("subject_name", contentTitle)
                                    .build()

                            } else {
                                // Unfollow removes the local entry by the request's contentId, so
                                // no title or URL is needed.
                                sharedPreferencesManager.removeFollowedContent(userWithContentIdRequest.contentId)
                            }
                        }

                        onSuccess(result)
                    } else {
                        onError(null)
                    }
                } else {
                    onError(response.message())
                }
            }

            override fun onFailure(call: Call<DataResponse<BooleanResultResponse>>, t: Throwable) {
                onError(t.localizedMessage)
                t.printStackTrace()
            }

        })
    }

    /**
     * Scans the locally stored list and makes no request. A null list or an id that is not present
     * both give false. The result is only as current as the last follow, unfollow or
     * getFollowedContentsFromApi.
     */
    fun isContentFollowed(contentId: String): Boolean {
        sharedPreferencesManager.getFollowedContents()?.forEach { content ->
            if (content.id == contentId) {
                return true
            }
        }

        return false
    }

    /**
     * A null email is sent as an empty string. Every returned item is converted, marked as
     * followed and passed to putFollowedContents before onSuccess receives the same list.
     */
    fun getFollowedContentsFromApi(userEmail: String?, onError: (String?) -> Unit, onSuccess: (List<Content>) -> Unit) {
        SelsaNoRestApiManager.restApiService.getFollowedContents(userEmail ?: "")
                .enqueue(object : Callback<DataResponse<ResultResponse<List<FollowedContentResponse>>>> {
                    override fun onResponse(call: Call<DataResponse<ResultResponse<List<FollowedContentResponse>>>>,
                                            response: Response<DataResponse<ResultResponse<List<FollowedContentResponse>>>>) {
                        if (response.isSuccessful) {
                            val result = response.body()?.data?.result

                            if (result != null) {
                                val contents = arrayListOf<Content>()
                                // isFollowed is set here because the server response is the
                                // followed list itself, so every item in it is followed.
                                result.forEach { contents.add(Content.create(it).apply { isFollowed = true }) }

                                sharedPreferencesManager.putFollowedContents(contents)

                                onSuccess(contents)
                            } else {
                                onError(null)
                            }
                        } else {
                            onError(response.message())
                        }
                    }

                    override fun onFailure(call: Call<DataResponse<ResultResponse<List<FollowedContentResponse>>>>, t: Throwable) {
                        onError(t.localizedMessage)
                        t.printStackTrace()
                    }
                })
    }

    fun getFollowedContents(): List<Content>? {
        return sharedPreferencesManager.getFollowedContents()
    }

    /**
     * Mirrors follow for videos: toSave picks the endpoint, and only a true result changes
     * preferences.
     */
    fun saveVideo(userWithContentIdRequest: UserWithContentIdRequest,
                  video: Video,
                  toSave: Boolean,
                  onError: (String?) -> Unit,
                  onSuccess: (Boolean) -> Unit) {

        val call = if (toSave) {
            SelsaNoRestApiManager.restApiService.saveContent(userWithContentIdRequest)
        } else {
            SelsaNoRestApiManager.restApiService.unsaveContent(userWithContentIdRequest)
        }

        call.enqueue(object : Callback<DataResponse<BooleanResultResponse>> {
            override fun onResponse(call: Call<DataResponse<BooleanResultResponse>>,
                                    response: Response<DataResponse<BooleanResultResponse>>) {
                if (response.isSuccessful) {
                    val result = response.body()?.data?.result

                    if (result != null) {
                        if (result) {
                            if (toSave) {
                                // Sets the flag on the caller's own Video object before storing
                                // it, so the caller sees isSaved change too.
                                video.isSaved = true
                                sharedPreferencesManager.putSavedVideo(video)
                            } else {
                                // Unsaving removes by the request's contentId rather than by
                                // video.id.
                                sharedPreferencesManager.removeSavedVideo(userWithContentIdRequest.contentId)
                            }
                        }

                        onSuccess(result)
                    } else {
                        onError(null)
                    }
                } else {
                    onError(response.message())
                }
            }

            override fun onFailure(call: Call<DataResponse<BooleanResultResponse>>, t: Throwable) {
                onError(t.localizedMessage)
                t.printStackTrace()
            }

        })
    }

    /**
     * Linear scan of the locally stored saved videos, matched on id. A null list gives false.
     */
    fun isVideoSaved(videoId: String): Boolean {
        sharedPreferencesManager.getSavedVideos()?.forEach { video ->
            if (video.id == videoId) {
                return true
            }
        }

        return false
    }

    /**
     * A null email becomes an empty string. Every returned video is marked saved and stored via
     * putSavedVideos before onSuccess receives the same list.
     */
    fun getSavedVideosFromApi(userEmail: String?, onError: (String?) -> Unit, onSuccess: (List<Video>) -> Unit) {
        SelsaNoRestApiManager.restApiService.getSavedVideos(userEmail ?: "")
                .enqueue(object : Callback<DataResponse<ResultResponse<List<SavedVideoResponse>>>> {
                    override fun onResponse(call: Call<DataResponse<ResultResponse<List<SavedVideoResponse>>>>,
                                            response: Response<DataResponse<ResultResponse<List<SavedVideoResponse>>>>) {
                        if (response.isSuccessful) {
                            val result = response.body()?.data?.result

                            if (result != null) {
                                val videos = arrayListOf<Video>()
                                result.forEach { videos.add(Video.create(it).apply { isSaved = true }) }

                                sharedPreferencesManager.putSavedVideos(videos)

                                onSuccess(videos)
                            } else {
                                onError(null)
                            }
                        } else {
                            onError(response.message())
                        }
                    }

                    override fun onFailure(call: Call<DataResponse<ResultResponse<List<SavedVideoResponse>>>>, t: Throwable) {
                        onError(t.localizedMessage)
                        t.printStackTrace()
                    }
                })
    }

    fun getSavedVideos(): List<Video>? {
        return sharedPreferencesManager.getSavedVideos()
    }

    /**
     * Passes the server list straight through. Nothing is cached in preferences.
     */
    fun getNotifications(userEmail: String,
                         onError: (String?) -> Unit,
                         onSuccess: (List<Notification>) -> Unit) {

        SelsaNoRestApiManager.restApiService.getNotifications(userEmail)
                .enqueue(object : Callback<DataResponse<ResultResponse<List<Notification>>>> {
                    override fun onResponse(call: Call<DataResponse<ResultResponse<List<Notification>>>>,
                                            response: Response<DataResponse<ResultResponse<List<Notification>>>>) {
                        if (response.isSuccessful) {
                            val result = response.body()?.data?.result

                            if (result != null) {
                                onSuccess(result)
                            } else {
                                onError(null)
                            }
                        } else {
                            onError(response.message())
                        }
                    }

                    override fun onFailure(call: Call<DataResponse<ResultResponse<List<Notification>>>>, t: Throwable) {
                        onError(t.localizedMessage)
                        t.printStackTrace()
                    }
                })
    }

    /**
     * Forwards the server's boolean unchanged, so false reaches onSuccess rather than onError.
     * Only a missing result produces onError(null).
     */
    fun sendNotificationReadStatus(notificationRequest: NotificationRequest,
                      onError: (String?) -> Unit,
                      onSuccess: (Boolean) -> Unit) {

        SelsaNoRestApiManager.restApiService.sendNotificationReadInfo(notificationRequest)
                .enqueue(object : Callback<DataResponse<BooleanResultResponse>> {
                    override fun onResponse(call: Call<DataResponse<BooleanResultResponse>>,
                                            response: Response<DataResponse<BooleanResultResponse>>) {
                        if (response.isSuccessful) {
                            val result = response.body()?.data?.result

                            if (result != null) {
                                onSuccess(result)
                            } else {
                                onError(null)
                            }
                        } else {
                            onError(response.message())
                        }
                    }

                    override fun onFailure(call: Call<DataResponse<BooleanResultResponse>>, t: Throwable) {
                        onError(t.localizedMessage)
                        t.printStackTrace()
                    }
                })
    }

    /**
     * Forwards the server's string result to onSuccess. No local state is touched.
     */
    fun removeUserRemainingVideo(userRemainingRemoveRequest: UserRemainingRemoveRequest,
                                 onError: (String?) -> Unit, onSuccess: (String) -> Unit) {

        SelsaNoRestApiManager.restApiService.deleteUserRemaining(userRemainingRemoveRequest)
                .enqueue(object : Callback<DataResponse<StringResultResponse>> {
                    override fun onResponse(call: Call<DataResponse<StringResultResponse>>,
                                            response: Response<DataResponse<StringResultResponse>>) {
                        if (response.isSuccessful) {
                            val result = response.body()?.data?.result

                            if (result != null) {
                                onSuccess(result)
                            } else {
                                onError(null)
                            }
                        } else {
                            onError(response.message())
                        }
                    }

                    override fun onFailure(call: Call<DataResponse<StringResultResponse>>, t: Throwable) {
                        onError(t.localizedMessage)
                        t.printStackTrace()
                    }
                })
    }

    /**
     * Passes straight through to preferences. login and facebookLogin clear this list at each
     * successful login.
     */
    fun putVisitedContent(visitedContent: Content) {
        sharedPreferencesManager.putVisitedContent(visitedContent)
    }

    fun getVisitedContents(): List<Content>? {
        return sharedPreferencesManager.getVisitedContents()
    }

    /**
     * Same clear that login performs, offered for callers that need it outside a login.
     */
    fun removeVisitedContents() {
        sharedPreferencesManager.removeVisitedContents()
    }
}
