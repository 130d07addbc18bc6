/*
 * Builds TV guide data and looks up content properties and geo-location, each by firing an
 * asynchronous request and answering through caller-supplied error and success lambdas.
 * getTvGuideData turns a GraphQL guide result into a TvGuideModel holding the stream id, the first
 * media URL, a hashtag and one EpgByDay per EPG entry, then posts the result to the main thread.
 * getVideoProperty posts its outcome the same way, and getGeoLocation hands its result handling to
 * TvGuideGeoLocationCallback.
 */
package selsano.view.data.repository

import android.os.Handler
import android.os.Looper
import java.util.Calendar
import java.util.Date
import java.util.Locale
import selsano.view.data.model.internal.tv_guide.EpgByDay
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.data.model.response.geo.location.GeoLocationResponse
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.remote.rest.GeoLocationApiManager
import unnamed.ContentPropertyQuery
import unnamed.GetLiveBroadcastQuery

class TvGuideRepository private constructor() : BaseRepository() {

    companion object {
        /**
         * Each call builds a new repository, since the constructor is private.
         */
        fun newInstance(): TvGuideRepository = TvGuideRepository()
    }

    fun getTvGuideData(onError: (String?) -> Unit, onSuccess: (model: TvGuideModel) -> Unit) {
        GraphQLManager.graphQLService.getTvGuide(
            {
                // A null guide result is reported as onError(null), posted to the main thread, and
                // stops the mapping.
                if (it == null) {
                    Handler(Looper.getMainLooper()).post { onError(null) }
                    return@getTvGuide
                }
                // Takes the first media file; the !! operators throw if the stream, its file list
                // or that URL is missing.
                val mediaFileUrl = it.liveStream()!!.MediaFiles()!![0].Url()!!
                val epgDayList = mutableListOf<EpgByDay>()

                // The first "HashTag" property wins
                var hashTag = ""
                for (prop in it.liveStream()!!.Properties()!!) {
                    if (prop.IxName() == "HashTag") {
                        hashTag = prop.Value()
                        break
                    }
                }

                it.EPG()!!.forEach { epg ->
                    val calendar = Calendar.getInstance()
                    // Each EPG day's date is read into a Calendar to derive its Turkish labels.
                    calendar.time = epg.Date() as Date
                    val weekDay = calendar.getDisplayName(
                        Calendar.DAY_OF_WEEK,
                        Calendar.SHORT,
                        Locale("tr")
                    ) ?: ""
                    // Joins the day of month, the long month name and the long weekday name with
                    // spaces, so a date on the 5th yields "5 " followed by those two Turkish
                    // names.
                    val postText = "${calendar.get(Calendar.DAY_OF_MONTH)} " +
                            calendar.getDisplayName(
                                Calendar.MONTH,
                                Calendar.LONG,
                                Locale("tr")
                            ) + " " +
                            calendar.getDisplayName(
                                Calendar.DAY_OF_WEEK,
                                Calendar.LONG,
                                Locale("tr")
                            )

                    val contentList = mutableListOf<EpgContent>()
                    epg.Items()!!.forEach { item ->
                        contentList.add(EpgContent.create(item))
                    }

                    val epgByDay = EpgByDay(
                        weekDay,
                        postText,
                        contentList
                    )
                    epgDayList.add(epgByDay)
                }

                val tvGuideModel = TvGuideModel(
                    it.liveStream()?.Id(), mediaFileUrl, hashTag, epgDayList
                )
                Handler(Looper.getMainLooper()).post { onSuccess(tvGuideModel) }
            }, { error -> Handler(Looper.getMainLooper()).post { onError(error.message) } })
    }

    fun getVideoProperty(
        id: String,
        propName: String = "GeoBlocking,Globals::GeoBlockingCountries",
        onError: (String) -> Unit,
        onSuccess: (data: ContentPropertyQuery.Data) -> Unit
    ) {
        GraphQLManager.graphQLService.getContentProperty(id, propName, {
            Handler(Looper.getMainLooper()).post {
                // If the query returns null data, neither callback is invoked.
                it?.let { data -> onSuccess(data) }
            }
        }, { Handler(Looper.getMainLooper()).post { onError(it.localizedMessage) } })
    }

    fun getGeoLocation(onError: (String) -> Unit, onSuccess: (GeoLocationResponse) -> Unit) {
        val call =
            GeoLocationApiManager.getRestApiService().getGeoLocationInfo()
        // enqueue runs the call asynchronously and routes its result through
        // TvGuideGeoLocationCallback.
        call.enqueue(TvGuideGeoLocationCallback(onError, onSuccess))
    }
}
