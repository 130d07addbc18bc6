/*
 * Starts an ACTION_VIEW intent for the parsed URL from the given context; a null URL returns
 * early.
 */
package selsano.view.util.helper

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens [url] in the app that handles it (a browser); a null url does nothing.
 */
fun openUrl(context: Context, url: String?) {
    url ?: return
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
