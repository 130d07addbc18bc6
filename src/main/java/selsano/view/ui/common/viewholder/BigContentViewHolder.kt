/*
 * Binds one content item into a card with an image, title, optional label, a date line and a
 * follow toggle, and sends row taps and follow taps to the adapter's callbacks as adapter
 * positions. The constructor wires the click listeners once. bind then fills the views for each
 * item, so any state a click sets is overwritten the next time the row is bound. imageIndex picks
 * which image of the item's list is loaded.
 */
package selsano.view.ui.common.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp

class BigContentViewHolder(parent: ViewGroup,
                           private val imageIndex: Int,
                           itemClickPositionCallback: ((Int) -> Unit),
                           contentFollowClickCallback: ((Int) -> Unit))
	: BaseViewHolder(parent, R.layout.item_big_content) {

	init {
		// adapterPosition is read when the tap happens, not when the listener is set, so a
		// recycled holder reports its current row.
		itemView.setOnClickListener { itemClickPositionCallback.invoke(adapterPosition) }
		itemView.findViewById<ImageButton>(R.id.imgBtnFollow).apply {
			setOnClickListener {
				// The button flips its own activated state before the callback runs, so the tap
				// shows at once; the next bind resets it from content.isFollowed.
				isActivated = !itemView.findViewById<ImageButton>(R.id.imgBtnFollow).isActivated
				contentFollowClickCallback.invoke(adapterPosition)
			}
		}
	}

	fun bind(content: Content) {
		// Fall back to the first image when the requested index is out of range
		GlideApp.with(itemView).load(content.images?.getOrNull(if (content.images.size <= imageIndex) 0 else imageIndex))
			.into(itemView.findViewById(R.id.imgContent))
		itemView.findViewById<TextView>(R.id.tvTitle).text = content.title
		if (content.label.isNullOrEmpty().not()) {
			itemView.findViewById<TextView>(R.id.tvLabel).apply {
				visibility = View.VISIBLE
				text = content.label
			}
		} else itemView.findViewById<TextView>(R.id.tvLabel).visibility = View.GONE
		itemView.findViewById<TextView>(R.id.tvDate).apply {
			// Missing parts become empty strings, so day null and time "20:00" gives " 20:00", and
			// both null gives a single space.
			text = "${content.day ?: ""} ${content.time ?: ""}"
		}
		// A null isFollowed shows the button inactive and disabled so it can't be tapped; true or
		// false enables it and sets activated to match.
		if (content.isFollowed != null) {
			itemView.findViewById<ImageButton>(R.id.imgBtnFollow).apply {
				isActivated = content.isFollowed == true
				isEnabled = true
			}
		} else {
			itemView.findViewById<ImageButton>(R.id.imgBtnFollow).apply {
				isActivated = false
				isEnabled = false
			}
		}
	}
}
