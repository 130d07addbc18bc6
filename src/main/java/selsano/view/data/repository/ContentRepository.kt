/*
 * Fetches content data through GraphQLManager.graphQLService and maps the GraphQL results into the
 * app's internal models. Each public method passes its arguments straight to the service, along
 * with two lambdas. The success lambda converts the response into models and calls onSuccess. The
 * error lambda takes the message from the throwable and calls onError. The repository holds no
 * state of its own, so calls do not depend on each other and can be made in any order.
 */
package selsano.view.data.repository

import com.apollographql.apollo.api.Response
import selsano.view.data.model.internal.Contest
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ApplicationForm
import selsano.view.data.model.internal.detail.ContentDetailData
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.request.DataOrder
import selsano.view.data.remote.graphql.GraphQLManager
import unnamed.GetContentVideosQuery
import unnamed.SeriesDetailQuery

/**
 * The constructor is private, so code outside the class can only get an instance through
 * newInstance(), which creates a new repository on every call.
 */
class ContentRepository private constructor() : BaseRepository() {

    companion object {
        fun newInstance(): ContentRepository = ContentRepository()
    }

    /**
     * Builds one ContentDetailData from a single response. A section is left null, not an empty
     * list, when its field is null or empty, so callers must null-check every section.
     * episodesTop, trailersTop and specialClipsTop are forwarded unchanged.
     */
    fun getContentDetail(url: String,
                         path: String,
                         episodesTop: Int,
                         trailersTop: Int,
                         specialClipsTop: Int,
                         onError: (message: String?) -> Unit,
                         onSuccess: (data: ContentDetailData) -> Unit) {
        GraphQLManager.graphQLService.getContentDetail(url,
                path,
                episodesTop,
                trailersTop,
                specialClipsTop,
                { response ->
                    // content
                    var contentInfo: ContentInfo? = null
                    // contentInfo is only created when seriesDetail is present. Its title is then
                    // passed to every Video.create call below, so when seriesDetail is missing,
                    // all videos get a null container title. Only the first seriesDescription
                    // entry is used, and getOrNull(0) yields null when that list is empty.
                    if (response.data != null && response.data!!.seriesDetail() != null) {
                        val seriesDescription = response.data?.seriesDescription()?.getOrNull(0)
                        contentInfo = ContentInfo.create(response.data!!.seriesDetail()!!, path, seriesDescription)
                    }

                    // first episode
                    var firstEpisode: Video? = null                 // ilk bölüm
                    // firstEpisode comes from element 0 of lastEpisode(); any further elements are
                    // ignored.
                    if (response.data?.lastEpisode() != null && response.data!!.lastEpisode()!!.isNotEmpty()) {
                        firstEpisode = Video.create(response.data!!.lastEpisode()!![0], contentInfo?.title)
                    }

                    // cast
                    var castList: ArrayList<Actor>? = null
                    // One Actor is created per cast element, keeping the response order. For
                    // example, three cast entries produce a three-item list.
                    if (response.data?.cast() != null && response.data!!.cast()!!.isNotEmpty()) {
                        castList = arrayListOf()
                        response.data!!.cast()!!.forEach {
                            castList.add(Actor.create(it))
                        }
                    }

                    // episodes
                    var episodes: ArrayList<Video>? = null
                    // The loops for episodes, trailers and specialClips are identical apart from
                    // their source field, and each one tags its videos with the same contentInfo
                    // title.
                    if (response.data?.chapter() != null && response.data!!.chapter()!!.isNotEmpty()) {
                        episodes = arrayListOf()
                        response.data!!.chapter()!!.forEach {
                            episodes.add(Video.create(it, contentInfo?.title))
                        }
                    }

                    // trailers
                    var trailers: ArrayList<Video>? = null
                    if (response.data?.trailer() != null && response.data!!.trailer()!!.isNotEmpty()) {
                        trailers = arrayListOf()
                        response.data!!.trailer()!!.forEach {
                            trailers.add(Video.create(it, contentInfo?.title))
                        }
                    }

                    // special clips
                    var specialClips: ArrayList<Video>? = null
                    if (response.data?.specialClips() != null && response.data!!.specialClips()!!.isNotEmpty()) {
                        specialClips = arrayListOf()
                        response.data!!.specialClips()!!.forEach {
                            specialClips.add(Video.create(it, contentInfo?.title))
                        }
                    }

                    // photo gallery
                    var photoGallery: ArrayList<PhotoGallery>? = null
                    if (response.data?.photoGallery() != null && response.data!!.photoGallery()!!.isNotEmpty()) {
                        photoGallery = arrayListOf()
                        response.data!!.photoGallery()!!.forEach {
                            photoGallery.add(PhotoGallery.create(it))
                        }
                    }

                    // contests
                    var contest: Contest? = null
                    // Only the first contestDetail element becomes the contest, even when the
                    // response returns several.
                    if (response.data?.contestDetail() != null && response.data!!.contestDetail()!!.isNotEmpty()) {
                        contest = Contest.create(response.data!!.contestDetail()!![0])
                    }

                    // news
                    var newsList: ArrayList<News>? = null

                    // The news and summary fields are both converted with News.create, so both
                    // lists hold the same model type.
                    if (response.data?.news() != null && response.data!!.news()!!.isNotEmpty()) {
                        newsList = arrayListOf()
                        response.data!!.news()!!.forEach {
                            newsList.add(News.create(it))
                        }
                    }

                    // summary
                    var summaryList: ArrayList<News>? = null
                    if(response.data?.summary() != null && response.data!!.summary()!!.isNotEmpty()) {
                        summaryList = arrayListOf()
                        response.data!!.summary()!!.forEach {
                            summaryList.add(News.create(it))
                        }
                    }

                    // current card
                    var currentCard: ArrayList<ApplicationForm>? = null
                    // currentCard is a list but holds at most one ApplicationForm, built from the
                    // first form element.
                    if (response.data?.form() != null && response.data!!.form()!!.isNotEmpty()) {
                        currentCard = arrayListOf()
                        currentCard.add(ApplicationForm.create(response.data!!.form()!!.first()))
                    }

                    // The arguments are positional and must follow the constructor's parameter
                    // order, not the order in which the sections were built above. episodes,
                    // specialClips and trailers share the type ArrayList<Video>?, so swapping any
                    // two of them would still compile but put the data in the wrong slots.
                    val apiData = ContentDetailData(
                            contentInfo,              // content
                            firstEpisode,             // first episode
                            episodes,                 // episodes
                            specialClips,             // special clips
                            trailers,                 // trailers
                            contest,                  // contest
                            castList,                 // casts
                            newsList,                 // news
                            photoGallery,             // gallery
                            summaryList,              // summary
                            currentCard               // current card
                            )
                    // onSuccess runs whenever the service reports a response, even when
                    // response.data is null. In that case every section of apiData is null.
                    onSuccess(apiData)

                }, { throwable ->
            onError(throwable.localizedMessage)
        })
    }

    /**
     * The service's success callback is onSuccess itself, so the path string reaches the caller
     * without any conversion. Failures pass it.message here, whereas getContentDetail passes
     * localizedMessage.
     */
    fun getContentPathByUrl(url: String, onError: (message: String?) -> Unit, onSuccess: (String) -> Unit) {
        GraphQLManager.graphQLService.getPathFromUrl(url, onSuccess) {
            onError(it.message)
        }
    }

    /**
     * order, top and skip are handed to the service unchanged. Each returned item becomes a Video
     * carrying containerContentTitle, and the response order is kept.
     */
    fun getEpisodes(containerContentTitle: String?, contentPath: String, order: DataOrder, top: Int, skip: Int, onError: (message: String?) -> Unit, onSuccess: (List<Video>) -> Unit) {
        GraphQLManager.graphQLService.getEpisodes(contentPath, order, top, skip, {

            val videos = arrayListOf<Video>()
            // When the response or its ContentVideos() list is null, onSuccess still runs, with an
            // empty list rather than an error. Callers therefore cannot tell "no data" apart from
            // "no episodes".
            if (it != null && it.ContentVideos() != null) {
                it.ContentVideos()?.forEach { videos.add(Video.create(it, containerContentTitle)) }
            }
            onSuccess(videos)

        }, {
            onError(it.message)
        })
    }

    /**
     * getTrailers uses the same mapping as getEpisodes and only calls a different service method.
     * Both results expose ContentVideos(), which is why the same loop works here.
     */
    fun getTrailers(containerContentTitle: String?, contentPath: String, order: DataOrder, top: Int, skip: Int, onError: (message: String?) -> Unit, onSuccess: (List<Video>) -> Unit) {
        GraphQLManager.graphQLService.getTrailers(contentPath, order, top, skip, {
            val videos = arrayListOf<Video>()
            if (it != null && it.ContentVideos() != null) {
                it.ContentVideos()?.forEach { videos.add(Video.create(it, containerContentTitle)) }
            }
            onSuccess(videos)
        }, { onError(it.message) })
    }

    /**
     * getSpecialClips follows the same pattern: a null response or a null ContentVideos() gives an
     * empty list, and every Video gets containerContentTitle.
     */
    fun getSpecialClips(containerContentTitle: String?, contentPath: String, order: DataOrder, top: Int, skip: Int, onError: (message: String?) -> Unit, onSuccess: (List<Video>) -> Unit) {
        GraphQLManager.graphQLService.getSpecialClips(contentPath, order, top, skip, {
            val videos = arrayListOf<Video>()
            if (it != null && it.ContentVideos() != null) {
                it.ContentVideos()?.forEach { videos.add(Video.create(it, containerContentTitle)) }
            }
            onSuccess(videos)
        }, { onError(it.message) })
    }
}
