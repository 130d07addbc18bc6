/*
 * Sends analytics events through the Google Tag Manager data layer. initializeGTM loads the tag
 * container, preferring a fresh copy over the bundled raw resource, and keeps the holder in
 * ContainerHolder. The log functions build key/value maps and hand them to pushEvent, which pushes
 * each map to the data layer and then logs it. escape turns free text such as screen names and
 * video titles into lowercase ASCII slugs before they go into events.
 */
package selsano.view.util.manager

import android.content.Context
import com.google.android.gms.tagmanager.TagManager
import java.util.Locale
import java.util.concurrent.TimeUnit
import selsano.view.CustomApplication
import selsano.view.R
import selsano.view.util.helper.ContainerHolder
import selsano.view.util.logInfo

object GtmManager {

    fun initializeGTM(application: CustomApplication) {
        TagManager.getInstance(application).setVerboseLoggingEnabled(true)
        val pending = TagManager.getInstance(application)
            .loadContainerPreferFresh("GTM-XXXXXXX", R.raw.gtm_container)

        // The callback waits up to 500 milliseconds. Whatever holder arrives is stored, and a
        // holder whose status is not success is asked to refresh.
        pending.setResultCallback({ containerHolder ->
            ContainerHolder.containerHolder = containerHolder
            val status = containerHolder.status
            if (!status.isSuccess) {
                ContainerHolder.containerHolder?.refresh()
            }

        }, 500, TimeUnit.MILLISECONDS)
    }

    /**
     * The name passes through escape, so spaces become hyphens and Turkish letters become ASCII;
     * SCREEN_SIGN_UP_TERMS, for instance, is sent as uyelik-kosullari.
     */
    fun logScreen(context: Context, screenName: String) {
        val events = mapOf(
            "event" to "openScreen",
            "screenName" to screenName.escape()
        )
        pushEvent(context, events)
    }

    fun logVms(
        context: Context,
        vEmbedUrl: String,
        vUrl: String,
        vSlugTitle: String,
        vContentId: String,
        eventAction: String
    ) {
        // The label is one pipe-separated string of Key:value pairs. Only the slug title is
        // escaped, while the URLs and the content id go in as given. Fields with nothing after the
        // colon are sent empty.
        val events = mapOf(
            "event" to "gaEvent",
            "eventCategory" to "vms",
            "eventAction" to eventAction,
            "eventLabel" to "VEmbedUrl:$vEmbedUrl|VUrl:$vUrl|VSlugTitle:${vSlugTitle.escape()}|" +
                    "VContentId:$vContentId|VCat:|VPart:1|VPlayType:android|PubName:|" +
                    "PubContentId:|PubCat:|PubCatlist:|PQType:Quark"
        )
        pushEvent(context, events)
    }

    fun logLiveBroadcast(context: Context) {
        val events = mapOf(
            "event" to "gaEvent",
            "eventCategory" to "vms",
            "eventAction" to VIDEO_EVENT_ACTION_STARTED,
            "eventLabel" to "live"
        )
        pushEvent(context, events)
    }

    private fun pushEvent(context: Context, events: Map<String, Any>) {
        // Verbose logging is switched on before every push, not only in initializeGTM.
        TagManager.getInstance(context).apply { setVerboseLoggingEnabled(true) }

        TagManager.getInstance(context).dataLayer.push(events)

        "Pushed Gtm Events:$events".logInfo()
    }

    // Lowercases and replaces spaces and Turkish characters with slug-friendly ASCII
    fun String?.escape(): String {
        // Null and empty input both give an empty string. For example, IŞIK lowercases to ışık and
        // then maps to isik, and Kara Sevda becomes kara-sevda. Characters outside the list, such
        // as digits or punctuation, are kept as they are.
        return if (!isNullOrEmpty()) {
            // A fixed Turkish locale makes the lowercasing independent of the device locale, and
            // lowercases both I and İ to letters of the list (ı and i).
            var result = lowercase(Locale("tr"))
            val oldChars = listOf(' ', 'ç', 'ı', 'ü', 'ö', 'ş', 'ğ')
            val newChars = listOf('-', 'c', 'i', 'u', 'o', 's', 'g')
            // The two lists are paired by index, so they must keep the same length and order.
            for (i in 0 until oldChars.size) {
                result = result.replace(oldChars[i], newChars[i])
            }
            result
        } else ""
    }

    // Screen Names
    const val SCREEN_HOME = "anasayfa"
    const val SCREEN_TV_GUIDE = "yayin-akisi"
    const val SCREEN_SERIES_PROGRAMS = "dizi/program"
    const val SCREEN_DETAIL = "detay"
    const val SCREEN_DETAIL_INFO = "hikaye"
    const val SCREEN_ACTOR = "oyuncu"
    const val SCREEN_SEARCH = "arama"
    const val SCREEN_PROFILE = "profil"
    const val SCREEN_SETTINGS = "profil/ayarlar"
    const val SCREEN_SIGN_UP = "kayit-ol"
    const val SCREEN_SIGN_UP_TERMS = "üyelik-kosullari"
    const val SCREEN_LOGIN = "giris-yap"
    const val SCREEN_FORGOT_PASSWORD = "sifremi-unuttum"
    const val SCREEN_NEWS = "haber"
    const val SCREEN_SETTINGS_TAG = "ayarlar-kunye"
    const val SCREEN_SETTINGS_CONTACT = "ayarlar-iletisim"
    const val SCREEN_SETTINGS_ADS = "ayarlar-reklam"
    const val SCREEN_SETTINGS_AUDIENCE_REPRESENTATIVE = "ayarlar-izleyici-temsilcisi"
    const val SCREEN_PHOTO_GALLERY = "fotograf-galeri"
    const val SCREEN_TRAILERS = "fragmanlar"
    const val SCREEN_SUMMARY = "ozet"

    // Video Event Actions
    const val VIDEO_EVENT_ACTION_STARTED = "started"
    /**
     * These values are passed to logVms as eventAction and sent unchanged, without escape.
     */
    const val VIDEO_EVENT_ACTION_25 = "%25"
    const val VIDEO_EVENT_ACTION_50 = "%50"
    const val VIDEO_EVENT_ACTION_75 = "%75"
    const val VIDEO_EVENT_ACTION_100 = "%100"
}
