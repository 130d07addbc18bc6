/*
 * Shows one continue-watching entry: a thumbnail, a title, the container title, and a duration
 * label with a progress bar. The click listener is replaced on every bind, so it always reports
 * the item that is currently bound.
 */
package selsano.view.ui.common.viewholder

import android.view.View
import android.view.ViewGroup
import selsano.view.R
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp
import kotlinx.android.synthetic.main.item_horizontal_continue_watching.view.*

class HorizontalContinueWatchingViewHolder(
    parent: ViewGroup,
    private val videoCallback: (video: UserRemainingResponse) -> Unit
) : BaseViewHolder(parent, R.layout.item_horizontal_continue_watching) {

    fun bind(item: UserRemainingResponse) {
        GlideApp.with(itemView)
            .load(item.image)
            .into(itemView.imgThumbnail)

        itemView.tvTitle.text = item.title
        itemView.tvSubTitle.text = item.containerTitle

        // A null or zero duration hides the label and resets the bar to 0. The reset is needed
        // because a recycled view keeps the previous item's progress.
        if ((item.duration ?: 0) != 0) {
            itemView.tvDuration.visibility = View.VISIBLE
            itemView.tvDuration.text = item.formattedDuration ?: ""
            // watchRatio is used directly as the progress value after toInt. A null watchRatio
            // shows 0.
            itemView.sbDuration.progress = item.watchRatio?.toInt() ?: 0
        } else {
            itemView.tvDuration.visibility = View.GONE
            itemView.sbDuration.progress = 0
        }

        itemView.setOnClickListener { videoCallback.invoke(item) }
    }
}
