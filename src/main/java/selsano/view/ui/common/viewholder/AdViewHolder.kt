/*
 * Builds a RecyclerView ad item. The holder's view is a new full-width, wrap-height FrameLayout
 * with a spacing_16 top margin. AdUtils.createAdView fills that container with the given ad size
 * and unit id while the holder is constructed.
 */
package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdSize
import selsano.view.R
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.AdUtils

class AdViewHolder(parent: ViewGroup, adUnitId: String, adSize: AdSize)
    : BaseViewHolder(FrameLayout(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        topMargin = resources.getDimensionPixelSize(R.dimen.spacing_16)
    }
    AdUtils.createAdView(this, adSize, adUnitId)
})
