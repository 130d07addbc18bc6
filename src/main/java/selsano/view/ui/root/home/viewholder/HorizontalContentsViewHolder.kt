/*
 * Shows Content as a horizontal row whose item view is itself the RecyclerView. The layout manager
 * and adapter are created once in init with an empty list, and bind later swaps new items into
 * that adapter. Click and follow callbacks may be null, which makes those taps do nothing.
 */
package selsano.view.ui.root.home.viewholder

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.ui.common.adapter.HorizontalContentsRvAdapter

class HorizontalContentsViewHolder(parent: ViewGroup, contentClickCallback: ((item: Content) -> Unit)?, contentFollowClickCallback: ((item: Content) -> Unit)?) :
    BaseViewHolder(parent, R.layout.item_recyclerview) {

    /**
     * The casts assume item_recyclerview has a RecyclerView as its root view; any other root would
     * throw here.
     */
    init {
        (itemView as RecyclerView).layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        (itemView as RecyclerView).isNestedScrollingEnabled = false
        (itemView as RecyclerView).adapter = HorizontalContentsRvAdapter(
                mutableListOf(),
                { item -> contentClickCallback?.invoke(item) },
                { item -> contentFollowClickCallback?.invoke(item) }
        )
    }

    /**
     * Replaces the row's items without recreating the adapter, so the same holder can be rebound
     * cheaply.
     */
    fun bind(items: List<Content>) {
        ((itemView as RecyclerView).adapter as HorizontalContentsRvAdapter).swapList(items)
    }
}
