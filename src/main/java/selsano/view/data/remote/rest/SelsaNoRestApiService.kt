/*
 * Declares the backend endpoints as a Retrofit interface: each method maps to one HTTP verb and
 * relative path, sends a username query or a request object as the JSON body, and returns a Call
 * that runs only when the caller executes or enqueues it. Most replies come wrapped in
 * DataResponse, with ResultResponse, BaseResponse or a boolean or string result inside;
 * getAppAdData is the exception and goes to a full URL.
 */
package selsano.view.data.remote.rest

import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.profile.Notification
import selsano.view.data.model.request.user.EditProfileRequest
import selsano.view.data.model.request.user.FaceLoginRequest
import selsano.view.data.model.request.user.ForgotPasswordRequest
import selsano.view.data.model.request.user.LoginRequest
import selsano.view.data.model.request.user.NotificationRequest
import selsano.view.data.model.request.user.RegisterRequest
import selsano.view.data.model.request.user.UserRemainingRemoveRequest
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.model.response.BaseResponse
import selsano.view.data.model.response.MessageResponse
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.model.response.common.ResultResponse
import selsano.view.data.model.response.common.ads.AppAdData
import selsano.view.data.model.response.home.HomeSliderResponse
import selsano.view.data.model.response.home.HomeSpecialToMeItem
import selsano.view.data.model.response.home.trailers.HomeTrailersResponse
import selsano.view.data.model.response.search.SearchResponse
import selsano.view.data.model.response.user.BooleanResultResponse
import selsano.view.data.model.response.user.FollowedContentResponse
import selsano.view.data.model.response.user.LoginResponse
import selsano.view.data.model.response.user.SavedVideoResponse
import selsano.view.data.model.response.user.StringResultResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface SelsaNoRestApiService {

    /**
     * top defaults to 50 items; a null skip is left out of the query string by Retrofit, so the
     * first page needs no offset.
     */
    @GET("actions/mobilapisearch")
    fun getSearch(
        @Query("keyword") keyword: String,
        @Query("contentTypes") contentTypes: String,
        @Query("top") count: Int = 50,
        @Query("skip") skipCount: Int? = null
    ): Call<DataResponse<SearchResponse>>

    /**
     * The platform filter is fixed in the path, so both home calls always ask for the android
     * variant.
     */
    @GET("actions/mainheadline?platform=android")
    fun getHomeSlider(): Call<HomeSliderResponse>

    @GET("actions/stories?platform=android")
    fun getHomeTrailers(): Call<HomeTrailersResponse>

    @GET("actions/getspecialtome")
    fun getHomeSpecialToMe(@Query("username") userName: String): Call<DataResponse<ResultResponse<List<HomeSpecialToMeItem>>>>

    /**
     * The same account/userfollow path serves GET to list followed items and POST, in
     * followContent, to add one.
     */
    @GET("account/userfollow")
    fun getFollowedContents(@Query("username") userName: String): Call<DataResponse<ResultResponse<List<FollowedContentResponse>>>>

    @GET("account/usersaved")
    fun getSavedVideos(@Query("username") userName: String): Call<DataResponse<ResultResponse<List<SavedVideoResponse>>>>

    /**
     * Both login calls share one reply shape, a BaseResponse holding a list of LoginResponse.
     */
    @POST("account/FacebookLoginMobileCallback")
    fun facebookLogin(@Body loginRequest: FaceLoginRequest): Call<DataResponse<BaseResponse<List<LoginResponse>>>>

    @POST("account/login")
    fun login(@Body loginRequest: LoginRequest): Call<DataResponse<BaseResponse<List<LoginResponse>>>>

    /**
     * With Any as the payload type, Gson decodes whatever body arrives into plain maps, lists or
     * primitives.
     */
    @POST("account/register")
    fun register(@Body registerRequest: RegisterRequest): Call<DataResponse<BaseResponse<Any>>>

    @POST("account/userfollow")
    fun followContent(@Body userWithContentIdRequest: UserWithContentIdRequest): Call<DataResponse<BooleanResultResponse>>

    @POST("account/usersaved")
    fun saveContent(@Body userWithContentIdRequest: UserWithContentIdRequest): Call<DataResponse<BooleanResultResponse>>

    /**
     * The two remove calls pair with followContent and saveContent, take the same request type and
     * return the same boolean result.
     */
    @POST("account/userfollowremove")
    fun unfollowContent(@Body userWithContentIdRequest: UserWithContentIdRequest): Call<DataResponse<BooleanResultResponse>>

    @POST("account/usersavedremove")
    fun unsaveContent(@Body userWithContentIdRequest: UserWithContentIdRequest): Call<DataResponse<BooleanResultResponse>>

    @POST("account/forgotpassword")
    fun forgotPassword(@Body forgotPasswordRequest: ForgotPasswordRequest): Call<DataResponse<BaseResponse<Any>>>

    /**
     * Unlike the other account writes this one uses PUT, and the reply carries a list of
     * MessageResponse.
     */
    @PUT("account/editprofile")
    fun editProfile(@Body editProfileRequest: EditProfileRequest): Call<DataResponse<BaseResponse<List<MessageResponse>>>>

    /**
     * The list sits directly in DataResponse here, without the ResultResponse layer the other list
     * calls use.
     */
    @GET("actions/getuserremaining")
    fun getUserRemaining(@Query("username") userName: String): Call<DataResponse<List<UserRemainingResponse>>>

    @POST("account/userremainingremove")
    fun deleteUserRemaining(@Body userRemainingRemoveRequest: UserRemainingRemoveRequest): Call<DataResponse<StringResultResponse>>

    @POST("actions/postuserremaining")
    fun postVideoLoggerData(@Body loggerUser: VideoLoggerUser): Call<DataResponse<BooleanResultResponse>>

    @GET("account/usernotifications")
    fun getNotifications(@Query("username") userName: String): Call<DataResponse<ResultResponse<List<Notification>>>>

    @POST("account/usernotificationreaddate")
    fun sendNotificationReadInfo(@Body sendNotificationRequest: NotificationRequest): Call<DataResponse<BooleanResultResponse>>

    /**
     * Retrofit uses the full adUrl in place of the base URL when it is absolute, and the reply is
     * parsed straight into AppAdData with no wrapper.
     */
    @GET
    fun getAppAdData(@Url adUrl: String): Call<AppAdData>
}
