/*
 * Runs a live TV screen. It loads a TV guide from a GraphQL service, turns it into a TvGuideModel
 * with one EpgByDay for each guide date, and publishes it through tvGuideData. Errors from the
 * guide load and from geo-blocking lookups are all posted to the shared errorMessage event. Both
 * loads answer asynchronously, so callers observe LiveData instead of using return values.
 */
package selsano.view.ui.live.fragment

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Calendar
import java.util.Date
import java.util.Locale
import selsano.view.data.model.internal.tv_guide.EpgByDay
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.repository.VideoRepository
import selsano.view.ui.video.fragment.getGeoBlocking
import selsano.view.util.SingleLiveEvent

class LiveViewModel constructor(application: Application) : AndroidViewModel(application) {

    private val videoRepository = VideoRepository.newInstance()

    /**
     * Writable source behind tvGuideData; outside code should observe the read-only view.
     */
    internal val mutableTvGuideData = MutableLiveData<TvGuideModel>()
    val tvGuideData: LiveData<TvGuideModel> = mutableTvGuideData

    /**
     * Can carry null, because a missing guide posts null, so observers must handle a null message.
     */
    val errorMessage = SingleLiveEvent<String>()

    /**
     * Returns at once and the value arrives later. A failed lookup reports not blocked, together
     * with the error text.
     */
    fun getGeoBlockingStatus(id: String): LiveData<Boolean> {
        // Each call gets its own LiveData, so concurrent lookups for different ids don't overwrite
        // each other.
        val isGeo = MutableLiveData<Boolean>()
        videoRepository.getGeoBlocking(id, {
            isGeo.postValue(false)
            errorMessage.postValue(it)
        }, { isGeo.postValue(it) })
        return isGeo
    }

    fun loadTvGuideData() {
        GraphQLManager.graphQLService.getTvGuide(
                { tvGuide ->
                    if (tvGuide != null) {
                        // Requires a live stream with at least one media file whose URL is set;
                        // only the first file's URL is used.
                        val liveStreamUrl = tvGuide.liveStream()!!.MediaFiles()!![0].Url()!!

                        val epgByDayList = arrayListOf<EpgByDay>()
                        // Value of the first property named HashTag, or an empty string when there
                        // is none.
                        val hashTagUrl = tvGuide.liveStream()!!.Properties()!!.find { it.IxName() == "HashTag" }?.Value() ?: ""

                        for (epg in tvGuide.EPG()!!) {
                            val cal = Calendar.getInstance()
                            cal.time = epg.Date() as Date

                            val dayName = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale("tr")) ?: ""

                            // Day number, full Turkish month name and full weekday name joined by
                            // spaces, e.g. day 5 of March starts "5 Mart ".
                            val dateTitle = cal[Calendar.DAY_OF_MONTH].toString() + " " +
                                    cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale("tr")) + " " +
                                    cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale("tr"))

                            val epgContentList = arrayListOf<EpgContent>()
                            // One EpgContent per item, kept in the service's order.
                            for (content in epg.Items()!!) {
                                epgContentList.add(EpgContent.create(content))
                            }
                            epgByDayList.add(EpgByDay(dayName, dateTitle, epgContentList))
                        }

                        val tvGuideModel = TvGuideModel(tvGuide.liveStream()?.Id(), liveStreamUrl, hashTagUrl, epgByDayList)

                        Handler(Looper.getMainLooper()).post {
                            mutableTvGuideData.postValue(tvGuideModel)
                        }
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            errorMessage.postValue(null)
                        }
                    }
                },
                {
                    Handler(Looper.getMainLooper()).post {
                        // The failure's message may be null, and null is posted as is.
                        errorMessage.postValue(it.message)
                    }
                })
    }

}
