/*
 * Binds each TrailerItem of a fixed list to a TrailerPlayerViewHolder row.
 */
package selsano.view.ui.trailers.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import selsano.view.data.model.internal.home.TrailerItem
import selsano.view.ui.trailers.viewholder.TrailerPlayerViewHolder

/**
 * Rows of the vertical trailer player list; TrailersPlayerRecyclerView attaches the shared player
 * to the row it plays. A tap on a row's title reports that trailer.
 */
class TrailersPlayerRecyclerAdapter(
    private val itemList: List<TrailerItem>,
    private val itemClickCallback: (TrailerItem) -> Unit
) : RecyclerView.Adapter<TrailerPlayerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TrailerPlayerViewHolder(parent)

    override fun onBindViewHolder(holder: TrailerPlayerViewHolder, position: Int) {
        // The click callback is handed over on every bind, not at creation, so a recycled holder
        // always gets it together with its current item.
        holder.onBind(itemList[position], itemClickCallback)
    }

    override fun getItemCount() = itemList.size
}
