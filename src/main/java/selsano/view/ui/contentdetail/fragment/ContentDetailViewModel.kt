/*
 * Loads the detail page of one content item through GraphQL and publishes it to the UI as
 * LiveData. It also pages through episodes, trailers and special clips, and forwards follow and
 * visited-content actions to the user repository. A detail load fetches the first page of each
 * video list and resets the paging state. Later "load more" calls advance an offset for each list,
 * or restart it when the sort order changes. Every failure callback in the class posts its message
 * to the one shared errorMessage event.
 */
package selsano.view.ui.contentdetail.fragment

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import selsano.view.data.model.internal.Contest
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ApplicationForm
import selsano.view.data.model.internal.detail.ContentDetailData
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.request.DataOrder
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.repository.ContentRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

class ContentDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val contentRepository = ContentRepository.newInstance()
    private val userRepository = UserRepository.newInstance(application)
    /**
     * Written only inside this class or module; observers use the read-only contentDetailData
     * below, and followContent reads its current value.
     */
    internal val mutableContentDetailData = MutableLiveData<ContentDetailData>()
    val contentDetailData: LiveData<ContentDetailData> get() = mutableContentDetailData
    /**
     * Shared by the detail, paging, path-resolution and follow requests, so one observer sees
     * errors from all of them.
     */
    val errorMessage = SingleLiveEvent<String>()


    /////////////////////////////////////////// EPISODES ///////////////////////////////////////////
    private val episodesTop = 20
    /**
     * Offset of the last episode page requested. It stays 0 after a detail load, because that load
     * already fetched the first episodesTop items.
     */
    private var episodesSkip = 0
    /**
     * Public and mutable; getEpisodes compares the requested order with this value to decide
     * whether to restart or advance the offset.
     */
    var currentEpisodesOrder: DataOrder = DataOrder.START_DATE_DESC
    /////////////////////////////////////////// EPISODES ///////////////////////////////////////////

    /////////////////////////////////////////// TRAILERS ///////////////////////////////////////////
    private val trailersTop = 20
    private var trailersSkip = 0
    var currentTrailersOrder: DataOrder = DataOrder.START_DATE_DESC
    /////////////////////////////////////////// TRAILERS ///////////////////////////////////////////

    /////////////////////////////////////////// EXTRAS /////////////////////////////////////////////
    private val specialClipsTop = 20
    private var specialClipsSkip = 0
    var currentSpecialClipsOrder: DataOrder = DataOrder.START_DATE_DESC
    /////////////////////////////////////////// EXTRAS /////////////////////////////////////////////


    fun getContentDetailData(contentUrl: String, contentPath: String?) {

        // Reset the page offsets and orders so that after a fresh detail load, which comes in the
        // default order, the next "load more" call continues right after the first page.
        episodesSkip = 0
        trailersSkip = 0
        specialClipsSkip = 0
        currentEpisodesOrder = DataOrder.START_DATE_DESC
        currentTrailersOrder = DataOrder.START_DATE_DESC
        currentSpecialClipsOrder = DataOrder.START_DATE_DESC

        // A missing path is first resolved from the URL. The resolved path then re-enters this
        // method, which repeats the reset above with the same values.
        if (contentPath.isNullOrEmpty())
        // resolve the path from the url first
            getContentDetailDataByUrl(contentUrl)
        else
            GraphQLManager.graphQLService.getContentDetail(contentUrl,
                    contentPath,
                    episodesTop,
                    trailersTop,
                    specialClipsTop,
                    {
                        // The title taken from seriesDetail is passed to every Video built below;
                        // if seriesDetail is absent, all those videos get a null title.
                        val contentInfo = if (it.data?.seriesDetail() != null)
                            ContentInfo.create(it.data!!.seriesDetail()!!, contentPath, it.data?.seriesDescription()?.getOrNull(0))
                        else
                            null

                        // Only the first lastEpisode entry is used. Each section below is null
                        // when its source is null or empty, so ContentDetailData never receives an
                        // empty list.
                        val lastEpisodeData = if (it.data?.lastEpisode() != null && it.data!!.lastEpisode()!!.isNotEmpty())
                            Video.create(it.data!!.lastEpisode()!![0], contentInfo?.title)
                        else
                            null

                        val actors = if (it.data?.cast() != null && it.data!!.cast()!!.isNotEmpty())
                            it.data!!.cast()!!.map { actor -> Actor.create(actor) }
                        else
                            null

                        val episodesData = if (it.data?.chapter() != null && it.data!!.chapter()!!.isNotEmpty())
                            it.data!!.chapter()!!.map { episode -> Video.create(episode, contentInfo?.title) }
                        else
                            null

                        val trailersData = if (it.data?.trailer() != null && it.data!!.trailer()!!.isNotEmpty())
                            it.data!!.trailer()!!.map { trailer -> Video.create(trailer, contentInfo?.title) }
                        else
                            null

                        // Only the first contest in the response is kept.
                        val contestData = if (it.data?.contestDetail() != null && it.data!!.contestDetail()!!.isNotEmpty())
                            Contest.create(it.data!!.contestDetail()!![0])
                        else
                            null

                        val newsData = if (it.data?.news() != null && it.data!!.news()!!.isNotEmpty())
                            it.data!!.news()!!.map { news -> News.create(news) }
                        else
                            null

                        val extrasData = if (it.data?.specialClips() != null && it.data!!.specialClips()!!.isNotEmpty())
                            it.data!!.specialClips()!!.map { extra -> Video.create(extra, contentInfo?.title) }
                        else
                            null

                        val photoGalleryData = if (it.data?.photoGallery() != null && it.data!!.photoGallery()!!.isNotEmpty())
                            it.data!!.photoGallery()!!.map { photoGallery -> PhotoGallery.create(photoGallery) }
                        else
                            null

                        val summaryData = if (it.data?.summary() != null && it.data!!.summary()!!.isNotEmpty())
                            it.data!!.summary()!!.map { summary -> News.create(summary) }
                        else
                            null

                        // Only the first form is kept, wrapped in a one-element list.
                        val applicationForm = if (it.data?.form() != null && it.data!!.form()!!.isNotEmpty())
                            arrayListOf(ApplicationForm.create(it.data!!.form()!!.first()))
                        else
                            null

                        val contentDetailData = ContentDetailData(
                                contentInfo,
                                lastEpisodeData,
                                episodesData,
                                extrasData,
                                trailersData,
                                contestData,
                                actors,
                                newsData,
                                photoGalleryData,
                                summaryData,
                                applicationForm)

                        // postValue can be called from any thread; the value is delivered to
                        // observers later on the main thread.
                        mutableContentDetailData.postValue(contentDetailData)

                    },
                    {
                        // localizedMessage may be null, so observers can receive a null message.
                        errorMessage.postValue(it.localizedMessage)
                    })
    }

    fun getEpisodes(contentTitle: String?, contentPath: String, order: DataOrder): LiveData<List<Video>> {

        // Example with page size 20: the detail load covered items 0–19. A call with the same
        // order sets skip to 20 (items 20–39) and the next call sets it to 40. A call with a
        // different order sets skip to 0 and fetches the first page again in that order.
        if (currentEpisodesOrder != order) {
            currentEpisodesOrder = order
            episodesSkip = 0
        } else
            episodesSkip += episodesTop

        // Each call returns a new LiveData that holds only this page. Appending it to the earlier
        // pages is the caller's job.
        val episodes = MutableLiveData<List<Video>>()
        GraphQLManager.graphQLService.getEpisodes(contentPath, order, episodesTop, episodesSkip, {
            val data = ArrayList<Video>()
            // A null response or null list posts an empty list, which is how the caller sees that
            // no items came back.
            it?.ContentVideos()?.forEach { episode ->
                data.add(Video.create(episode, contentTitle))
            }
            episodes.postValue(data)
        }) {
            errorMessage.postValue(it.message)
        }

        return episodes
    }

    /**
     * Same paging rule as getEpisodes, with its own offset and order.
     */
    fun getTrailers(contentTitle: String?, contentPath: String, order: DataOrder): LiveData<List<Video>> {

        if (currentTrailersOrder != order) {
            currentTrailersOrder = order
            trailersSkip = 0
        } else
            trailersSkip += trailersTop

        val trailers = MutableLiveData<List<Video>>()
        GraphQLManager.graphQLService.getTrailers(contentPath, order, trailersTop, trailersSkip, {
            val data = ArrayList<Video>()
            // Tags each item as a trailer, while getEpisodes leaves the type to Video.create.
            it?.ContentVideos()?.forEach { trailer ->
                data.add(Video.create(trailer, contentTitle, VideoType.Trailer))
            }
            trailers.postValue(data)
        }) {
            errorMessage.postValue(it.message)
        }

        return trailers
    }

    /**
     * Same paging rule as getEpisodes; the offset and order are kept separately for special clips.
     */
    fun getSpecialClips(contentTitle: String?, contentPath: String, order: DataOrder): LiveData<List<Video>> {

        if (currentSpecialClipsOrder != order) {
            currentSpecialClipsOrder = order
            specialClipsSkip = 0
        } else
            specialClipsSkip += specialClipsTop

        val extras = MutableLiveData<List<Video>>()
        GraphQLManager.graphQLService.getSpecialClips(contentPath, order, specialClipsTop, specialClipsSkip, {
            val data = ArrayList<Video>()
            // Tags each item as a special clip.
            it?.ContentVideos()?.forEach { extra ->
                data.add(Video.create(extra, contentTitle, VideoType.SpecialClip))
            }
            extras.postValue(data)
        }) {
            errorMessage.postValue(it.message)
        }

        return extras
    }

    /**
     * The result is false when there is no content id or no logged-in user; otherwise it is the
     * repository's result.
     */
    fun followContent(contentId: String?, follow: Boolean): LiveData<Boolean> {

        val followResult = MutableLiveData<Boolean>()

        val email = getLoggedInUser()?.email
        // Title, url and images come from the last loaded detail and are all null if no detail has
        // been posted yet.
        val contentInfo = contentDetailData.value?.contentInfo

        if (contentId != null && email != null) {
            userRepository.follow(
                    UserWithContentIdRequest(email, contentId),
                    contentInfo?.title,
                    contentInfo?.url,
                    contentInfo?.images,
                    follow,
                    {
                        // This first lambda is the failure path. It uses setValue, which must run
                        // on the main thread, so these callbacks rely on the repository calling
                        // them there.
                        followResult.value = false
                        errorMessage.value = it
                    },
                    {
                        // Success path; publishes the Boolean the repository returns.
                        followResult.value = it
                    })
        } else
            followResult.value = false

        // On the early-false path the value is already set before the caller starts observing.
        return followResult
    }

    /**
     * Returns null when no user is logged in; followContent uses this to skip the request.
     */
    fun getLoggedInUser(): User? = userRepository.getLoggedInUser()

    fun isContentFollowed(contentId: String) = userRepository.isContentFollowed(contentId)

    fun putVisitedContent(visitedContent: Content) {
        userRepository.putVisitedContent(visitedContent)
    }

    /**
     * Looks up the path for the URL and restarts the detail load with it; a lookup failure posts
     * only to errorMessage.
     */
    private fun getContentDetailDataByUrl(contentUrl: String) {
        GraphQLManager.graphQLService.getPathFromUrl(contentUrl, {
            getContentDetailData(contentUrl, it)
        }, {
            errorMessage.postValue(it.message)
        })
    }
}
