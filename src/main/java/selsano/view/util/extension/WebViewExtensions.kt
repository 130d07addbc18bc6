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

    val document = Jsoup.parse(ByteArrayInputStream(html?.toByteArray(
        StandardCharsets.UTF_8)), "UTF-8", "")
    document.body().attr("style", "color: white;margin: 0;")

    //img tag width - height replacement and change
    val imgElements = document.body().getElementsByTag("img")
    for (imgElement in imgElements) {

        //url correction
        val imageUrl = imgElement.attr("src")
        if (!imageUrl.startsWith("http")) {
            imgElement.attr("src", Def.getImageUrl(imageUrl.substringAfterLast("/")))
        }

        //size correction
        val imgWidthAttr = imgElement.attr("width")
        val imgHeightAttr = imgElement.attr("height")
        imgElement.attr("width", requiredWidth.toString())

        if (imgWidthAttr.isNotEmpty() && imgHeightAttr.isNotEmpty()) {
            imgElement.attr("height", (requiredWidth / (imgWidthAttr.toFloat() /
                    imgHeightAttr.toFloat())).toString())
        } else {
            imgElement.removeAttr("height")
        }
    }

    //media, video tag width-height replacement and change
    val iframeElements = document.body().getElementsByTag("iframe")
    for (mediaSource in iframeElements) {
        val width = mediaSource.attr("width")
        val height = mediaSource.attr("height")

        mediaSource.attr("width", requiredWidth.toString())

        if (width.isNotEmpty() && height.isNotEmpty()) {
            mediaSource.attr("height", (requiredWidth / (width.toFloat() / height.toFloat())).toString())
        } else {
            mediaSource.removeAttr("height")
        }

        //disable autoplay
        mediaSource.attr("src", mediaSource.attr("src") + "?autoplay=false")
    }

    //table-tag style replacement
    val tableElements = document.body().getElementsByTag("table")
    for (tableElement in tableElements) {
        tableElement.removeAttr("style")
    }

    //td-tag style replacement
    val tdElements = document.body().getElementsByTag("td")
    for (tda in tdElements) {
        tda.removeAttr("style")
    }

    //load data
    loadData(document.outerHtml(), "text/html", "UTF-8")
}
