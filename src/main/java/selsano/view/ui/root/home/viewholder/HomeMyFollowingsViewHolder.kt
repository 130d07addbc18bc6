/*
 * Renders a section made of a header, an "all" link and a horizontal row of followed Content. The
 * layout manager and adapter are set up once in init with an empty list. After that, bind only
 * swaps items into that same adapter, so the holder can be rebound without rebuilding the row.
 */
package selsano.view.ui.root.home.viewholder

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.ui.common.adapter.HomeFollowedContentsRvAdapter

class HomeMyFollowingsViewHolder(parent: ViewGroup, allClickCallback: (() -> Unit)?, contentClickCallback: ((item: Content) -> Unit)?) :
    BaseViewHolder(parent, R.layout.item_home_my_followings) {

    init {
        itemView.findViewById<AppCompatTextView>(R.id.tvSectionHeader).text = itemView.context.getString(R.string.home_section_title_my_followings)
        // A null allClickCallback leaves the link clickable but makes the tap do nothing.
        itemView.findViewById<AppCompatTextView>(R.id.tvAll).setOnClickListener {
            allClickCallback?.invoke()
        }

        itemView.findViewById<RecyclerView>(R.id.rvContents).layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        // Turning off nested scrolling keeps the horizontal row from passing its scrolls up to an
        // enclosing scrolling parent.
        itemView.findViewById<RecyclerView>(R.id.rvContents).isNestedScrollingEnabled = false
        itemView.findViewById<RecyclerView>(R.id.rvContents).adapter = HomeFollowedContentsRvAdapter(mutableListOf(), { item ->
            contentClickCallback?.invoke(item)
        })
    }

    /**
     * The cast relies on the adapter set in init still being attached to rvContents.
     */
    fun bind(items: List<Content>) {
        (itemView.findViewById<RecyclerView>(R.id.rvContents).adapter as HomeFollowedContentsRvAdapter).swapList(items)
    }
}
