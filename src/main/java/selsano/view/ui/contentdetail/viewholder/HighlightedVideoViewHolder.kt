/*
 * Binds a highlighted video card with its first thumbnail image and its title, plus a duration
 * label that is shown only when the video has a duration.
 */
package selsano.view.ui.contentdetail.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView

import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.TimeFormat
import selsano.view.util.helper.GlideApp

class HighlightedVideoViewHolder(parent: ViewGroup,
                                 itemClickPositionCallback: (position: Int) -> Unit) : BaseViewHolder(parent, R.layout.item_highlighted_video) {

    init {
        itemView.setOnClickListener {
            itemClickPositionCallback(adapterPosition)
        }
    }

    fun bind(item: Video) {
        GlideApp.with(itemView)
            .load(item.images.getOrNull(0))
            .into(itemView.findViewById<RoundedImageView>(R.id.imgThumbnail))

        item.duration?.let {
            itemView.findViewById<TextView>(R.id.tvDuration).apply {
                visibility = View.VISIBLE
                // The duration is multiplied by 1000 as a Long before formatting; for example, 90
                // becomes 90000.
                text = TimeFormat.calculateTime(it * 1000L)
            }
        } ?: run {
            itemView.findViewById<TextView>(R.id.tvDuration).apply {
                visibility =  View.GONE
            }
        }

        itemView.findViewById<TextView>(R.id.tvTitle)
            .text = item.title
    }
}
