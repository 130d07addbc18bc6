// Stand-in for the Insider SDK (com.useinsider.insider; not served here): the callback the app
// registers for notification opens and in-app button clicks.
package com.useinsider.insider

import org.json.JSONObject

interface InsiderCallback {
    fun doAction(jsonObject: JSONObject?, type: InsiderCallbackType?)
}
