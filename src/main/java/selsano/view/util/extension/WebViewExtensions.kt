/*
 * Prepares a WebView for an HTML fragment: it enables JavaScript, DOM storage and file access,
 * parses the HTML with Jsoup, rewrites images and iframes to fit the screen width minus both side
 * margins while keeping their aspect ratio, strips inline styles from tables and cells, and loads
 * the result. Image sources that do not start with "http" are rebuilt from their file name.
 */
package selsano.view.util.extension

import android.graphics.Color
import android.webkit.WebChromeClient
import android.webkit.WebView
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets
import selsano.view.data.remote.Def
import org.jsoup.Jsoup

/**
 * Sets up the web view, fits the images and frames of the given html to the screen width and loads it.
 * @param html String
 * @param contentStartEndMarginPx Int
 */
fun WebView.setupAndLoadHtml(html: String?, contentStartEndMarginPx: Int) {
    //get screen width and density
    val displayMetrics = resources.displayMetrics
    val screenWidth = displayMetrics.widthPixels
    val screenDensity = displayMetrics.density
    // Width in CSS pixels: a 1080 px screen with a 48 px margin at density 3 gives (1080 - 96) / 3
    // = 328.
    val requiredWidth = (screenWidth - contentStartEndMarginPx -
            contentStartEndMarginPx) / screenDensity

    //setup webview and load data
    webChromeClient = WebChromeClient()
    settings.apply {
        allowFileAccess = true
        setAppCacheEnabled(true)
        javaScriptEnabled = true
        domStorageEnabled = true
    }

    //make background transparent
    setBackgroundColor(Color.TRANSPARENT)
    //html parsing, manipulating src url of img and view tag, change width and height according to requiredWidth

    val document = Jsoup.parse(ByteArrayInputStream(html.orEmpty().toByteArray(
        StandardCharsets.UTF_8)), "UTF-8", "")
    // Replaces any existing body style, giving white text with no margin over the transparent
    // background.
    document.body().attr("style", "color: white;margin: 0;")

    //img tag width - height replacement and change
    val imgElements = document.body().getElementsByTag("img")
    for (imgElement in imgElements) {

        //url correction
        val imageUrl = imgElement.attr("src")
        // For example, "uploads/a/b.jpg" passes only "b.jpg" to Def.getImageUrl.
        if (!imageUrl.startsWith("http")) {
            imgElement.attr("src", Def.getImageUrl(imageUrl.substringAfterLast("/")))
        }

        //size correction; a size that is no plain number (such as "100%" or "300px") counts as absent
        val imgWidthAttr = imgElement.attr("width").toFloatOrNull()
        val imgHeightAttr = imgElement.attr("height").toFloatOrNull()
        // The width is set even when the image had none; toString writes values such as "328.0".
        imgElement.attr("width", requiredWidth.toString())

        // The height keeps the original ratio: at width 328, a 600 by 300 image gets 328 / (600 /
        // 300) = 164.
        if (imgWidthAttr != null && imgHeightAttr != null) {
            imgElement.attr("height", (requiredWidth / (imgWidthAttr /
                    imgHeightAttr)).toString())
        } else {
            // Without a height attribute, the browser scales the image's height from the new
            // width.
            imgElement.removeAttr("height")
        }
    }

    //media, video tag width-height replacement and change
    val iframeElements = document.body().getElementsByTag("iframe")
    for (mediaSource in iframeElements) {
        val width = mediaSource.attr("width").toFloatOrNull()
        val height = mediaSource.attr("height").toFloatOrNull()

        mediaSource.attr("width", requiredWidth.toString())

        if (width != null && height != null) {
            mediaSource.attr("height", (requiredWidth / (width / height)).toString())
        } else {
            mediaSource.removeAttr("height")
        }

        //disable autoplay, as a further parameter when the url has a query already
        val src = mediaSource.attr("src")
        // For example, "embed/1" becomes "embed/1?autoplay=false", and "embed/1?a=1" becomes
        // "embed/1?a=1&autoplay=false".
        mediaSource.attr("src", src + (if (src.contains('?')) "&" else "?") + "autoplay=false")
    }

    //table-tag style replacement
    val tableElements = document.body().getElementsByTag("table")
    for (tableElement in tableElements) {
        // Removing inline styles means widths fixed in the source no longer apply to tables, and
        // the next loop does the same for cells.
        tableElement.removeAttr("style")
    }

    //td-tag style replacement
    val tdElements = document.body().getElementsByTag("td")
    for (tdElement in tdElements) {
        tdElement.removeAttr("style")
    }

    //load data as it is: loadData reads it as a data url, which ends it at a '#' and decodes each '%'
    loadDataWithBaseURL(null, document.outerHtml(), "text/html", "UTF-8", null)
}
