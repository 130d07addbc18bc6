/*
 * Shows a list of Content as one horizontally scrolling row, using an item view that is itself a
 * RecyclerView. Unlike the other row holders here, it builds its layout manager and adapter on
 * every bind rather than once.
 */
package selsano.view.ui.root.home.viewholder

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.ui.root.home.adapter.ContentsRvAdapter

class ContentsRvViewHolder(
        parent: ViewGroup,
        private val isSeries: Boolean,
        private val itemClickCallback: ((item: Content) -> Unit)?,
        private val contentFollowClickCallback: ((item: Content) -> Unit)?
) : BaseViewHolder(parent, R.layout.item_recyclerview) {

    /**
     * Each call replaces the layout manager and adapter, so rebinding rebuilds the whole nested
     * row. The wrapping lambdas let either callback be null, in which case that click does
     * nothing.
     */
    fun bind(contents: List<Content>) {
        (itemView as RecyclerView).layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        (itemView as RecyclerView).adapter = ContentsRvAdapter(
                contents,
                isSeries,
                { item -> itemClickCallback?.invoke(item) },
                { item -> contentFollowClickCallback?.invoke(item) }
        )
    }
}
