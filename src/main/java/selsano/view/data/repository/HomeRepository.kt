/*
 * Loads the data for the home and content detail screens from a GraphQL service and a REST
 * service. It turns the raw responses into internal models and passes them to onSuccess or onError
 * callbacks. Each fetch method can be used alone. getHomeData runs the slider, trailer, main page,
 * special-to-me and continue-watching requests inside a block on Dispatchers.IO, waits for all of
 * them and merges their results into the HomeData built from the main page. The
 * SharedPreferencesManager is read for the logged in user and the watched trailer ids, and it is
 * written when watched ids are pruned.
 */
package selsano.view.data.repository

import android.app.Application
import android.util.Log
import com.apollographql.apollo.api.Response
import selsano.view.data.local.SharedPreferencesManager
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
import selsano.view.data.model.internal.home.TrailerItem
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.model.response.common.ResultResponse
import selsano.view.data.model.response.home.HomeSliderResponse
import selsano.view.data.model.response.home.HomeSpecialToMeItem
import selsano.view.data.model.response.home.trailers.HomeTrailerContainerResponse
import selsano.view.data.model.response.home.trailers.HomeTrailerItemResponse
import selsano.view.data.model.response.home.trailers.HomeTrailersResponse
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.remote.rest.SelsaNoRestApiManager
import selsano.view.util.suspendCoroutineAsync
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response as RetrofitResponse
import unnamed.GetHomePageQuery
import unnamed.GetPhotoGalleryQuery
import unnamed.SeriesDetailQuery

/**
 * Handles and fetches Home page data
 */

class HomeRepository private constructor(application: Application) : BaseRepository() {

    /**
     * Created from the Application given to newInstance. It supplies the logged in user, whose
     * email is sent to the special-to-me and continue-watching calls. It also holds the watched
     * trailer ids that getHomeTrailers reads and prunes.
     */
    val sharedPreferencesManager: SharedPreferencesManager =
        SharedPreferencesManager.newInstance(application)
    /**
     * Fetches the main page template alone and maps it with homePageData, so the slider, trailers
     * list, special-to-me videos and continue-watching list are left unset. When mapping gives
     * null, onError receives the message of the first GraphQL error, or null if there is none.
     */
    fun getHomePageData(
        onError: (message: String?) -> Unit,
        onSuccess: (HomeData) -> Unit
    ) {
        GraphQLManager.getGraphQLService().getMainPageData(
            "/sablonlar/mobil/mobil-anasayfa",
            "/canli-yayin",
            "",
            "",
            onSuccess = { response: Response<GetHomePageQuery.Data> ->

                homePageData(response)?.let(onSuccess) ?: onError(response.errors?.firstOrNull()?.message)

            },
            onFailure = { onError(it.message) }
        )
    }

    /**
     * Pulls three feeds out of the main page template. Each control in the placeholder region is
     * matched by the IxName of its data source, and a matching feed is kept as a pair of the data
     * source Name and its mapped contents. Controls without a data source or with another IxName
     * are skipped. If a feed appears twice, the later one wins. A feed that is absent or empty
     * stays null in the result.
     */
    private fun homePageData(response: Response<GetHomePageQuery.Data>): HomeData? {
        var trailersFragments: Pair<String, List<TrailerContainer>?>? = null
        var programsFragments: Pair<String, List<Content>>? = null
        var seriesFragments: Pair<String, List<Content>>? = null
        // Null when the response carries no template regions (GraphQL errors or no data). Only the
        // first region named "placeholder" is read; the break below skips any later ones.
        for (item in response.data?.SuperContent()?.Template()?.Regions() ?: return null) {
            if (item.IxName() == "placeholder") {
                // Controls() is asserted non-null, so a placeholder region whose controls are null
                // throws here instead of returning null.
                for (content in item.Controls()!!) {
                    when (content.DataSource()?.IxName() ?: continue) {
                        "mobile-diziler-feed" -> {
                            val clips = content.DataSource()?.Contents() ?: continue

                            // An empty series feed leaves seriesFragments unchanged, so the home
                            // data holds null for it rather than an empty list.
                            if (clips.isNotEmpty()) {

                                val seriesData = clips.map { content -> Content.create(content) }
                                seriesFragments = Pair(content.DataSource()!!.Name(), seriesData)
                            }
                        }
                        "mobile-yeni-fragmanlar-feed" -> {
                            // Only the title is taken from the trailers feed. Its list stays null
                            // until getHomeData fills it from the separate trailers request,
                            // keeping this Name as the first element.
                            trailersFragments = Pair(content.DataSource()!!.Name(), null)
                        }

                        "mobile-programlar-feed" -> {
                            val clips = content.DataSource()?.Contents() ?: continue
                            if (clips.isNotEmpty()) {
                                val realitiesData = clips.map { content -> Content.create(content) }
                                programsFragments = Pair(content.DataSource()!!.Name(), realitiesData)
                            }
                        }
                    }

                }
                break
            }
        }
        // Three arguments stay null. getHomeData later sets the slider, special-to-me and
        // continue-watching properties on this object, while getHomePageData passes it on as is.
        return HomeData(null, trailersFragments, seriesFragments, programsFragments, null, null)
    }

    /**
     * Fetches the slider through the REST service. Only the items of the first data entry are
     * used, and items whose contentType is null are dropped. A successful response with no body,
     * no data or no first entry gives an empty list rather than an error.
     */
    fun getHomeSliderItems(onError: (String?) -> Unit, onSuccess: (List<HomeSliderItem>) -> Unit) {
        SelsaNoRestApiManager.getRestApiService().getHomeSlider().enqueue(object :
            Callback<HomeSliderResponse> {
            override fun onFailure(call: Call<HomeSliderResponse>, t: Throwable) {
                onError(t.localizedMessage)
                t.printStackTrace()

            }

            override fun onResponse(
                call: Call<HomeSliderResponse>,
                response: RetrofitResponse<HomeSliderResponse>
            ) {
                if (response.isSuccessful) {
                    val body = response.body()

                    val items = ArrayList<HomeSliderItem>()
                    val sliderItems = body?.data?.getOrNull(0)?.items
                    if (sliderItems != null) {
                        for (item in sliderItems) {
                            if (item.contentType != null)
                                items.add(HomeSliderItem.create(item))
                        }
                    }
                    onSuccess(items)
                } else onError(response.message())
            }

        })
    }

    /**
     * Fetches trailer containers and marks each trailer as watched when its id is among the stored
     * watched ids. After a complete pass, the stored ids are pruned against the ids just read.
     */
    fun getHomeTrailers(
        onError: (message: String?) -> Unit,
        onSuccess: (List<TrailerContainer>) -> Unit
    ) {
        SelsaNoRestApiManager.getRestApiService().getHomeTrailers().enqueue(object :
            Callback<HomeTrailersResponse> {
            override fun onFailure(call: Call<HomeTrailersResponse>, t: Throwable) {
                onError(t.localizedMessage)
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<HomeTrailersResponse>,
                response: RetrofitResponse<HomeTrailersResponse>
            ) {
                if (response.isSuccessful) {

                    val body = response.body()

                    val containers = ArrayList<TrailerContainer>()

                    // Stops collecting at the first container or trailer with missing data
                    run collect@{
                        // With no containers in the body, onSuccess gets an empty list and the
                        // stored watched ids are left untouched.
                        val trailerContainers = body?.data?.items ?: return@collect
                        // The ids of the trailers read, for the watched-trailer cleanup below.
                        val trailerIds = ArrayList<String>()
                        val watchedTrailersIds = sharedPreferencesManager.getWatchedTrailersIds()

                        for (trailerContainer: HomeTrailerContainerResponse in trailerContainers) {
                            val trailerItems = ArrayList<TrailerItem>()

                            // A container with null items, or a trailer with null mediaFiles, ends
                            // the whole collection. Containers added so far are kept, the partly
                            // filled one is dropped, and the pruning is skipped. Example: three
                            // containers where the second has a trailer without media files give a
                            // one-element list.
                            for (trailerItem: HomeTrailerItemResponse in trailerContainer.items ?: return@collect) {

                                trailerItem.mediaFiles ?: return@collect
                                // The container id tells each item its parent, and the third
                                // argument is its watched flag.
                                val item = TrailerItem.create(
                                    trailerItem,
                                    trailerContainer.id,
                                    watchedTrailersIds.contains(trailerItem.id)
                                )

                                trailerItems.add(item)
                                trailerIds.add(item.id)
                            }

                            containers.add(TrailerContainer.create(trailerContainer, trailerItems))
                        }

                        // Reached only when every container and trailer was read, so it always
                        // receives the complete list of trailer ids.
                        sharedPreferencesManager.removeRedundantWatchedTrailers(trailerIds)
                    }

                    // Called even when collection stopped early, with the containers gathered up
                    // to that point.
                    onSuccess(containers)
                } else onError(response.message())
            }

        })
    }

    /**
     * Fetches a detail page through GraphQL, passing the three top values on as counts for
     * episodes, trailers and special clips. The path is also given to contentDetailData for
     * ContentInfo. Because contentDetailData always returns an object, onError fires only on a
     * request failure, and a response with GraphQL errors still reaches onSuccess with null
     * fields.
     */
    fun getContentDetail(
        url: String,
        path: String,
        episodesTop: Int,
        trailersTop: Int,
        specialClipsTop: Int,
        onError: (message: String?) -> Unit,
        onSuccess: (ContentDetailData) -> Unit
    ) {
        GraphQLManager.getGraphQLService().getContentDetail(
            url,
            path,
            episodesTop,
            trailersTop,
            specialClipsTop,
            onSuccess = { response: Response<SeriesDetailQuery.Data> ->

                onSuccess(contentDetailData(response, path))

            },
            onFailure = { onError(it.localizedMessage) }
        )
    }

    /**
     * Sends the logged in user's email, or an empty string when nobody is logged in, and maps each
     * result item to a Video. A successful response without body, data or result gives an empty
     * list.
     */
    fun getHomeSpecialToMe(
        onError: (message: String?) -> Unit,
        onSuccess: (List<Video>) -> Unit
    ) {
        SelsaNoRestApiManager.getRestApiService()
            .getHomeSpecialToMe(sharedPreferencesManager.loggedInUser?.email ?: "")
            .enqueue(object :
                Callback<DataResponse<ResultResponse<List<HomeSpecialToMeItem>>>> {
                override fun onFailure(
                    call: Call<DataResponse<ResultResponse<List<HomeSpecialToMeItem>>>>,
                    t: Throwable
                ) {
                    onError(t.localizedMessage)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<DataResponse<ResultResponse<List<HomeSpecialToMeItem>>>>,
                    response: RetrofitResponse<DataResponse<ResultResponse<List<HomeSpecialToMeItem>>>>
                ) {
                    if (response.isSuccessful)
                        onSuccess(
                            response.body()?.data?.result?.map { item ->
                                Video.create(item)
                            } ?: emptyList()
                        )
                    else onError(response.message())
                }
            })
    }

    /**
     * Builds ContentDetailData section by section from the detail query. Each list section becomes
     * null, never an empty list, when it is absent or empty, so callers detect a missing section
     * by null alone. The series title from info is passed into every Video; when info is null,
     * those videos get a null title.
     */
    private fun contentDetailData(
        response: Response<SeriesDetailQuery.Data>,
        path: String
    ): ContentDetailData {
        val info = response.data?.seriesDetail()
            ?.let { content ->
                ContentInfo.create(
                    content,
                    path,
                    response.data?.seriesDescription()?.getOrNull(0)
                )
            }


        //Last episode
        var prevEpisode: Video? = null
        // Only the first entry of lastEpisode becomes the previous episode.
        val contentEpisodes = response.data?.lastEpisode()
        if (!contentEpisodes.isNullOrEmpty())
            prevEpisode = Video.create(
                contentEpisodes[0], info?.title
            )


        //Actors
        val actors = response.data?.cast()?.takeIf { it.isNotEmpty() }?.map { actor ->
            Actor.create(actor)
        }


        //Episodes
        val episodes = response.data?.chapter()?.takeIf { it.isNotEmpty() }?.map { episode ->
            Video.create(episode, info?.title)
        }

        //Trailers
        val trailers = response.data?.trailer()?.takeIf { it.isNotEmpty() }?.map { trailer ->
            Video.create(trailer, info?.title)
        }

        //Contest
        val contest =
            response.data?.contestDetail()?.let { if (it.isNotEmpty()) Contest.create(it[0]) else null }

        //News
        val news = response.data?.news()?.takeIf { it.isNotEmpty() }?.map { new ->
            News.create(new)
        }


        //Special Clips
        val specialClips =
            response.data?.specialClips()?.takeIf { it.isNotEmpty() }?.map { specialClip ->
                Video.create(specialClip, info?.title)
            }


        //Photo Gallery
        val photoGallery =
            response.data?.photoGallery()?.takeIf { it.isNotEmpty() }?.map { photoGal ->
                PhotoGallery.create(photoGal)
            }


        //Summaries
        val summaries =
            response.data?.summary()?.takeIf { it.isNotEmpty() }?.map { summary ->
                News.create(summary)
            }


        //Application Forms, without the mobile ones
        val forms =
            response.data?.form()?.takeIf { it.isNotEmpty() }?.filter { it.Url()?.contains("mobil") != true }
                ?.map { form ->
                    ApplicationForm.create(form)
                }

        // The argument order must match the ContentDetailData constructor. Here episodes come
        // before special clips and trailers, which differs from the order in which they are built
        // above.
        return ContentDetailData(
            info,
            prevEpisode,
            episodes,
            specialClips,
            trailers,
            contest,
            actors,
            news,
            photoGallery,
            summaries,
            forms
        )
    }

    /**
     * Fetches one photo gallery by URL. A response without data or without a gallery calls onError
     * with null, so callers must handle a null message.
     */
    fun getPhotoGallery(
        photoGalleryUrl: String,
        onError: (message: String?) -> Unit,
        onSuccess: (PhotoGallery) -> Unit
    ) {
        GraphQLManager.getGraphQLService().getPhotoGallery(
            photoGalleryUrl,
            { data: GetPhotoGalleryQuery.Data? ->
                val gallery = data?.photoGallery()
                if (gallery != null) onSuccess(PhotoGallery.create(gallery))
                else onError(null)
            },
            { throwable: Throwable -> onError(throwable.localizedMessage) }
        )
    }

    /**
     * Fetches the continue-watching list for userName, sending an empty string when userName is
     * null.
     */
    fun getUserRemaining(
        userName: String?,
        onError: (message: String?) -> Unit,
        onSuccess: (List<UserRemainingResponse>) -> Unit
    ) {
        SelsaNoRestApiManager.getRestApiService().getUserRemaining(userName ?: "")
            .enqueue(object :
                Callback<DataResponse<List<UserRemainingResponse>>> {
                override fun onFailure(
                    call: Call<DataResponse<List<UserRemainingResponse>>>,
                    t: Throwable
                ) {
                    onError(t.localizedMessage)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<DataResponse<List<UserRemainingResponse>>>,
                    response: RetrofitResponse<DataResponse<List<UserRemainingResponse>>>
                ) {


                    if (response.isSuccessful) {
                        val body = response.body()

                        onSuccess(
                            body?.data ?: run {
                                onError(null)
                                return
                            }
                        )
                    } else onError(response.message())
                }
            })
    }

    /**
     * Failure handling differs per source. Slider and trailer failures report onError and continue
     * with null, so onError can fire and onSuccess still follow. Main page failures (also an answer
     * without template regions) and special-to-me failures cancel this scope, so onSuccess is
     * never called. A continue-watching failure is silent and gives an empty list.
     */
    suspend fun getHomeData(
        onError: (message: String?) -> Unit,
        onSuccess: (HomeData) -> Unit
    ) {
        // All five requests are set up inside this block and awaited together at the end, so
        // onSuccess runs once, after every result is in. withContext suspends the caller until the
        // block finishes.
        withContext(Dispatchers.IO) {
            // A slider failure still resumes, with null, so the home data comes out without a
            // slider.
            val sliderItems = suspendCoroutineAsync<List<HomeSliderItem>?> { continuation ->
                getHomeSliderItems(onError = {
                    onError(it)
                    Log.d("isa","slider")
                    continuation.resume(null)
                },
                    onSuccess = continuation::resume
                )
            }

            val trailers = suspendCoroutineAsync<List<TrailerContainer>?> { continuation ->
                getHomeTrailers(onError = {
                    onError(it)
                    continuation.resume(null)
                    Log.d("isa","trailer")
                }, onSuccess = continuation::resume)
            }

            // The main page result is required. Both of its failure paths cancel the withContext
            // scope instead of resuming, so homeData is never null after await.
            val homeData = suspendCoroutineAsync<HomeData> { continuation ->
                GraphQLManager.getGraphQLService().getMainPageData(
                    "/sablonlar/mobil/mobil-anasayfa",
                    "/canli-yayin",
                    "",
                    "",
                    onSuccess = { response: Response<GetHomePageQuery.Data> ->
                        homePageData(response)?.let { continuation.resume(it) } ?: run {
                            onError(response.errors?.firstOrNull()?.message)
                            this@withContext.cancel()
                        }
                    },
                    onFailure = {
                        onError(it.message)
                        Log.d("isa","home")
                        this@withContext.cancel()
                    }
                )
            }

            // For a guest, the result is null and no request is made.
            val specialToMeVideos = suspendCoroutineAsync<List<Video>?> { continuation ->
                if (sharedPreferencesManager.loggedInUser != null)
                    getHomeSpecialToMe(onError = {
                        onError(it)
                        Log.d("isa","videos")
                        this@withContext.cancel()
                    }, onSuccess = continuation::resume)
                else continuation.resume(null)


            }

            // A failure here resumes with an empty list, which stays distinct from the null given
            // for a guest.
            val continueWatchingList = suspendCoroutineAsync<List<UserRemainingResponse>?> { continuation ->
                val loggedInUser = sharedPreferencesManager.loggedInUser
                if (loggedInUser != null)
                    getUserRemaining(
                        loggedInUser.email,
                        onError = {
                            continuation.resume(emptyList())
                            Log.d("isacan","watchlist")
                        },
                        onSuccess = continuation::resume
                    )
                else continuation.resume(null)
            }

            val homeSliderItems = sliderItems.await()
            val homeTrailersContainer = trailers.await()
            val homeHomeData = homeData.await()
            val homeSpecialToMeVideos = specialToMeVideos.await()
            val homeContinueWatchingList = continueWatchingList.await()

            homeHomeData.sliderData = homeSliderItems
            // Keeps the feed title from the main page, or an empty string when the trailers feed
            // was absent. It pairs that title with the separately fetched containers, which are
            // null after a trailer failure.
            homeHomeData.trailersData =
                homeHomeData.trailersData?.first.orEmpty() to
                        homeTrailersContainer
            homeHomeData.specialToMeVideos = homeSpecialToMeVideos
            homeHomeData.continueWatchingList = homeContinueWatchingList

            // onSuccess is called while still on the IO dispatcher.
            onSuccess(homeHomeData)
        }
    }

    companion object {

        /**
         * Builds a new repository on each call, each with its own SharedPreferencesManager.
         */
        fun newInstance(application: Application): HomeRepository {
            return HomeRepository(application)
        }
    }
}
