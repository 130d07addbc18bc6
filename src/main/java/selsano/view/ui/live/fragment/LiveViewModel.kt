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
import selsano.view.data.model.response.geo.location.GeoLocationResponse
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.remote.rest.GeoLocationApiManager
import selsano.view.data.repository.TvGuideRepository
import selsano.view.util.SingleLiveEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads geo-blocking status and the TV guide, and reports failures through errorMessage as
 * one-shot events.
 */
class LiveViewModel constructor(application: Application) : AndroidViewModel(application) {

    private val tvGuideRepository = TvGuideRepository.newInstance()

    internal val mutableTvGuideData = MutableLiveData<TvGuideModel>()
    val tvGuideData: LiveData<TvGuideModel> = mutableTvGuideData

    val errorMessage = SingleLiveEvent<String>()

    /**
     * Returns at once and the value arrives later; on a null content property nothing is ever
     * posted.
     */
    fun getGeoBlockingStatus(id: String): LiveData<Boolean> {
        val isGeo = MutableLiveData<Boolean>()

        var contains = false

        GraphQLManager.getGraphQLService().getContentProperty(id, "GeoBlocking,Globals::GeoBlockingCountries",
                { contentProperty ->
                    Handler(Looper.getMainLooper()).post {
                        if (contentProperty != null) {
                            val geoLocationData = getGeoLocationData()
                            // Blocked when geo blocking is enabled and the user's country is in the blocked list
                            for (geoBlocking in contentProperty.ContentProperty()?.first()?.SelectValues()!!) {
                                // Each entry of the first property overwrites contains, so the
                                // posted result follows the last entry in that list.
                                if (geoBlocking.IxName() == "true" && geoBlocking.Selected()) {
                                    // The range still reads the outer contentProperty; inside the
                                    // loop the name means each select value.
                                    for (contentProperty in contentProperty.ContentProperty()?.last()?.SelectValues()!!) {
                                        if (geoLocationData.value == contentProperty.Value()) {
                                            contains = true
                                            break
                                        } else {
                                            contains = false
                                        }
                                    }
                                } else {
                                    contains = false
                                }
                            }
                            isGeo.postValue(contains)
                        }
                    }
                },
                {
                    // A failed lookup reports not blocked, together with the error text.
                    Handler(Looper.getMainLooper()).post {
                        isGeo.value = false
                        errorMessage.value = it.localizedMessage
                    }
                })

        return isGeo
    }

    /**
     * Country is set on the main thread only for a successful response with a body; otherwise the
     * value stays unset.
     */
    internal fun getGeoLocationData(): LiveData<String> {
        val geoLocationResponse = MutableLiveData<String>()
        GeoLocationApiManager.getRestApiService().getGeoLocationInfo().enqueue(object : Callback<GeoLocationResponse> {
            override fun onFailure(call: Call<GeoLocationResponse>, t: Throwable) {
                errorMessage.value = t.localizedMessage
                t.printStackTrace()
            }

            override fun onResponse(call: Call<GeoLocationResponse>, response: Response<GeoLocationResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    Handler(Looper.getMainLooper()).post {
                        if (body != null) {
                            geoLocationResponse.value = body.country
                        }
                    }
                } else {
                    errorMessage.value = response.message()
                }
            }
        })
        return geoLocationResponse
    }

    fun getTvGuideData() {
        GraphQLManager.getGraphQLService().getTvGuide(
                { tvGuide ->
                    if (tvGuide != null) {
                        // Only the first media file is used, and a missing stream, file or URL
                        // throws here.
                        val liveStreamUrl = tvGuide.liveStream()!!.MediaFiles()!![0].Url()!!

                        val epgByDayList = arrayListOf<EpgByDay>()
                        // Falls back to an empty string when no HashTag property exists.
                        val hashTagUrl = tvGuide.liveStream()!!.Properties()!!.find { it.IxName() == "HashTag" }?.Value() ?: ""

                        for (epg in tvGuide.EPG()!!) {
                            val cal = Calendar.getInstance()
                            // Uses the device's default time zone, so the day shown follows the
                            // device.
                            cal.time = epg.Date() as Date

                            val dayName = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale("tr")) ?: ""

                            // Turkish names, e.g. a Thursday, 5 March gives "5 Mart Perşembe".
                            val dateTitle = cal[Calendar.DAY_OF_MONTH].toString() + " " +
                                    cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale("tr")) + " " +
                                    cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale("tr"))

                            val epgContentList = arrayListOf<EpgContent>()
                            for (content in epg.Items()!!) {
                                epgContentList.add(EpgContent.create(content))
                            }
                            // One day entry per EPG item, in the order the service returns them.
                            epgByDayList.add(EpgByDay(dayName, dateTitle, epgContentList))
                        }

                        val tvGuideModel = TvGuideModel(tvGuide.liveStream()?.Id(), liveStreamUrl, hashTagUrl, epgByDayList)

                        Handler(Looper.getMainLooper()).post {
                            mutableTvGuideData.postValue(tvGuideModel)
                        }
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            // A null tvGuide posts a null message, signalling failure without
                            // text.
                            errorMessage.postValue(null)
                        }
                    }
                },
                {
                    Handler(Looper.getMainLooper()).post {
                        errorMessage.postValue(it.message)
                    }
                })
    }

}
