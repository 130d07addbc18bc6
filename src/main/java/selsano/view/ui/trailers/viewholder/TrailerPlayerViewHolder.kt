/*
 * Builds and binds one trailer row. The companion inflates the item layout and sizes its player
 * container before the constructor runs, init caches the child views, and onBind fills the
 * thumbnail and title and wires the title row's click to the caller's callback.
 */
package selsano.view.ui.trailers.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import selsano.view.R
import selsano.view.data.model.internal.home.TrailerItem
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp

class TrailerPlayerViewHolder(parent: ViewGroup) : BaseViewHolder(inflateView(parent)) {

    lateinit var container: FrameLayout
    lateinit var thumbnail: ImageView
    lateinit var progressBar: ProgressBar
    lateinit var trailerName: TextView

    init {
        container = itemView.findViewById(R.id.lytPlayerContainer)
        thumbnail = itemView.findViewById(R.id.imgTrailerThumbnail)
        progressBar = itemView.findViewById(R.id.progressBar)
        trailerName = itemView.findViewById(R.id.tvTrailerTitle)
    }

    fun onBind(item: TrailerItem, itemTitleClickTrailerItemCallback: (item: TrailerItem) -> Unit) {
        // Glide loads the thumbnail into the cached ImageView, and the request is tied to
        // itemView.
        GlideApp.with(itemView).load(item.thumbnailUrl).into(thumbnail)
        trailerName.text = item.title
        // The listener is set again on every bind, so a recycled holder reports the item it
        // currently shows. The title row is looked up here, not cached in init.
        itemView.findViewById<LinearLayout>(R.id.lytTrailerTitle).setOnClickListener {
            itemTitleClickTrailerItemCallback.invoke(item)
        }
    }

    companion object {
        private fun inflateView(parent: ViewGroup): View {
            val layoutInflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because the RecyclerView adds the row itself, but parent is
            // still passed so the layout's own params resolve.
            val view = layoutInflater.inflate(R.layout.item_trailer, parent, false)

            // Player area is full width with a 16:9 height
            val layout = view.findViewById<FrameLayout>(R.id.lytPlayerContainer)
            // The height uses the screen width, not the parent's. A 1080-pixel-wide display gives
            // 1080 * 9 / 16 = 607 pixels, because integer division drops the fraction.
            layout.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                view.resources.displayMetrics.widthPixels * 9 / 16
            )

            return view
        }
    }
}
