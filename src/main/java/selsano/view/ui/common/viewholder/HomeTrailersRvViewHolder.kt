/*
 * Binds one home-list row whose root view is itself a horizontal RecyclerView of trailer
 * containers. Each bind builds a new layout manager and adapter for the given list. The nested
 * adapter reports only a click position, so bind pairs it with the same list before calling the
 * optional callback.
 */
package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.ui.root.home.adapter.HomeTrailersContainersRvAdapter

class HomeTrailersRvViewHolder(
    parent: ViewGroup,
    private val itemClickVideosWithIndexCallback: ((List<TrailerContainer>, Int) -> Unit)? = null
) : BaseViewHolder(parent, R.layout.item_recyclerview) {

    /**
     * If no callback was given, clicks on trailers do nothing.
     */
    fun bind(itemList: List<TrailerContainer>) {
        // The item layout's root view is the RecyclerView itself
        (itemView as RecyclerView).layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        (itemView as RecyclerView).adapter = HomeTrailersContainersRvAdapter(itemList) { position ->
            itemClickVideosWithIndexCallback?.invoke(itemList, position)
        }
    }
}
