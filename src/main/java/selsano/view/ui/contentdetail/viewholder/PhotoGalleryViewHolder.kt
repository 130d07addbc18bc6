/*
 * Binds a photo gallery into a clickable row: the first image as thumbnail, the title, and a
 * photo-count label.
 */
package selsano.view.ui.contentdetail.viewholder

import android.view.ViewGroup

import selsano.view.R
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp

import kotlinx.android.synthetic.main.item_vertical_video_news_photogallery.view.*

class PhotoGalleryViewHolder(
    parent: ViewGroup,
    itemClickPositionCallback: (position: Int) -> Unit
) : BaseViewHolder(parent, R.layout.item_vertical_video_news_photogallery) {

    init {
        // Reads the position at click time, so it follows the row's current adapter position.
        itemView.setOnClickListener { itemClickPositionCallback(adapterPosition) }
    }

    fun bind(item: PhotoGallery) {
        GlideApp.with(itemView).load(item.images?.getOrNull(0)).into(itemView.imgThumbnail)
        itemView.tvTitle.text = item.title
        // A null image list counts as 0, and a list of 3 images formats the label with 3.
        itemView.tvImageSubtext.text = itemView.context.getString(R.string.photo_count_label, item.images?.size ?: 0)
    }
}
