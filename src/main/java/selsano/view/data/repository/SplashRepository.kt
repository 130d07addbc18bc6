/*
 * Loads start-up data over REST: whether the given app version must be force-updated, and an ad
 * configuration that is spread into AdUtils. Both methods enqueue Retrofit calls, so they return
 * at once and their callbacks run later. The version check reports through separate error and
 * success callbacks, while the ad load reports nothing but a finish signal, leaving callers to
 * read AdUtils. In the ad data, the first entry of each list becomes that screen's ad, and the
 * detail-series and detail-program entries are then merged into one category-keyed map plus a
 * default ad.
 */
package selsano.view.data.repository

import selsano.view.data.model.internal.common.ScreenAds
import selsano.view.data.model.response.ForceUpdate
import selsano.view.data.model.response.common.ads.AppAdData
import selsano.view.data.remote.rest.DuhnetRestApiManager
import selsano.view.data.remote.rest.SelsaNoRestApiManager
import selsano.view.util.AdUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor is private, so newInstance is the only way to get one.
 */
class SplashRepository private constructor() : BaseRepository() {

    /**
     * onSuccess can get a null body on a successful response; onError gets either the throwable's
     * localized message, which may be null, or the HTTP status message.
     */
    fun getNeedForceUpdate(version: String, onError: (String?) -> Unit, onSuccess: (ForceUpdate?) -> Unit) {
        val call = DuhnetRestApiManager.getRestApiService().getNeedForceUpdate(version)

        call.enqueue(object : Callback<ForceUpdate> {

            override fun onFailure(call: Call<ForceUpdate>, t: Throwable) {
                onError(t.localizedMessage)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<ForceUpdate>, response: Response<ForceUpdate>) {
                if (response.isSuccessful) {
                    onSuccess.invoke(response.body())
                } else {
                    onError.invoke(response.message())
                }
            }
        })
    }

    /**
     * onFinished is called exactly once on every path: network failure, non-success status, null
     * body or parsed data.
     */
    fun getAppAdData(onFinished: () -> Unit) {
        val call = SelsaNoRestApiManager.getRestApiService().getAppAdData("https://www.tv-channel.example/android-mobile-advertisement.json")

        call.enqueue(object : Callback<AppAdData> {

            override fun onFailure(call: Call<AppAdData>, t: Throwable) {
                onFinished.invoke()
                t.printStackTrace()
            }

            override fun onResponse(call: Call<AppAdData>, response: Response<AppAdData>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        // getOrNull(0) yields null both for a missing list and for an empty one,
                        // so create is handed null in either case.
                        AdUtils.setHomeScreenAds(ScreenAds.create(it.home?.getOrNull(0)))
                        AdUtils.setSeriesScreenAds(ScreenAds.create(it.series?.getOrNull(0)))
                        AdUtils.setProgrammesScreenAds(ScreenAds.create(it.programmes?.getOrNull(0)))
                        AdUtils.setEpgScreenAds(ScreenAds.create(it.epg?.getOrNull(0)))
                        AdUtils.setLiveEpgScreenAds(ScreenAds.create(it.liveEpg?.getOrNull(0)))
                        AdUtils.setOthers(ScreenAds.create(it.other?.getOrNull(0)))
                        AdUtils.setDetailSeries(ScreenAds.create(it.detailSeries?.getOrNull(0)))
                        AdUtils.setDetailProgram(ScreenAds.create(it.detailProgram?.getOrNull(0)))

                        // Entries tagged "default" become the fallback ad; the rest are keyed by their categories
                        it.detailSeries?.let { list ->
                            val detailSeriesAdMap = mutableMapOf<List<String>, ScreenAds>()
                            // Each whole category list is a key, so two entries with the same list
                            // keep the later one; several "default" entries likewise leave the
                            // last as the default ad, and an entry whose create gives null is
                            // skipped.
                            list.forEach{ adData ->
                                if (adData.category.contains("default")) AdUtils.setDetailScreenDefaultAds(ScreenAds.create(adData))
                                else detailSeriesAdMap[adData.category] = ScreenAds.create(adData) ?: return@forEach
                            }

                            AdUtils.setDetailScreenAdsMap(detailSeriesAdMap)
                        }

                        // This block runs after the detailSeries block, so when both lists exist
                        // it adds to the series map, and its default-ad call is the later one.
                        it.detailProgram?.let { list ->
                            val detailProgramAdMap = if (it.detailSeries != null) AdUtils.getDetailScreenAdsMap().orEmpty().toMutableMap()
                                else mutableMapOf<List<String>, ScreenAds>()
                            // Same rules as the series loop, so a program entry with the same
                            // category list as a series entry replaces it.
                            list.forEach{ adData ->
                                if (adData.category.contains("default")) AdUtils.setDetailScreenDefaultAds(ScreenAds.create(adData))
                                else detailProgramAdMap[adData.category] = ScreenAds.create(adData) ?: return@forEach
                            }

                            // This replaces the map stored by the series block with the merged
                            // copy.
                            AdUtils.setDetailScreenAdsMap(detailProgramAdMap)
                        }

                    }

                    // Called even when the body is null, in which case AdUtils is left unchanged.
                    onFinished.invoke()
                } else {
                    onFinished.invoke()
                }
            }
        })
    }

    companion object {

        fun newInstance(): SplashRepository {
            return SplashRepository()
        }

    }
}
