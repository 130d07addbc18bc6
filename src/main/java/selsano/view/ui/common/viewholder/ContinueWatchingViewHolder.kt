/*
 * Shows a titled section holding a horizontal list of partly watched items, with a header tap that
 * opens the full list. The constructor builds the inner list and its adapter once, with no items.
 * bind only hands new items to that same adapter, so scroll and adapter setup survive rebinding.
 */
package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.ui.common.adapter.ContinueWatchingRvAdapter

class ContinueWatchingViewHolder(parent: ViewGroup,
                                 clickCallBack: (() -> Unit)?,
                                 videoCallback: (UserRemainingResponse) -> Unit)
	: BaseViewHolder(parent, R.layout.item_home_continue_watching) {

	init {
		itemView.findViewById<AppCompatTextView>(R.id.tvSectionHeader).text =
			itemView.context.getString(R.string.home_section_title_continue_watch)
		itemView.findViewById<RecyclerView>(R.id.rvContinueWatching).apply {
			layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
			// Turning off nested scrolling keeps this horizontal list from passing scroll events
			// on to an enclosing scrolling parent.
			isNestedScrollingEnabled = false
			// videoCallback goes to the inner adapter, which decides when a single item is chosen.
			adapter = ContinueWatchingRvAdapter(items = arrayListOf(), videoCallback = videoCallback)
		}
		itemView.findViewById<AppCompatTextView>(R.id.tvAll).setOnClickListener { clickCallBack?.invoke() }
	}

	fun bind(items: List<UserRemainingResponse>) {
		// The cast relies on the adapter set in init; putting in a different adapter there would
		// make this throw a ClassCastException.
		itemView.findViewById<RecyclerView>(R.id.rvContinueWatching).adapter.let {
			(it as ContinueWatchingRvAdapter).swapList(items)
		}
	}
}
