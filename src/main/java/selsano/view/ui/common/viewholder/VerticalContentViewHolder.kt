/*
 * Shows one content item with an image, a title and a follow button: the constructor sets two
 * click handlers that report the adapter position through separate callbacks, and bind resets the
 * follow button from the Content.
 */
package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp

class VerticalContentViewHolder(
    parent: ViewGroup,
    itemClickPositionCallback: (position: Int) -> Unit,
    contentFollowClickPositionCallback: (position: Int) -> Unit
) : BaseViewHolder(parent, R.layout.item_vertical_content) {

    init {
        itemView.setOnClickListener {
            itemClickPositionCallback(adapterPosition)
        }

        with(itemView) {
            findViewById<ImageButton>(R.id.imgBtnFollow).setOnClickListener {
                // The button flips its own activated state at once, before the callback runs; the
                // next bind sets it again from content.isFollowed.
                findViewById<ImageButton>(R.id.imgBtnFollow).isActivated =
                    !findViewById<ImageButton>(R.id.imgBtnFollow).isActivated
                contentFollowClickPositionCallback(adapterPosition)
            }
        }
    }

    fun bind(content: Content) {
        with(itemView) {
            // Uses the third image; getOrNull gives null when images has fewer than three entries,
            // and the safe call gives null when images is null.
            GlideApp.with(itemView).load(content.images?.getOrNull(2))
                .into(findViewById<RoundedImageView>(R.id.imgToolbarBackgroundImage))

            findViewById<TextView>(R.id.tvContentTitle).text = content.title

            // A null isFollowed disables the button and shows it unfollowed; true or false enable
            // it with the matching state.
            if (content.isFollowed != null) {
                findViewById<ImageButton>(R.id.imgBtnFollow).isActivated = content.isFollowed == true
                findViewById<ImageButton>(R.id.imgBtnFollow).isEnabled = true
            } else {
                findViewById<ImageButton>(R.id.imgBtnFollow).isActivated = false
                findViewById<ImageButton>(R.id.imgBtnFollow).isEnabled = false
            }
        }
    }
}
