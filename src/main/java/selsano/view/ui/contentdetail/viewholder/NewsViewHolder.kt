/*
 * Binds a news card with its first image and title, using a layout shared with videos and photo
 * galleries whose image subtext is hidden.
 */
package selsano.view.ui.contentdetail.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView

import selsano.view.R
import selsano.view.data.model.internal.news.News
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp

class NewsViewHolder(parent: ViewGroup,
                     itemClickPositionCallback: (position: Int) -> Unit) : BaseViewHolder(parent, R.layout.item_vertical_video_news_photogallery) {

    init {
        itemView.setOnClickListener {
            itemClickPositionCallback(adapterPosition)
        }
        // Hidden once here because bind never touches this view, so it stays gone across
        // recycling.
        itemView.findViewById<TextView>(R.id.tvImageSubtext).apply {
            visibility = View.GONE
        }
    }

    fun bind(item: News) {
        GlideApp.with(itemView)
            .load(item.images?.getOrNull(0))
            .into(itemView.findViewById<RoundedImageView>(R.id.imgThumbnail))

        itemView.findViewById<TextView>(R.id.tvTitle)
            .text = item.title
    }
}
