/*
 * Shows a list of Content in HomeFollowedContentViewHolder rows and reports each tap as the tapped
 * Content.
 */
package selsano.view.ui.common.adapter

import android.view.ViewGroup
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.base.adapter.BaseRvAdapter
import selsano.view.ui.common.viewholder.HomeFollowedContentViewHolder

class HomeFollowedContentsRvAdapter(
    private var itemList: List<Content>,
    private var itemClickDetailCallback: ((Content) -> Unit)? = null
) : BaseRvAdapter<HomeFollowedContentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeFollowedContentViewHolder {
        return HomeFollowedContentViewHolder(parent, ::onItemClicked)
    }

    override fun onBindViewHolder(holder: HomeFollowedContentViewHolder, position: Int) {
        holder.bind(itemList[position])
    }

    override fun getItemCount() = itemList.size

    /**
     * The holder reports only a position, which is looked up in the current itemList when tapped.
     * After swapList, taps therefore resolve against the new list, and with no callback set they
     * do nothing.
     */
    private fun onItemClicked(position: Int) {
        itemClickDetailCallback?.invoke(itemList[position])
    }

    fun swapList(newItemList: List<Content>) {
        this.itemList = newItemList
        notifyDataSetChanged()
    }
}
