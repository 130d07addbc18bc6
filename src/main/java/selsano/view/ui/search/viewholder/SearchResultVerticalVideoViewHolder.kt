/*
 * Fills a vertical video row from a search result. It loads the thumbnail, sets the title, and
 * shows the series title as subtext. A content-type label appears only for known types. The
 * duration overlay appears only for a non-zero duration. A click sends the current adapter
 * position to the callback.
 */
package selsano.view.ui.search.viewholder

import android.view.View
import android.view.ViewGroup

import selsano.view.R
import selsano.view.data.model.internal.search.SearchResult
import selsano.view.data.model.response.search.SearchContentType
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.TimeUtils
import selsano.view.util.helper.GlideApp
import kotlinx.android.synthetic.main.item_vertical_video_news_photogallery.view.*

class SearchResultVerticalVideoViewHolder(
    parent: ViewGroup, itemClickPositionCallback: (Int) -> Unit
) : BaseViewHolder(parent, R.layout.item_vertical_video_news_photogallery) {

    init {
        itemView.setOnClickListener { itemClickPositionCallback.invoke(adapterPosition) }
    }

    fun bind(item: SearchResult) {
        itemView.apply {
            GlideApp.with(this)
                .load(item.imageUrl)
                .into(itemView.imgThumbnail)

            tvTitle.text=item.title
            tvSubText.visibility=View.VISIBLE
            tvSubText.text=item.serieTitle


            tvContentType.visibility = View.VISIBLE
            // Episode and TVShow both get the episode label and Clip gets the clip label. Any
            // other type gives null, which hides the label below.
            val contentTypeText: String? = when (item.contentType) {
                SearchContentType.Episode -> context.getString(R.string.searchresult_video_label_episode)
                SearchContentType.TVShow -> context.getString(R.string.searchresult_video_label_episode)
                SearchContentType.Clip -> context.getString(R.string.searchresult_video_label_clip)
                else -> null
            }
            if (contentTypeText != null) {
                tvContentType.text = contentTypeText
                tvContentType.visibility = View.VISIBLE
            } else {
                tvContentType.visibility = View.GONE
            }


            // A null duration counts as 0. For example, null becomes 0, so the overlay is hidden.
            // A value such as 90 is shown through TimeUtils.formatDuration.
            val duration = item.duration ?: 0;
            if (duration != 0) {
                tvImageSubtext.visibility = View.VISIBLE
                tvImageSubtext.text = TimeUtils.formatDuration(duration)
            } else {
                tvImageSubtext.visibility = View.GONE
            }
        }
    }
}
