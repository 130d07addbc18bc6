/*
 * Binds one continue-watching row. It loads the thumbnail, shows the duration text and seek bar
 * progress only when a duration is known, and sets both titles. It then sends a tap on the whole
 * row and a tap on the dots icon to two separate callbacks, each with the bound item.
 */
package selsano.view.ui.common.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.makeramen.roundedimageview.RoundedImageView
import selsano.view.R
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.TimeUtils
import selsano.view.util.helper.GlideApp

class AllContinueWatchViewHolder(
    parent: ViewGroup,
    private val videoCallbackForDots: (UserRemainingResponse) -> Unit,
    private val videoCallbackForContinueWatching: (UserRemainingResponse) -> Unit
) : BaseViewHolder(parent, R.layout.item_all_continue_watching) {
    fun bind(item: UserRemainingResponse) {

        GlideApp.with(itemView)
            .load(item.image)
            .into(itemView.findViewById<RoundedImageView>(R.id.imgThumbnail))
        // A null duration is treated as 0, which hides the duration text.
        val durationInSeconds = item.duration ?: 0
        if (durationInSeconds != 0) {
            // Visibility and progress are set in both branches because recycled holders keep the
            // state from their previous item.
            itemView.findViewById<TextView>(R.id.tvDuration).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvDuration).text = TimeUtils.formatDuration(durationInSeconds)
            // The progress is the raw number of seconds, so what the bar shows depends on the
            // maximum the seek bar is given.
            itemView.findViewById<AppCompatSeekBar>(R.id.sbDuration).progress = durationInSeconds
        } else {
            itemView.findViewById<TextView>(R.id.tvDuration).visibility = View.GONE
            itemView.findViewById<AppCompatSeekBar>(R.id.sbDuration).progress = 0
        }
        // The row shows the item's title in the chapter-number view and containerTitle in the
        // video-name view.
        itemView.findViewById<TextView>(R.id.tvChapterNumber).text = item.title
        itemView.findViewById<TextView>(R.id.tvVideoName).text = item.containerTitle

        ///////////////////////////////////////////////////////////////////////////
        // callbacks
        ///////////////////////////////////////////////////////////////////////////
        itemView.setOnClickListener {
            videoCallbackForContinueWatching.invoke(item)
        }
        itemView.findViewById<ImageView>(R.id.allContinueWatchingDots).setOnClickListener {
            videoCallbackForDots.invoke(item)
        }


    }
}
