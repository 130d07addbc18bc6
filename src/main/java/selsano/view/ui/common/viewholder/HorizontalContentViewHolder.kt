/*
 * Shows one content card with a thumbnail, a title and a follow button. Click listeners are set
 * once in init, while bind only refreshes the views. Both listeners report adapterPosition rather
 * than the item, so the owner must look the item up itself.
 */
package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp
import kotlinx.android.synthetic.main.item_horizontal_content.view.*

class HorizontalContentViewHolder(
    parent: ViewGroup,
    itemClickPositionCallback: (position: Int) -> Unit,
    contentFollowClickPositionCallback: (position: Int) -> Unit
) : BaseViewHolder(parent, R.layout.item_horizontal_content) {

    init {
        itemView.setOnClickListener {
            itemClickPositionCallback.invoke(adapterPosition)
        }
        itemView.imgBtnFollow.setOnClickListener {
            // The button flips its own state before reporting. The owner has to update
            // content.isFollowed, or the next bind will restore the old state.
            itemView.imgBtnFollow.isActivated = !itemView.imgBtnFollow.isActivated
            contentFollowClickPositionCallback.invoke(adapterPosition)
        }
    }

    fun bind(content: Content) {
        // Uses the third image (index 2). A null list or a shorter list passes null to Glide.
        GlideApp.with(itemView)
            .load(content.images?.getOrNull(2))
            .into(itemView.imgThumbnail)

        itemView.tvTitle.text = content.title

        // When the follow state is unknown, the button is disabled so it cannot be toggled.
        if (content.isFollowed != null) {
            itemView.imgBtnFollow.isActivated = content.isFollowed!!
            itemView.imgBtnFollow.isEnabled = true
        } else {
            itemView.imgBtnFollow.isActivated = false
            itemView.imgBtnFollow.isEnabled = false
        }
    }
}
