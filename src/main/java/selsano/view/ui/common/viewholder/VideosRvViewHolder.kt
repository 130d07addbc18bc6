/*
 * Makes a list row that is itself a horizontal RecyclerView. The holder sets up its layout manager
 * and adapter once, in init, and bind only replaces that adapter's list, so a reused holder keeps
 * its adapter. Inner item clicks go to the nullable callback, and a null callback ignores them.
 */
package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.ui.common.adapter.HorizontalVideosRvAdapter

class VideosRvViewHolder(parent: ViewGroup, videoClickCallback: ((Video) -> Unit)?) :
    BaseViewHolder(parent, R.layout.item_recyclerview) {

    init {
        // The cast requires the inflated layout's root to be a RecyclerView; any other root throws
        // a ClassCastException here.
        val rvItems = itemView as RecyclerView
        rvItems.layoutManager =
            LinearLayoutManager(
                rvItems.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        rvItems.isNestedScrollingEnabled = false
        rvItems.adapter = HorizontalVideosRvAdapter(arrayListOf()) { video ->
            videoClickCallback?.invoke(video)
        }
    }

    /**
     * This relies on init having installed a HorizontalVideosRvAdapter.
     */
    fun bind(items: List<Video>) {
        ((itemView as RecyclerView).adapter as HorizontalVideosRvAdapter).swapList(items)
    }
}
