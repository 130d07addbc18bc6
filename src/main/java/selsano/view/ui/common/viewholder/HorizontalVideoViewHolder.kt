/*
 * Shows a video card with a thumbnail taken from the first image, a title, and an optional
 * duration label. The click listener is rebound to the current item on every bind.
 */
package selsano.view.ui.common.viewholder

import android.view.View
import android.view.ViewGroup
import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.TimeUtils
import selsano.view.util.helper.GlideApp
import kotlinx.android.synthetic.main.item_horizontal_video.view.*

class HorizontalVideoViewHolder(
    parent: ViewGroup
) : BaseViewHolder(parent, R.layout.item_horizontal_video) {

    fun bind(item: Video, itemClickCallback: ((video: Video) -> Unit)? = null) {
        GlideApp.with(itemView)
            .load(item.images.getOrNull(0))
            .into(itemView.imgThumbnail)

        itemView.tvTitle.text = item.title

        // A null or zero duration hides the label. Otherwise TimeUtils.formatDuration formats it,
        // and the !! cannot throw because null was already excluded.
        if ((item.duration ?: 0) != 0) {
            itemView.tvDuration.visibility = View.VISIBLE
            itemView.tvDuration.text = TimeUtils.formatDuration(item.duration!!)
        } else {
            itemView.tvDuration.visibility = View.GONE
        }

        // A null callback leaves the card clickable but inert.
        itemView.setOnClickListener {
            itemClickCallback?.invoke(item)
        }
    }
}
