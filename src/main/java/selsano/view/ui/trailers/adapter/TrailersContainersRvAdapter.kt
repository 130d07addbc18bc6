/*
 * Shows trailer containers as a selectable row, marking the one whose position equals
 * selectedTrailerContainerIndex. Taps come back through changeSelectedTrailerContainer, which
 * reports the new index outward, while selectTrailerContainer lets the owner move the highlight
 * without a report back.
 */
package selsano.view.ui.trailers.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.ui.common.viewholder.TrailerContainerViewHolder

class TrailersContainersRvAdapter(
    private var itemList: List<TrailerContainer>,
    private var selectedTrailerContainerIndex: Int,
    private var selectedTrailerContainerIndexChangedCallback: (Int) -> Unit
) : RecyclerView.Adapter<TrailerContainerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrailerContainerViewHolder {
        return TrailerContainerViewHolder(
            parent = parent,
            itemClickPositionCallback = this::changeSelectedTrailerContainer
        )
    }

    override fun onBindViewHolder(holder: TrailerContainerViewHolder, position: Int) {
        holder.bind(
            trailerContainer = itemList[position],
            isSelected = position == selectedTrailerContainerIndex
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Runs on a holder tap and reports the new index before storing it. It then rebinds every row
     * so both the old and the new selection redraw; tapping the row already selected does nothing.
     */
    private fun changeSelectedTrailerContainer(newSelectedTrailerContainerIndex: Int) {
        if (newSelectedTrailerContainerIndex == selectedTrailerContainerIndex) return
        selectedTrailerContainerIndexChangedCallback.invoke(newSelectedTrailerContainerIndex)
        selectedTrailerContainerIndex = newSelectedTrailerContainerIndex
        notifyDataSetChanged()
    }

    /**
     * Does the same update as a tap but skips the callback, so an owner reacting to its own scroll
     * does not start another scroll.
     */
    fun selectTrailerContainer(newSelectedTrailerContainerIndex: Int) {
        if (newSelectedTrailerContainerIndex == selectedTrailerContainerIndex) return
        selectedTrailerContainerIndex = newSelectedTrailerContainerIndex
        notifyDataSetChanged()
    }
}
