/*
 * Shows Video cards. Unlike the Content adapters, it hands the click callback to each holder while
 * binding rather than when creating it.
 */
package selsano.view.ui.common.adapter

import android.view.ViewGroup
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.base.adapter.BaseRvAdapter
import selsano.view.ui.common.viewholder.HorizontalVideoViewHolder

class HorizontalVideosRvAdapter(
    private var itemList: List<Video>,
    private var itemClickDetailCallback: ((Video) -> Unit)? = null
) : BaseRvAdapter<HorizontalVideoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalVideoViewHolder {
        return HorizontalVideoViewHolder(parent)
    }

    override fun onBindViewHolder(holder: HorizontalVideoViewHolder, position: Int) {
        holder.bind(itemList[position], itemClickDetailCallback)
    }

    override fun getItemCount() = itemList.size

    /**
     * notifyDataSetChanged rebinds every visible row, so each holder also gets the current
     * callback again.
     */
    fun swapList(newItemList: List<Video>) {
        this.itemList = newItemList
        notifyDataSetChanged()
    }
}
