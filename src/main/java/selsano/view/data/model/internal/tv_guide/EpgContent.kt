/*
 * Holds one schedule entry and builds it from a live-broadcast query item, copying its fields and
 * gathering the item's file URLs into a list of images.
 */
package selsano.view.data.model.internal.tv_guide

import unnamed.GetLiveBroadcastQuery

data class EpgContent(
    val title: String? = null,
    val url: String? = null,
    val formattedTime: String? = null,
    var isOnLive: Boolean,
    val tags: List<String?>? = null,
    val images: List<String>? = null
) {
    companion object {
        fun create(item: GetLiveBroadcastQuery.Item): EpgContent{
            val images: MutableList<String> = mutableListOf()
            // Files with a null URL are skipped, so images may be empty but is never null.
            item.Files()?.forEach {
                it.Url()?.let { url -> images.add(url) }
            }
            return EpgContent(
                item.Title(),
                item.Url(),
                item.StartTime(),
                item.IsBroadcast() ?: false,
                item.Tags(),
                images
            )
        }
    }
}
