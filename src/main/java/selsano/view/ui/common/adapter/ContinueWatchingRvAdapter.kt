/*
 * Shows continue-watching items in a RecyclerView, binding each one to a
 * HorizontalContinueWatchingViewHolder that carries the shared tap callback.
 */
package selsano.view.ui.common.adapter

import android.view.ViewGroup
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.ui.base.adapter.BaseRvAdapter
import selsano.view.ui.common.viewholder.HorizontalContinueWatchingViewHolder

/**
 * Horizontal list of the home "continue watching" row; a tap reports the tapped item.
 */
class ContinueWatchingRvAdapter(
    private var items: List<UserRemainingResponse>,
    private val videoCallback: (UserRemainingResponse) -> Unit
) : BaseRvAdapter<HorizontalContinueWatchingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HorizontalContinueWatchingViewHolder(parent, videoCallback)

    override fun onBindViewHolder(holder: HorizontalContinueWatchingViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    /**
     * Replaces the list reference and rebinds every row through notifyDataSetChanged; no diff is
     * computed and no item animations run.
     */
    fun swapList(newItems: List<UserRemainingResponse>) {
        items = newItems
        notifyDataSetChanged()
    }
}
