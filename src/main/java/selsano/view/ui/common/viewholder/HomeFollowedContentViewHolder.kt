/*
 * Shows a followed item as a thumbnail and title, and reports row taps as the adapter position.
 * The thumbnail comes from the third entry of the item's image list.
 */
package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import android.widget.TextView
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp

class HomeFollowedContentViewHolder(parent: ViewGroup,
                                    itemClickPositionCallback: ((Int) -> Unit))
	: BaseViewHolder(parent = parent, layoutRes = R.layout.item_home_followed_content) {

	init {
		itemView.setOnClickListener { itemClickPositionCallback.invoke(adapterPosition) }
	}

	fun bind(content: Content) {
		// getOrNull gives null when the list has fewer than three entries, so Glide gets null in
		// place of an index error.
		GlideApp.with(itemView).load(content.images?.getOrNull(2)).into(itemView.findViewById(R.id.imgThumbnail))
		itemView.findViewById<TextView>(R.id.tvTitle).text = content.title
	}
}
