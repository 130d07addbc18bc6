/*
 * Builds an ad row before the holder exists: buildLayout creates a FrameLayout container and asks
 * AdUtils for a publisher ad view, then either attaches and requests the ad or collapses the row.
 */
package selsano.view.ui.common.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.data.model.internal.common.AdData
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.AdUtils

class PublisherAdViewHolder(
    parent: ViewGroup,
    adData: AdData?,
    category: String?
) : BaseViewHolder(buildLayout(parent, adData, category))

private fun buildLayout(parent: ViewGroup, adData: AdData?, category: String?): View {
    val parentView = FrameLayout(parent.context)
    /**
     * The lambda hides the whole container whenever AdUtils invokes it.
     */
    val publisherView = AdUtils.createPublisherAdView(parentView.context, adData) {
        parentView.visibility = View.GONE
    }

    if (publisherView != null) {
        val inboundPadding = parentView.resources.getDimensionPixelSize(R.dimen.spacing_16)

        parentView.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = inboundPadding
        }

        parentView.addView(publisherView)
        // The request is sent only after the ad view is attached to the container.
        AdUtils.adRequest(publisherView, category)
    } else {
        // With no ad view the row gets a 0x0 size and is gone, so it takes no space in the list.
        parentView.layoutParams = RecyclerView.LayoutParams(
            0,
            0
        )
        parentView.visibility = View.GONE
    }

    return parentView
}
