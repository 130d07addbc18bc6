/*
 * Binds a fixed list of TrailerContainer items to TrailerContainerViewHolder rows, each holder
 * built with the same position callback.
 */
package selsano.view.ui.root.home.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.ui.common.viewholder.TrailerContainerViewHolder

/**
 * The home row of trailer containers (one story circle each); a tap reports the position.
 */
class HomeTrailersContainersRvAdapter(
    private val itemList: List<TrailerContainer>,
    private val itemClickPositionCallback: (Int) -> Unit
) : RecyclerView.Adapter<TrailerContainerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TrailerContainerViewHolder(parent, itemClickPositionCallback)

    override fun onBindViewHolder(holder: TrailerContainerViewHolder, position: Int) {
        holder.bind(itemList[position])
    }

    /**
     * itemList is a val and is never replaced, so showing different containers needs a new
     * adapter.
     */
    override fun getItemCount() = itemList.size
}
