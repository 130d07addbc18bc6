package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.video.NextVideosData
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.ui.video.adapter.HorizontalSmallVideosRvAdapter

/**
 * Shows the next videos as a horizontal list inside this item.
 */
class NextVideosRvViewHolder(
    parent: ViewGroup,
    videoClickCallback: ((video: Video) -> Unit)?
) : BaseViewHolder(parent, R.layout.item_recyclerview) {

    /**
     * The local itemView is the root cast to RecyclerView, so the block below can use RecyclerView
     * members directly.
     */
    init {
        val itemView = itemView as RecyclerView
        itemView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        // Nested scrolling is off, so this horizontal list does not take part in the
        // parent list's nested scrolling.
        itemView.isNestedScrollingEnabled = false
        // The adapter starts empty with index -1. bind later replaces this data.
        itemView.adapter = HorizontalSmallVideosRvAdapter(
            nextVideosData = NextVideosData(
                emptyList(),
                -1
            )
        ) {
            videoClickCallback?.invoke(it)
        }
    }

    fun bind(nextVideosData: NextVideosData) {
        with(itemView as RecyclerView) {
            with(adapter as HorizontalSmallVideosRvAdapter) {
                setData(nextVideosData)
            }
            // Runs after setData, so the index points into the new list.
            scrollToPosition(nextVideosData.nextVideoIndex)
        }
    }

}
