/*
 * Wraps an ApolloClient so that each screen query is one method call with plain callbacks. Each
 * method builds a generated query object from its arguments and enqueues it with a per-query
 * callback class. Both of the caller's lambdas are wrapped with onMain first, so whatever that
 * class invokes is posted to the main looper. The three video-list methods share getContentVideos
 * and differ only in the content type string they send. Besides the client, the only state is the
 * main-thread Handler; nothing per request is kept.
 */
package selsano.view.data.remote.graphql

import android.os.Handler
import android.os.Looper
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import selsano.view.data.model.request.DataOrder
import unnamed.ContentPropertyQuery
import unnamed.GetContentVideosQuery
import unnamed.GetHomePageQuery
import unnamed.GetLiveBroadcastQuery
import unnamed.GetNewsDataQuery
import unnamed.GetNewsWithContainerQuery
import unnamed.GetPhotoGalleryQuery
import unnamed.GetSelfPathQuery
import unnamed.GetTextByUrlQuery
import unnamed.GetVideoDetailQuery
import unnamed.GetVideoQuery
import unnamed.SeriesDetailQuery

/**
 * The GraphQL queries of the app. Each method sends its query and returns at once; exactly one of
 * onSuccess and onFailure is then called, on the main thread.
 */
class GraphQLService(private val client: ApolloClient) {

    /**
     * The Handler is bound to the main looper at construction, so the service itself may be
     * created on any thread. Every onMain wrapper posts through this one Handler, so results run
     * in the order they were posted.
     */
    private val mainThread = Handler(Looper.getMainLooper())

    /** Apollo answers on its own threads; the callers get the result on the main thread. */
    private fun <T> onMain(block: (T) -> Unit): (T) -> Unit = { value -> mainThread.post { block(value) } }

    /**
     * The four strings go to GetHomePageQuery by position. All are String, so swapping two still
     * compiles but sends the wrong query variables. onSuccess gets the whole Apollo Response, not
     * just its data.
     */
    fun getMainPageData(
        url: String, liveStreamUrl: String, programsFilter: String, seriesFilter: String,
        onSuccess: (Response<GetHomePageQuery.Data>) -> Unit, onFailure: (ApolloException) -> Unit
    ) = client.query(GetHomePageQuery(url, liveStreamUrl, programsFilter, seriesFilter))
        .enqueue(MainPageDataCallback(onMain(onFailure), onMain(onSuccess)))

    /**
     * itemsPerPage, page and videoCount are how many episodes, trailers and special clips come
     * with the detail.
     */
    fun getContentDetail(
        contentUrl: String, dataPath: String, itemsPerPage: Int, page: Int, videoCount: Int,
        onSuccess: (Response<SeriesDetailQuery.Data>) -> Unit, onFailure: (ApolloException) -> Unit
    ) = client.query(SeriesDetailQuery(contentUrl, dataPath, itemsPerPage, page, videoCount))
        .enqueue(ContentDetailCallback(onMain(onFailure), onMain(onSuccess)))

    /**
     * onSuccess receives the query's Data typed as nullable, so callers must handle a null result.
     */
    fun getPhotoGallery(
        photoGalleryUrl: String,
        onSuccess: (GetPhotoGalleryQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit
    ) = client.query(GetPhotoGalleryQuery(photoGalleryUrl))
        .enqueue(PhotoGalleryCallback(onMain(onFailure), onMain(onSuccess)))

    /**
     * Same pattern with a single url; the Data passed on is nullable.
     */
    fun getNewsData(
        newsUrl: String,
        onSuccess: (GetNewsDataQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit
    ) = client.query(GetNewsDataQuery(newsUrl)).enqueue(NewsDataCallback(onMain(onFailure), onMain(onSuccess)))

    /**
     * Both urls go into one query, so a single request returns both parts.
     */
    fun getNewsWithContainer(
        newsUrl: String, containerUrl: String,
        onSuccess: (GetNewsWithContainerQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit
    ) = client.query(GetNewsWithContainerQuery(newsUrl, containerUrl))
        .enqueue(NewsWithContainerCallback(onMain(onFailure), onMain(onSuccess)))

    /** The HTML text of a page, e.g. "/kunye". */
    fun getTextByUrl(
        url: String,
        onSuccess: (GetTextByUrlQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit
    ) = client.query(GetTextByUrlQuery(url)).enqueue(TextByUrlCallback(onMain(onFailure), onMain(onSuccess)))

    /** The live stream and the TV guide by day. */
    fun getTvGuide(onSuccess: (GetLiveBroadcastQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit) =
        client.query(GetLiveBroadcastQuery()).enqueue(TvGuideCallback(onMain(onFailure), onMain(onSuccess)))

    /** propName lists the property names, comma-separated. */
    fun getContentProperty(
        id: String, propName: String,
        onSuccess: (ContentPropertyQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit
    ) = client.query(ContentPropertyQuery(id, propName))
        .enqueue(ContentPropertyCallback(onMain(onSuccess), onMain(onFailure)))

    /** The video with its container and the container's episodes, special clips and trailers. */
    fun getVideoDetail(
        videoUrl: String, containerUrl: String, containerPath: String,
        onSuccess: (GetVideoDetailQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit
    ) = client.query(GetVideoDetailQuery(videoUrl, containerUrl, containerPath))
        .enqueue(VideoDetailCallback(onMain(onFailure), onMain(onSuccess)))

    /**
     * Fetches one video by url alone; getVideoDetail also brings the container and its lists.
     */
    fun getVideo(
        videoUrl: String,
        onSuccess: (GetVideoQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit
    ) = client.query(GetVideoQuery(videoUrl)).enqueue(VideoCallback(onMain(onFailure), onMain(onSuccess)))

    /** A page of a container's episodes: top items after the first skip, in the given order. */
    fun getEpisodes(
        contentPath: String, order: DataOrder, top: Int, skip: Int,
        onSuccess: (GetContentVideosQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit
    ) = getContentVideos(contentPath, "Episode", order, top, skip, onSuccess, onFailure)

    /**
     * Trailers are requested with the content type Fragment. For example, getTrailers(path,
     * START_DATE_DESC, 10, 20) asks for items 21 to 30 in that order.
     */
    fun getTrailers(
        contentPath: String, order: DataOrder, top: Int, skip: Int,
        onSuccess: (GetContentVideosQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit
    ) = getContentVideos(contentPath, "Fragment", order, top, skip, onSuccess, onFailure)

    /**
     * Special clips are requested with the content type Clip; paging works as in getEpisodes.
     */
    fun getSpecialClips(
        contentPath: String, order: DataOrder, top: Int, skip: Int,
        onSuccess: (GetContentVideosQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit
    ) = getContentVideos(contentPath, "Clip", order, top, skip, onSuccess, onFailure)

    /**
     * The order is sent as the DataOrder constant's name, so renaming a constant changes what the
     * server receives. top and skip are passed on unchecked, so zero or negative values reach the
     * server as given. Every list page uses VideosCallback, whatever its content type.
     */
    private fun getContentVideos(
        contentPath: String, contentType: String, order: DataOrder, top: Int, skip: Int,
        onSuccess: (GetContentVideosQuery.Data?) -> Unit, onFailure: (ApolloException) -> Unit
    ) = client.query(GetContentVideosQuery(contentPath, contentType, order.name, top, skip))
        .enqueue(VideosCallback(onMain(onFailure), onMain(onSuccess)))

    /** The path of the content at url, e.g. "/diziler/kuzey-yildizi/". */
    fun getPathFromUrl(url: String, onSuccess: (String) -> Unit, onFailure: (ApolloException) -> Unit) =
        client.query(GetSelfPathQuery(url)).enqueue(PathFromUrlCallback(onMain(onFailure), onMain(onSuccess)))
}
