/*
 * Fills a vertical video row from a Video. It loads the first image as the thumbnail, sets the
 * title and the container title, and shows the duration only when it is non-zero. The video type
 * label appears only when the constructor flag asks for it. A click on the row reports the
 * holder's adapter position to the callback.
 */
package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import androidx.core.view.isVisible
import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.TimeUtils
import selsano.view.util.helper.GlideApp
import kotlinx.android.synthetic.main.item_vertical_video_news_photogallery.view.*

class VerticalVideoViewHolder(
    parent: ViewGroup,
    private val showVideoType: Boolean,
    itemClickPositionCallback: (Int) -> Unit
) :
    BaseViewHolder(parent, R.layout.item_vertical_video_news_photogallery) {

    init {
        // The position is read when the click happens, not when the holder is built, so it follows
        // the row's current place in the list.
        itemView.setOnClickListener { itemClickPositionCallback(adapterPosition) }
    }

    fun bind(item: Video) {
        GlideApp.with(itemView).load(item.images.getOrNull(0))
            .into(itemView.imgThumbnail)

        itemView.tvTitle.text = item.title
        itemView.tvSubText.isVisible = true
        itemView.tvSubText.text = item.containerTitle

        (item.duration ?: 0).let {
            // A null duration becomes 0, so a missing duration and a zero duration both hide the
            // label; each branch sets visibility so a reused holder never keeps the previous row's
            // state.
            if (it != 0) {
                itemView.tvImageSubtext.isVisible = true
                itemView.tvImageSubtext.text = TimeUtils.formatDuration(it)
            } else {
                itemView.tvImageSubtext.isVisible = false
            }
        }

        // Both branches set visibility, so reused holders follow the flag.
        if (showVideoType) {
            itemView.tvContentType.isVisible = true
            itemView.tvContentType.text = item.videoType.getLabel(itemView.context)
        } else {
            itemView.tvContentType.isVisible = false
        }
    }
}
