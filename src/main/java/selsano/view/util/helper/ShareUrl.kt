/*
 * Wraps a plain-text ACTION_SEND intent in a chooser; the title is both the subject extra and the
 * chooser's heading, and it may be null.
 */
package selsano.view.util.helper

import android.content.Context
import android.content.Intent

/**
 * Opens the share sheet with [url] as plain text, titled [title].
 */
fun shareUrl(context: Context, url: String, title: String?) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, url)
    }
    context.startActivity(Intent.createChooser(intent, title))
}
