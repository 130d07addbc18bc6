/*
 * Shows a horizontally scrolling row of actors inside a parent list. The item view is itself a
 * RecyclerView, set up once in init with an empty ActorsRvAdapter, and bind only swaps the
 * adapter's list.
 */
package selsano.view.ui.contentdetail.viewholder

import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import selsano.view.R
import selsano.view.data.model.internal.actor.Actor
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.ui.contentdetail.adapter.ActorsRvAdapter

class ActorsRvViewHolder(parent: ViewGroup,
                         actorClickCallback: ((Actor) -> Unit)?) : BaseViewHolder(parent, R.layout.item_recyclerview) {

    init {
        (itemView as RecyclerView).apply {
            layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            isNestedScrollingEnabled = false
            // A null callback turns actor taps into no-ops instead of failing.
            adapter = ActorsRvAdapter(arrayListOf()) { actor -> actorClickCallback?.invoke(actor) }
        }
    }

    fun bind(items: List<Actor>) {
        (itemView as RecyclerView).apply {
            (adapter as ActorsRvAdapter).swapList(items)
        }
    }
}
