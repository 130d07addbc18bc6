// Stand-in for the Insider SDK (com.useinsider.insider; not served here). It sends nothing: it keeps
// what the app tells it (init, tagged events, page visits, the user) so tests can read it, and it
// keeps the registered callback so a test can "open" a push notification with openNotification().
package com.useinsider.insider

import android.app.Application
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class Insider private constructor() {

    /** Application and partner name given to [init]; null until then. */
    var application: Application? = null
        private set
    var partnerName: String? = null
        private set

    /** The callback given to [registerInsiderCallback] (the last one wins). */
    var callback: InsiderCallback? = null
        private set

    private val events = CopyOnWriteArrayList<InsiderEvent>()
    private val listingPages = CopyOnWriteArrayList<List<String>>()

    /** Events on which build() was called, oldest first. */
    val taggedEvents: List<InsiderEvent> get() = events.toList()

    /** Names of the tagged events, oldest first. */
    val taggedEventNames: List<String> get() = events.map { it.name }

    /** Number of visitHomePage() calls. */
    var homePageVisits: Int = 0
        private set

    /** Taxonomies given to visitListingPage(), oldest first. */
    val listingPageVisits: List<List<String>> get() = listingPages.toList()

    private val user = InsiderUser()

    /** Kotlin `Insider.Instance.currentUser`; the JVM name avoids a clash with [getCurrentUser]. */
    @get:JvmName("currentUser")
    val currentUser: InsiderUser get() = user

    fun getCurrentUser(): InsiderUser = user

    /**
     * Only stores its arguments; the real init() starts the SDK's session.
     */
    fun init(application: Application, partnerName: String) {
        this.application = application
        this.partnerName = partnerName
    }

    fun registerInsiderCallback(callback: InsiderCallback?) {
        this.callback = callback
    }

    fun tagEvent(name: String): InsiderEvent = InsiderEvent(name)

    /**
     * Only counted or recorded, as are listing pages; the real calls report the visit.
     */
    fun visitHomePage() {
        homePageVisits++
    }

    fun visitListingPage(taxonomy: Array<String>) {
        listingPages.add(taxonomy.toList())
    }

    /** Test hook: a push notification was opened; the registered callback gets NOTIFICATION_OPEN. */
    fun openNotification(json: JSONObject) {
        callback?.doAction(json, InsiderCallbackType.NOTIFICATION_OPEN)
    }

    /** Test hook: an in-app message button was clicked. */
    fun clickInAppButton(json: JSONObject) {
        callback?.doAction(json, InsiderCallbackType.INAPP_BUTTON_CLICK)
    }

    /** Test hook: forgets events, visits and the user (not the callback nor init). */
    fun reset() {
        events.clear()
        listingPages.clear()
        homePageVisits = 0
        user.reset()
    }

    internal fun record(event: InsiderEvent) {
        events.add(event)
    }

    companion object {
        @JvmField
        val Instance = Insider()
    }
}
