/*
 * Shows a small video card with a thumbnail, a title, the container title and an optional
 * duration, and can mark the card as the next video. The video and callback arrive through bind,
 * not the constructor, so each bind replaces the click listener.
 */
package selsano.view.ui.common.viewholder

import android.view.View
import android.view.ViewGroup
import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.TimeUtils
import selsano.view.util.helper.GlideApp
import kotlinx.android.synthetic.main.item_horizontal_small_video.view.*

class HorizontalSmallVideoViewHolder(
    parent: ViewGroup
) : BaseViewHolder(parent, R.layout.item_horizontal_small_video) {

    // isNextVideo defaults to false. With a null callback, the card still receives clicks but does
    // nothing.
    fun bind(video: Video, isNextVideo: Boolean = false, itemClickCallback: ((video: Video) -> Unit)? = null) {
        GlideApp.with(itemView)
            .load(video.images.getOrNull(0))
            .into(itemView.imgThumbnail)

        itemView.tvTitle.text = video.title

        itemView.tvNextVideoLabel.visibility = if (isNextVideo) View.VISIBLE else View.GONE

        // Null maps to 0 in this check, so the !! below only runs when duration is non-null and
        // non-zero.
        if ((video.duration ?: 0) != 0) {
            itemView.tvDuration.visibility = View.VISIBLE
            itemView.tvDuration.text = TimeUtils.formatDuration(video.duration!!)
        } else {
            itemView.tvDuration.visibility = View.GONE
        }

        itemView.tvContentTitle.text = video.containerTitle

        itemView.setOnClickListener {
            itemClickCallback?.invoke(video)
        }
    }
}
