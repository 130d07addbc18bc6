/*
 * Loads the TV guide through GraphQLManager's callback API and maps the response into a
 * TvGuideModel. The model holds the stream id, the stream url, a hashtag and one EpgByDay per EPG
 * entry. Day labels use the Turkish locale. Success and failure are both handed to the main looper
 * and posted to LiveData. The fragment calls loadTvGuideData only while tvGuideData is still
 * empty.
 */
package selsano.view.ui.root.tv_guide

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.data.model.internal.tv_guide.EpgByDay
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.repository.TvGuideRepository
import selsano.view.util.SingleLiveEvent
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * View Model for [TvGuideFragment]
 */
class TvGuideViewModel(application: Application) : AndroidViewModel(application) {

    private val tvGuideRepository = TvGuideRepository.newInstance()

    /**
     * The mutable backing field stays private; the fragment sees only the read-only tvGuideData.
     */
    private val mutableTvGuideData = MutableLiveData<TvGuideModel>()
    val tvGuideData: LiveData<TvGuideModel> = mutableTvGuideData

    val errorMessage = SingleLiveEvent<String>()

    fun loadTvGuideData() {
        GraphQLManager.graphQLService.getTvGuide({ liveBroadcastData ->
            // Handle missing data
            if (liveBroadcastData == null) {
                // A missing response is reported as an error event carrying a null message.
                Handler(Looper.getMainLooper()).post {
                    errorMessage.postValue(null)
                }
            }
            // Handle success
            else {
                // Takes the url of the first media file and expects liveStream, MediaFiles and a
                // first entry with a url to be present.
                val streamUrl = liveBroadcastData.liveStream()!!.MediaFiles()!![0].Url()!!
                val epgByDays: MutableList<EpgByDay> = ArrayList()
                // Stays empty when no property is named "HashTag"; otherwise the first match wins
                // because of the break.
                var hashTag = ""
                for (streamProperty in liveBroadcastData.liveStream()!!.Properties()!!) {
                    if (streamProperty.IxName() == "HashTag") {
                        hashTag = streamProperty.Value()
                        break
                    }
                }
                for (epg in liveBroadcastData.EPG()!!) {
                    val calendar = Calendar.getInstance()
                    calendar.time = epg.Date() as Date
                    // Falls back to an empty string when the calendar has no short weekday name.
                    val dayName = calendar.getDisplayName(
                        Calendar.DAY_OF_WEEK, Calendar.SHORT,
                        Locale("tr")
                    ) ?: ""
                    // Builds "day-of-month long-month long-weekday" from the same calendar; for
                    // the 5th of a month the label starts "5 " followed by the Turkish month and
                    // weekday names.
                    val dateString: String = StringBuilder().append(
                        calendar[Calendar.DAY_OF_MONTH]
                    ).append(
                        " "
                    ).append(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale("tr")))
                        .append(
                            " "
                        )
                        .append(
                            calendar.getDisplayName(
                                Calendar.DAY_OF_WEEK,
                                Calendar.LONG,
                                Locale("tr")
                            )
                        ).toString()

                    val contents: MutableList<EpgContent> = ArrayList()
                    for (content in epg.Items()!!) {
                        contents.add(EpgContent.create(content))
                    }
                    val epgByDay = EpgByDay(
                        dayName,
                        dateString, contents
                    )
                    epgByDays.add(epgByDay)
                }

                // The id uses a safe call and may be null, unlike the url above.
                val tvGuideModel = TvGuideModel(
                    liveBroadcastData.liveStream()?.Id(), streamUrl , hashTag,
                    epgByDays
                )

                Handler(Looper.getMainLooper()).post {
                    mutableTvGuideData.postValue(tvGuideModel)
                }
            }
        }, { error ->
            Handler(Looper.getMainLooper()).post {
                // Throwable.message can be null, so observers may receive a null message.
                errorMessage.postValue(error.message)
            }
        })
    }
}
