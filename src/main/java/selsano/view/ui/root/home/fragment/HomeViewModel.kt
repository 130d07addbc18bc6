/*
 * Loads and holds the data for the home screen, the content detail screen and the photo gallery,
 * and passes follow and notification actions to the user repository. getHomeData gathers five
 * sources: the REST slider, repository trailers, the GraphQL main page, personal videos and the
 * continue-watching list. It merges them into the HomeData built from the main page and posts the
 * result to homeData. Content detail and photo gallery requests post one-shot events. Most
 * failures are reported through the shared errorMessage event. Follow and notification calls
 * return a LiveData that repository callbacks fill in later.
 */
package selsano.view.ui.root.home.fragment

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import selsano.view.data.model.internal.Contest
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ApplicationForm
import selsano.view.data.model.internal.detail.ContentDetailData
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.home.HomeData
import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.NotificationRequest
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.model.response.home.HomeSliderResponse
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.remote.rest.SelsaNoRestApiManager
import selsano.view.data.repository.HomeRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent
import selsano.view.util.suspendCoroutineAsync

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Extends AndroidViewModel so the Application can be handed to both repositories when they are
 * created.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Internal so other code in the module can reach it; its sharedPreferencesManager is also what
     * getHomeData uses to decide whether a user is logged in.
     */
    internal val homeRepository = HomeRepository.newInstance(application)
    private val userRepository = UserRepository.newInstance(application)

    /**
     * Writable source behind homeData; only getHomeData writes to it, once per load, after every
     * section has arrived.
     */
    internal val mutableHomeData = MutableLiveData<HomeData>()
    // Both hand each answer to one observer once, so a push link never acts on what an earlier
    // link loaded.
    val mutableContentDetailData = SingleLiveEvent<ContentDetailData>()

    /**
     * Only getPhotoGallery writes here; screens observe the read-only photoGallery view below.
     */
    private val mutablePhotoGallery = SingleLiveEvent<PhotoGallery>()
    val photoGallery: LiveData<PhotoGallery> = mutablePhotoGallery

    val homeData: LiveData<HomeData> = mutableHomeData

    /**
     * Error channel shared by every request in this class. It is nullable because some paths post
     * null: getPhotoGallery posts null when no gallery items come back, and the main page posts
     * the first GraphQL error's message, which may be absent.
     */
    val errorMessage = SingleLiveEvent<String?>()

    private val mutableUserRemainingData = MutableLiveData<List<UserRemainingResponse>>()
    val userRemainingData: LiveData<List<UserRemainingResponse>> =
        mutableUserRemainingData

    /**
     * Used only by sendNotificationReadInfo; getNotificationStatus declares a local with the same
     * name, so the two never share values.
     */
    private val notificationReadStatus = MutableLiveData<Boolean>()

    /**
     * Runs on the IO dispatcher inside viewModelScope, so the work stops when the ViewModel is
     * cleared. Each section is wrapped as a deferred whose callback resumes it. Slider, trailer
     * and watchlist failures resume with null or empty values, so the page still builds. A main
     * page failure or a personal-videos failure calls cancel() instead, and then no HomeData is
     * posted.
     */
    fun getHomeData() {
        viewModelScope.launch { withContext(Dispatchers.IO) {

            // Fetches the slider over REST with Retrofit's enqueue, turning the callback into a
            // value the merge step can await.
            val sliderDeferred = suspendCoroutineAsync<List<HomeSliderItem>?> { cont ->
                SelsaNoRestApiManager.getRestApiService().getHomeSlider()
                    .enqueue(object : Callback<HomeSliderResponse> {
                        override fun onResponse(
                            call: Call<HomeSliderResponse>,
                            response: Response<HomeSliderResponse>
                        ) {
                            if (response.isSuccessful) {
                                val responseBody = response.body()
                                val slidersData: MutableList<HomeSliderItem> = ArrayList()

                                // Only the first element of data is read. Items without a
                                // contentType are dropped. A successful response with a null body
                                // still resumes with an empty list.
                                responseBody?.data?.getOrNull(0)?.items?.forEach {
                                    if (it.contentType != null) slidersData.add(HomeSliderItem.create(it))
                                }
                                cont.resume(slidersData)
                            } else {
                                // A non-2xx response reports the HTTP message and resumes with
                                // null, so the home page is still built with no slider.
                                errorMessage.postValue(response.message())
                                Log.d("tomas", "slider")
                                cont.resume(null)

                            }
                        }

                        // Network or parsing failures behave like an unsuccessful response: the
                        // error is reported and the slider becomes null.
                        override fun onFailure(call: Call<HomeSliderResponse>, t: Throwable) {
                            errorMessage.postValue(t.localizedMessage)
                            Log.d("tomas", "slider")
                            cont.resume(null)

                            t.printStackTrace()
                        }
                    })
            }

            // The first callback is the error path and the second is the success path. An error
            // yields null trailers rather than stopping the load.
            val trailerDeferred = suspendCoroutineAsync<List<TrailerContainer>?> { cont ->
                homeRepository.getHomeTrailers({
                    errorMessage.postValue(it)
                    cont.resume(null)
                    Log.d("tomas", "trailer")
                },
                    { cont.resume(it) }
                )
            }

            // The GraphQL main page supplies the HomeData object that every other section is
            // merged into, so this is the one section whose failure stops the whole load.
            val mainPageDeferred = suspendCoroutineAsync<HomeData> { cont ->
                GraphQLManager.getGraphQLService().getMainPageData(
                    "/sablonlar/mobil/mobil-anasayfa",
                    "/canli-yayin",
                    "",
                    "",
                    onSuccess = {
                        var newPrograms: Pair<String, List<Content>>? = null
                        var newSeries: Pair<String, List<Content>>? = null
                        var trailers: Pair<String, List<TrailerContainer>?>? = null
                        val responseBody = it.data

                        // Only the first placeholder region is read. An answer without template
                        // regions (GraphQL errors or no data) fails as onFailure does.
                        run regionsLoop@{
                            (responseBody?.SuperContent()?.Template()?.Regions() ?: run {
                                // The return leaves onSuccess without resuming the continuation;
                                // after cancel() the load ends before anything is posted.
                                errorMessage.postValue(it.errors?.firstOrNull()?.message)
                                cancel()
                                return@getMainPageData
                            }).forEach {
                                if (it.IxName() == "placeholder") {
                                    // Controls is assumed non-null for the placeholder region.
                                    // Controls whose data source has no IxName are skipped. If two
                                    // controls use the same feed, the later one overwrites the
                                    // earlier pair.
                                    it.Controls()!!.forEach {
                                        when (it.DataSource()?.IxName() ?: return@forEach) {
                                            "mobile-programlar-feed" -> {
                                                val list = it.DataSource()?.Contents()
                                                // A missing or empty feed leaves the pair null, so
                                                // that section is absent from HomeData rather than
                                                // shown empty.
                                                if (!list.isNullOrEmpty()) {
                                                    val contents: MutableList<Content> = ArrayList()
                                                    list.forEach { _content ->
                                                        contents.add(Content.create(_content))
                                                    }
                                                    newPrograms = Pair(it.DataSource()!!.Name(), contents)
                                                }
                                            }
                                            "mobile-diziler-feed" -> {
                                                val list = it.DataSource()?.Contents()
                                                if (!list.isNullOrEmpty()) {
                                                    val contents: MutableList<Content> = ArrayList()
                                                    list.forEach { _content ->
                                                        contents.add(Content.create(_content))
                                                    }
                                                    newSeries = Pair(it.DataSource()!!.Name(), contents)
                                                }
                                            }
                                            "mobile-yeni-fragmanlar-feed" -> {
                                                // Only the feed's title is kept here. The trailer
                                                // list itself comes from trailerDeferred and is
                                                // attached during the merge below.
                                                trailers = Pair(it.DataSource()!!.Name(), null)
                                            }
                                        }
                                    }
                                    return@regionsLoop
                                }
                            }
                        }

                        val newHomeData = HomeData(null, trailers, newSeries, newPrograms, null, null)
                        cont.resume(newHomeData)
                    },
                    onFailure = {
                        errorMessage.postValue(it.message)
                        Log.d("tomas", "home")
                        cancel()
                    }
                )
            }

            // Personal videos are only requested for a logged-in user; otherwise this resumes with
            // null. A repository error cancels the whole load instead of resuming.
            val specialToMeDeferred = suspendCoroutineAsync<List<Video>?> { cont ->
                if (homeRepository.sharedPreferencesManager
                        .getLoggedInUser() != null
                ) {
                    homeRepository.getHomeSpecialToMe(
                        {
                            errorMessage.postValue(it)
                            Log.d("tomas", "videos")
                            cancel()
                        },
                        { cont.resume(it) }
                    )
                } else {
                    cont.resume(null)
                }
            }

            // The result tells the cases apart: null means no logged-in user, an empty list means
            // the request failed or returned no data, and a non-empty list is the
            // continue-watching content.
            val watchlistDeferred = suspendCoroutineAsync<List<UserRemainingResponse>?> { cont ->

                val userTmp = homeRepository.sharedPreferencesManager
                    .getLoggedInUser()

                if (userTmp != null) {
                    // A user without an email sends an empty string, so the request is still made.
                    SelsaNoRestApiManager.getRestApiService()
                        .getUserRemaining(userTmp.email ?: "")
                        .enqueue(object :
                            Callback<DataResponse<List<UserRemainingResponse>>> {
                            override fun onResponse(
                                call: Call<DataResponse<List<UserRemainingResponse>>>,
                                response: Response<DataResponse<List<UserRemainingResponse>>>
                            ) {
                                if (response.isSuccessful) {
                                    val responseBody = response.body()
                                    // A successful response with null data is treated the same as
                                    // a failure: it resumes with an empty list.
                                    if (responseBody?.data != null) {
                                        cont.resume(responseBody.data)
                                    } else {
                                        cont.resume(emptyList())
                                        Log.d("tomasvik", "watchlist")

                                    }
                                } else {
                                    response.message()
                                    cont.resume(emptyList())
                                    Log.d("tomasvik", "watchlist")
                                }
                            }

                            override fun onFailure(
                                call: Call<DataResponse<List<UserRemainingResponse>>>,
                                t: Throwable
                            ) {
                                t.localizedMessage
                                cont.resume(emptyList())
                                Log.d("tomasvik", "watchlist")
                                t.printStackTrace()
                            }
                        })
                } else {
                    cont.resume(null)
                }
            }

            // The awaits run in a fixed order, and the merge runs only after all five have
            // produced values. A cancelled section throws out of here, skipping the post.
            val sliderData = sliderDeferred.await()
            val trailersData = trailerDeferred.await()
            val restApiData = mainPageDeferred.await()
            val specialToMeData = specialToMeDeferred.await()
            val continueWatching = watchlistDeferred.await()

            // The slider, special and watchlist fields replace whatever HomeData's constructor
            // left there; the main page never fills them.
            restApiData.sliderData = sliderData
            // The title comes from the main page and the list from the trailer request. If the
            // trailers feed was named "Fragmanlar", the result is Pair("Fragmanlar", trailerList).
            // Without that feed the result is Pair("", trailerList), and the list may still be
            // null.
            restApiData.trailersData = Pair(
                restApiData.trailersData?.first ?: "",
                trailersData
            )

            restApiData.specialToMeVideos = specialToMeData
            restApiData.continueWatchingList = continueWatching

            // Program and series items have their follow flags set from local user data before the
            // page is published, so follow buttons show the stored state.
            restApiData.programsData?.second?.let { fixContentsFollowData(it) }
            restApiData.seriesData?.second?.let { fixContentsFollowData(it) }

            // postValue is needed because this runs on an IO thread; setValue would throw there.
            mutableHomeData.postValue(restApiData)
        } }
    }

    /**
     * Each call returns a new LiveData that the follow callback fills with its result or with
     * false on error. The request asks to follow when isFollowed is false or null, and to unfollow
     * when it is true.
     */
    fun followContent(userEmail: String, content: Content): LiveData<Boolean> {
        val followStatusLiveData = MutableLiveData<Boolean>()

        // content.id must be non-null, or the !! throws before any request is made.
        userRepository
            .follow(
                UserWithContentIdRequest(userEmail, content.id!!),
                content.title,
                content.url,
                content.images,
                content.isFollowed != true,
                {
                    // These callbacks use setValue, which LiveData only allows on the main thread,
                    // so the repository must call them there.
                    followStatusLiveData.value = false
                    errorMessage.value = it
                }
            ) {
                followStatusLiveData.value = it
            }
        return followStatusLiveData
    }

    /**
     * Changes the given Content objects in place. Items with a null id keep their current
     * isFollowed value.
     */
    internal fun fixContentsFollowData(contents: List<Content>) {
        contents.forEach {
            if (it.id != null) it.isFollowed = isContentFollowed(it.id!!)
        }
    }

    /**
     * These getters ask the repository on every access, so they always reflect the latest stored
     * user data instead of a cached copy.
     */
    val loggedInUser: User? get() = userRepository.getLoggedInUser()
    val followedContents: List<Content>? get() = userRepository.getFollowedContents()
    val savedVideos: List<Video>? get() = userRepository.getSavedVideos()
    fun isContentFollowed(contentId: String): Boolean =
        userRepository.isContentFollowed(contentId)

    val visitedContents: List<Content>? get() = userRepository.getVisitedContents()

    /**
     * The returned LiveData receives false once if any notification is unread. If all are read, or
     * the request fails, it receives nothing, and a failure only reaches errorMessage.
     */
    fun getNotificationStatus(userName: String): LiveData<Boolean> {
        val notificationReadStatus = MutableLiveData<Boolean>()

        userRepository.getNotifications(userName, {
            errorMessage.postValue(it)
        }) {
            // The labelled run lets the return stop the loop at the first unread notification, so
            // false is posted at most once per call.
            run breakLabel@{
                it.forEach {
                    if (!it.readStatus) {
                        notificationReadStatus.postValue(it.readStatus)
                        return@breakLabel
                    }
                }
            }
        }
        return notificationReadStatus
    }

    /**
     * Unlike getNotificationStatus, every call returns the same shared LiveData, so each
     * successful send posts into the one stream that earlier callers may still be observing.
     */
    fun sendNotificationReadInfo(userName: String): LiveData<Boolean> {
        userRepository.sendNotificationReadStatus(
            NotificationRequest(userName),
            {
                errorMessage.postValue(it)
            }
        ) {
            notificationReadStatus.postValue(it)

        }
        return notificationReadStatus
    }

    /**
     * Posts one ContentDetailData event on success, or an error message on failure. Sections the
     * response lacks, or returns empty, stay null in the result.
     */
    fun getContentDetailData(contentUrl: String, contentPath: String?) {

        // contentPath is declared nullable, but the !! throws if null is passed.
        GraphQLManager.getGraphQLService().getContentDetail(
            contentUrl = contentUrl,
            dataPath = contentPath!!,
            itemsPerPage = 20,
            page = 20,
            videoCount = 20,
            onSuccess = {
                var newSeriesInfo: ContentInfo? = null
                var lastEpisode: Video? = null
                var newCast: MutableList<Actor>? = null
                var newEpisodes: MutableList<Video>? = null
                var newTrailers: MutableList<Video>? = null
                var newContest: Contest? = null
                var newNewsList: MutableList<News>? = null
                var newClips: MutableList<Video>? = null
                var newPhotoGalleries: MutableList<PhotoGallery>? = null
                var newSummaries: MutableList<News>? = null
                var newFormList: MutableList<ApplicationForm>? = null


                it.data?.seriesDetail()?.let { seriesDetail ->
                    it.data
                        ?.seriesDescription()
                        ?.getOrNull(0)
                        ?.let { seriesDescription ->
                            newSeriesInfo = ContentInfo.create(seriesDetail, contentPath, seriesDescription)
                        } ?: kotlin.run {
                        // When no description entry exists, the info is built from the series
                        // detail alone.
                        newSeriesInfo = ContentInfo.create(seriesDetail, contentPath, null)
                    }
                }

                it.data?.lastEpisode()?.let { seriesLastEpisode ->
                    if (!seriesLastEpisode.isNullOrEmpty())
                        // Only the first last-episode entry is used. The series info is built
                        // before the videos because every Video.create here takes its title.
                        lastEpisode = Video.create(seriesLastEpisode[0], newSeriesInfo?.title)
                }

                it.data?.cast()?.let { seriesCast ->
                    if (!seriesCast.isNullOrEmpty()) {
                        // The list is created only when the source is non-empty, so consumers see
                        // null rather than an empty list. The same rule applies to each list
                        // section below.
                        newCast = mutableListOf()
                        seriesCast.forEach { _cast ->
                            newCast!!.add(Actor.create(_cast))
                        }
                    }
                }

                it.data?.chapter()?.let { seriesEpisodes ->
                    if (!seriesEpisodes.isNullOrEmpty()) {
                        newEpisodes = mutableListOf()
                        seriesEpisodes.forEach { _chapter ->
                            newEpisodes!!.add(Video.create(_chapter, newSeriesInfo?.title))
                        }
                    }
                }

                it.data?.trailer()?.let { seriesTrailers ->
                    if (!seriesTrailers.isNullOrEmpty()) {
                        newTrailers = mutableListOf()
                        seriesTrailers.forEach { _trailer ->
                            newTrailers!!.add(Video.create(_trailer, newSeriesInfo?.title))
                        }
                    }
                }

                it.data?.contestDetail()?.let { seriesContest ->
                    if (!seriesContest.isNullOrEmpty()) {
                        // Only the first contest in the response is kept.
                        newContest = Contest.create(seriesContest[0])
                    }
                }

                it.data?.news()?.let { seriesNewsList ->
                    if (!seriesNewsList.isNullOrEmpty()) {
                        newNewsList = mutableListOf()
                        seriesNewsList.forEach { _news ->
                            newNewsList!!.add(News.create(_news))
                        }
                    }
                }

                it.data?.specialClips()?.let { seriesClips ->
                    if (!seriesClips.isNullOrEmpty()) {
                        newClips = mutableListOf()
                        seriesClips.forEach { _clip ->
                            newClips!!.add(Video.create(_clip, newSeriesInfo?.title))
                        }
                    }
                }

                it.data?.photoGallery()?.let { seriesPhotoGalleries ->
                    if (!seriesPhotoGalleries.isNullOrEmpty()) {
                        newPhotoGalleries = mutableListOf()
                        seriesPhotoGalleries.forEach { _controlContent ->
                            newPhotoGalleries!!.add(PhotoGallery.create(_controlContent))
                        }
                    }
                }

                it.data?.summary()?.let { seriesSummaries ->
                    if (!seriesSummaries.isNullOrEmpty()) {
                        newSummaries = mutableListOf()
                        seriesSummaries.forEach { _controlContent ->
                            newSummaries!!.add(News.create(_controlContent))
                        }
                    }
                }

                it.data?.form()?.let { seriesForm ->
                    if (!seriesForm.isNullOrEmpty()) {
                        // Forms whose URL contains "mobil" are skipped, and forms with a null URL
                        // are kept. If every form is skipped, the result is an empty list, not
                        // null.
                        newFormList = mutableListOf()
                        seriesForm.forEach { _form ->
                            if (_form.Url()?.contains("mobil") != true) {
                                newFormList!!.add(ApplicationForm.create(_form))
                            }
                        }
                    }
                }

                val contentDetailData = ContentDetailData(
                    newSeriesInfo,
                    lastEpisode,
                    newEpisodes,
                    newClips,
                    newTrailers,
                    newContest,
                    newCast,
                    newNewsList,
                    newPhotoGalleries,
                    newSummaries,
                    newFormList
                )
                mutableContentDetailData.postValue(contentDetailData)
            },
            onFailure = {
                errorMessage.postValue(it.localizedMessage)
            }
        )
    }

    /**
     * Posts the gallery to photoGallery when the response has gallery items. A missing response or
     * a missing gallery posts null to errorMessage instead.
     */
    fun getPhotoGallery(photoGalleryUrl: String) {
        GraphQLManager.getGraphQLService().getPhotoGallery(
            photoGalleryUrl = photoGalleryUrl,
            onSuccess = {
                val galleryItems = it?.photoGallery()

                if (galleryItems != null) {
                    val photoGallery = PhotoGallery.create(galleryItems)
                    mutablePhotoGallery.postValue(photoGallery)
                } else {
                    // A null message here still fires an errorMessage event, so observers must
                    // handle null as an error without text.
                    errorMessage.postValue(null)
                }
            },
            onFailure = {
                errorMessage.postValue(it.localizedMessage)
            }
        )
    }
}
