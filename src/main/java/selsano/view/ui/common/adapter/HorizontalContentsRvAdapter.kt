/*
 * Shows Content cards with two tap targets, the card and its follow control. Each tap is passed,
 * as the Content at that position, to its own optional callback, and a missing callback ignores
 * the tap.
 */
package selsano.view.ui.common.adapter

import android.view.ViewGroup
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.base.adapter.BaseRvAdapter
import selsano.view.ui.common.viewholder.HorizontalContentViewHolder

class HorizontalContentsRvAdapter(
    private var itemList: List<Content>,
    private var contentClickCallback: ((Content) -> Unit)? = null,
    private var contentFollowClickCallback: ((Content) -> Unit)? = null
) : BaseRvAdapter<HorizontalContentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalContentViewHolder {
        return HorizontalContentViewHolder(parent, ::onItemClicked, ::onContentFollowClicked)
    }

    override fun onBindViewHolder(holder: HorizontalContentViewHolder, position: Int) {
        holder.bind(itemList[position])
    }

    override fun getItemCount() = itemList.size

    private fun onItemClicked(position: Int) {
        contentClickCallback?.invoke(itemList[position])
    }

    /**
     * Like onItemClicked, this takes the holder's position and reads itemList when tapped, so both
     * callbacks see the list from the latest swapList.
     */
    private fun onContentFollowClicked(position: Int) {
        contentFollowClickCallback?.invoke(itemList[position])
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item change animations.
     */
    fun swapList(newItemList: List<Content>) {
        this.itemList = newItemList
        notifyDataSetChanged()
    }
}
