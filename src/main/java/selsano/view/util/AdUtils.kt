/*
 * Keeps the ad setup for each screen and the content being shown in one process-wide object, and
 * builds Google Mobile Ads views and requests from that state. The setters store ScreenAds that
 * callers read back later. getDetailScreenAds, setContent and setContentInfo also record the
 * current ContentInfo, which adRequest reads when the category is "other", so that content must be
 * set before such a request for the targeting to reflect it. createAdView builds a banner and
 * starts loading it at once, while createPublisherAdView only builds an Ad Manager view and leaves
 * loading to the caller. showPublisherInterstitialAd loads and shows a full-screen ad after a
 * delay.
 */
package selsano.view.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import selsano.view.R
import selsano.view.data.model.internal.common.AdData
import selsano.view.data.model.internal.common.ScreenAds
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.util.extension.getCompatColor

/**
 * As an object, every field below is a single shared instance for the whole process, so a value
 * set from one screen stays visible to every other screen until it is replaced.
 */
object AdUtils {

    private var homeScreenAds: ScreenAds? = null
    private var seriesScreenAds: ScreenAds? = null
    private var programmesScreenAds: ScreenAds? = null
    private var epgScreenAds: ScreenAds? = null
    private var liveEpgScreenAds: ScreenAds? = null
    /**
     * Each key is a list of ixName values that share one ScreenAds, so getDetailScreenAds scans
     * the keys instead of looking one up directly.
     */
    private var detailScreenAdsMap: Map<List<String>, ScreenAds>? = null
    private var detailScreenDefaultAds: ScreenAds? = null
    private var others: ScreenAds? = null
    private var detailSeries: ScreenAds? = null
    private var detailProgram: ScreenAds? = null
    /**
     * Holds the last content given to getDetailScreenAds, setContent or setContentInfo; adRequest
     * reads it only for the "other" category.
     */
    private var content: ContentInfo? = null

    fun getHomeScreenAds(): ScreenAds? {
        return homeScreenAds
    }

    fun setHomeScreenAds(homeScreenAds: ScreenAds?) {
        this.homeScreenAds = homeScreenAds
    }

    fun getSeriesScreenAds(): ScreenAds? {
        return seriesScreenAds
    }

    fun setSeriesScreenAds(seriesScreenAds: ScreenAds?) {
        this.seriesScreenAds = seriesScreenAds
    }

    fun getProgrammesScreenAds(): ScreenAds? {
        return programmesScreenAds
    }

    fun setProgrammesScreenAds(programmesScreenAds: ScreenAds?) {
        this.programmesScreenAds = programmesScreenAds
    }

    fun getEpgScreenAds(): ScreenAds? {
        return epgScreenAds
    }

    fun setEpgScreenAds(epgScreenAds: ScreenAds?) {
        this.epgScreenAds = epgScreenAds
    }

    fun getLiveEpgScreenAds(): ScreenAds? {
        return liveEpgScreenAds
    }

    fun setLiveEpgScreenAds(liveEpgScreenAds: ScreenAds?) {
        this.liveEpgScreenAds = liveEpgScreenAds
    }

    fun getDetailScreenAdsMap(): Map<List<String>, ScreenAds>? {
        return detailScreenAdsMap
    }

    fun setDetailScreenAdsMap(detailScreenAdsMap: Map<List<String>, ScreenAds>?) {
        this.detailScreenAdsMap = detailScreenAdsMap
    }

    fun getDetailScreenDefaultAds(): ScreenAds? {
        return detailScreenDefaultAds
    }

    fun setDetailScreenDefaultAds(detailScreenDefaultAds: ScreenAds?) {
        this.detailScreenDefaultAds = detailScreenDefaultAds
    }

    fun getOthers(): ScreenAds? {
        return others
    }

    fun setOthers(others: ScreenAds?) {
        this.others = others
    }

    fun getDetailSeries(): ScreenAds? = detailSeries

    fun setDetailSeries(detailSeries: ScreenAds?) {
        this.detailSeries = detailSeries
    }

    fun getDetailProgram(): ScreenAds? = detailProgram

    fun setDetailProgram(detailProgram: ScreenAds?) {
        this.detailProgram = detailProgram
    }

    fun getContent(): ContentInfo? = content

    fun setContent(content: ContentInfo?) {
        this.content = content
    }

    /**
     * Records contentInfo as the current content before any early return, then returns the
     * ScreenAds of the first key list that contains its ixName. A null or empty ixName, a null map
     * or no match all fall back to detailScreenDefaultAds. Example: with the map {["a","b"]: X},
     * ixName "b" gives X and ixName "c" gives the default. If a name sits in two key lists, the
     * map's iteration order decides which one wins.
     */
    fun getDetailScreenAds(contentInfo: ContentInfo): ScreenAds? {
        this.content = contentInfo
        if (contentInfo.ixName.isNullOrEmpty()) return detailScreenDefaultAds
        this.detailScreenAdsMap?.run {
            for (keys in this.keys) {
                if (keys.contains(contentInfo.ixName))
                    return this[keys]
            }
        }
        return detailScreenDefaultAds
    }

    fun setContentInfo(contentInfo: ContentInfo) {
        this.content = contentInfo
    }

    /**
     * Sends a plain request with no targeting; createAdView is its only caller, since the method
     * is private.
     */
    private fun adRequest(adView: AdView) {
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Always adds two custom targeting keys: a category name, and the view's own ad unit id as the
     * keyword. The comparison is case-sensitive, so "Other" or a null category takes the else
     * branch, and that category is passed through unchanged.
     */
    fun adRequest(adManagerAdView: AdManagerAdView, category: String?) {
        val adRequest = AdManagerAdRequest.Builder()

        if (category.equals("other", ignoreCase = false)) {
            // A null content, or an isSeries that is false or null, gives "programlar"; only
            // isSeries == true gives "diziler".
            val keywordName = if (this.content?.isSeries == true) "diziler" else "programlar"
            // Example: a series with ixName "abc-def" sends "diziler,abc_def"; without an ixName
            // only "programlar" (or "diziler") is sent.
            adRequest.addCustomTargeting(
                PublisherRequestConfigurations.KEY_CATEGORY_NAME,
                listOfNotNull(keywordName, this.content?.ixName?.replace("-", "_")).joinToString(",")
            )
            adRequest.addCustomTargeting(
                PublisherRequestConfigurations.KEY_KEYWORD,
                adManagerAdView.adUnitId
            )
        } else {
            adRequest.addCustomTargeting(PublisherRequestConfigurations.KEY_CATEGORY_NAME, category)
            adRequest.addCustomTargeting(
                PublisherRequestConfigurations.KEY_KEYWORD,
                adManagerAdView.adUnitId
            )
        }

        "Ad load request. adUnitId: ${adManagerAdView.adUnitId}".logInfo()
        // The builder is built only here, so both branches above must finish adding their
        // targeting before this call.
        adManagerAdView.loadAd(adRequest.build())
    }

    fun initMobileAds(context: Context) {
        MobileAds.initialize(context)
    }

    /**
     * Puts videoId into the path of a fixed ad tag URL with fixed query parameters; a null id
     * gives null and nothing else does.
     */
    fun getVideoAdUrl(videoId: String?): Uri? {
        return if (videoId != null) Uri.parse("https://www.broadcaster.example/actions/ad/vmap/${videoId}?part=1&partCount=1&ismobile=true") else null
    }

    /**
     * Sizes the banner in pixels from adSize for the display density and centres it with
     * FrameLayout params. It attaches the listener, starts the load and only then adds the view to
     * container. A failed load or a closed ad collapses container to zero width and height and
     * hides it.
     */
    fun createAdView(container: ViewGroup, adSize: AdSize, adUnitId: String): AdView {
        val adView = AdView(container.context)

        adView.adSize = adSize

        val params = FrameLayout.LayoutParams(
            adSize.getWidthInPixels(adView.context),
            adSize.getHeightInPixels(adView.context)
        )
        params.gravity = Gravity.CENTER
        adView.layoutParams = params

        adView.setBackgroundColor(adView.context.getCompatColor(R.color.materialGrey500))

        adView.adUnitId = adUnitId

        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Code to be executed when an ad request fails.
                container.layoutParams.width = 0
                container.layoutParams.height = 0
                container.visibility = View.GONE
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                container.layoutParams.width = 0
                container.layoutParams.height = 0
                container.visibility = View.GONE
            }
        }

        // The listener is set first, so a load that fails quickly still reaches onAdFailedToLoad.
        adRequest(adView)

        container.addView(adView)

        return adView
    }

    /**
     * Returns null when adData is null. Otherwise it returns a centred WRAP_CONTENT Ad Manager
     * view with every size in adData.adSizes and its adUnit, but does not load it; adRequest can
     * do that. onAdHidden runs on a failed load and on close, so the caller decides how to hide
     * the view; a successful load is only logged.
     */
    fun createPublisherAdView(context: Context, adData: AdData?, onAdHidden: () -> Unit): AdManagerAdView? {
        return if (adData == null) null else {
            AdManagerAdView(context).apply {
                setAdSizes(*adData.adSizes.toTypedArray())
                this.adUnitId = adData.adUnit

                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER
                this.layoutParams = params

                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Code to be executed when an ad request fails.
                        "Ad load failed. errorCode: ${loadAdError.code}".logError()
                        onAdHidden()
                    }

                    override fun onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                        onAdHidden()
                    }

                    override fun onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        "Ad loaded".logInfo()
                    }
                }
            }
        }
    }

    fun showPublisherInterstitialAd(context: Context, adUnit: String?, activity: Activity) {
        // Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one; the load starts 3000 ms later. A null or empty adUnit makes the
        // posted block do nothing.
        Handler().postDelayed({
            try {
                if (!adUnit.isNullOrEmpty()) {
                    AdManagerInterstitialAd.load(
                        context,
                        adUnit,
                        AdManagerAdRequest.Builder().build(),
                        object : AdManagerInterstitialAdLoadCallback() {
                            override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                                super.onAdLoaded(interstitialAd)
                                // Shown on the given activity as soon as it loads, with no further
                                // delay.
                                interstitialAd.show(activity)
                            }

                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                super.onAdFailedToLoad(loadAdError)
                                "AdManagerInterstitialAd onAdFailedToLoad ${loadAdError.cause}".logError()
                            }
                        })
                }
            } catch (e: Exception) {
                // Catches only exceptions thrown while starting the load; the callbacks above run
                // later, outside this try.
                e.message.logError()
            }
        }, 3000)
    }
}
