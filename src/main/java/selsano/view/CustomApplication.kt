/*
 * Initialises GtmManager and the Insider SDK once at application start, then turns Insider
 * callbacks into one-shot events. A notification-open callback's JSON is converted to a Gson tree,
 * and its "data" object is read into a LinkedHashMap and posted to pushClick and deepLinkData.
 * In-app button clicks are only logged, and every other callback type logs an empty error line.
 */
package selsano.view

import android.app.Application
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.useinsider.insider.Insider
import com.useinsider.insider.InsiderCallback
import com.useinsider.insider.InsiderCallbackType

import selsano.view.util.SingleLiveEvent
import selsano.view.util.manager.GtmManager

import org.json.JSONObject

class CustomApplication: Application() {
    /**
     * One-shot event carrying the "data" map of the most recently opened notification, for
     * deep-link routing.
     */
    val deepLinkData = SingleLiveEvent<LinkedHashMap<*, *>>()
    /**
     * One-shot event carrying the same "data" content as deepLinkData, posted first for the same
     * notification.
     */
    val pushClick = SingleLiveEvent<LinkedHashMap<*, *>>()

    override fun onCreate() {
        super.onCreate()
        GtmManager.initializeGTM(this)

        Insider.Instance.init(this, "your_partner_name")

        Insider.Instance.registerInsiderCallback(object : InsiderCallback {
            override fun doAction(jsonObject: JSONObject?, type: InsiderCallbackType?) {
                when (type) {
                    // An opened notification posts the same "data" map to both pushClick and
                    // deepLinkData, push click first: MainActivity selects Home before
                    // HomeFragment routes the link, so the selection does not undo the route.
                    InsiderCallbackType.NOTIFICATION_OPEN -> {
                        Log.d("[INSIDER]", "[NOTIFICATION_OPEN]: $jsonObject")
                        onPushClicked(jsonObject!!)
                        getDeepLinkData(jsonObject)
                    }
                    InsiderCallbackType.INAPP_BUTTON_CLICK -> {
                        Log.d("[INSIDER]", "[INAPP_BUTTON_CLICK]: $jsonObject")
                    }
                    else -> {
                        // Any other type, including null, logs only an empty message and posts
                        // nothing.
                        Log.e("[INSIDER]","")
                    }
                }
            }
        })
    }

    /**
     * Re-reads the org.json object through its string form as a Gson tree and takes the "data"
     * member. Gson maps that member into a raw LinkedHashMap, so JSON numbers come back as Double
     * and nested objects as maps. The returned event is the deepLinkData field itself, and the
     * callback ignores it.
     */
    private fun getDeepLinkData(jsonObject: JSONObject): SingleLiveEvent<LinkedHashMap<*, *>> {
        val jsonParser = JsonParser()
        val jsonElement = jsonParser.parse(jsonObject.toString())
        val jsonObjectData = jsonElement.asJsonObject["data"].toString()
        val map = Gson().fromJson(jsonObjectData, LinkedHashMap::class.java)
        deepLinkData.postValue(map)
        return this.deepLinkData
    }

    /**
     * Parses the same way as getDeepLinkData but builds its own map, so pushClick and deepLinkData
     * observers never share one map instance.
     */
    private fun onPushClicked(jsonObject: JSONObject):SingleLiveEvent<LinkedHashMap<*, *>> {
        val jsonParser = JsonParser()
        val jsonElement = jsonParser.parse(jsonObject.toString())
        val jsonObjectData = jsonElement.asJsonObject["data"].toString()
        val map = Gson().fromJson(jsonObjectData, LinkedHashMap::class.java)
        pushClick.postValue(map)
        return this.pushClick
    }
}
