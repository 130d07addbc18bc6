package selsano.view.util.helper

import android.content.Context

/**
 * Extension form of [shareUrl].
 */
fun Context.shareUrl(url: String, title: String) = shareUrl(this, url, title)
