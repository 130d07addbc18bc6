/*
 * Renders a section made of a header, an "all" link and a horizontal row of Video items. It reuses
 * the followings section layout. The row is wired once in init with an empty list, and bind later
 * swaps the items into that adapter.
 */
package selsano.view.ui.root.home.viewholder

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.ui.common.adapter.HorizontalVideosRvAdapter

class HomeMyVideosViewHolder(parent: ViewGroup, allClickCallback: (() -> Unit)?, videoClickCallback: ((item: Video) -> Unit)?) :
    BaseViewHolder(parent, R.layout.item_home_my_followings) {

    init {
        // The layout is shared with the followings section, so only this header string and the
        // adapter type tell the two sections apart.
        itemView.findViewById<AppCompatTextView>(R.id.tvSectionHeader).text = itemView.context.getString(R.string.home_section_title_my_videos)
        itemView.findViewById<AppCompatTextView>(R.id.tvAll).setOnClickListener {
            allClickCallback?.invoke()
        }

        itemView.findViewById<RecyclerView>(R.id.rvContents).layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        // Turning off nested scrolling keeps the horizontal row from passing its scrolls up to an
        // enclosing scrolling parent.
        itemView.findViewById<RecyclerView>(R.id.rvContents).isNestedScrollingEnabled = false
        itemView.findViewById<RecyclerView>(R.id.rvContents).adapter = HorizontalVideosRvAdapter(mutableListOf(), { item ->
            videoClickCallback?.invoke(item)
        })
    }

    /**
     * The cast holds only while the HorizontalVideosRvAdapter created in init is still the adapter
     * on rvContents.
     */
    fun bind(items: List<Video>) {
        (itemView.findViewById<RecyclerView>(R.id.rvContents).adapter as HorizontalVideosRvAdapter).swapList(items)
    }
}
