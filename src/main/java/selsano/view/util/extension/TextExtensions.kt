/*
 * Parses nullable text as HTML in legacy mode; null gives null.
 */
package selsano.view.util.extension

import android.text.Spanned
import androidx.core.text.HtmlCompat

fun String?.fromHtmlCompat(): Spanned? = this?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
