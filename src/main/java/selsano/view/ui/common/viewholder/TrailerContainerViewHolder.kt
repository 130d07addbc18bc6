/*
 * Shows one trailer group as a TrailerStoryView: clicks report the adapter position, and bind
 * pushes the watched counts, the group image and a dimmed or full alpha.
 */
package selsano.view.ui.common.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.hdodenhof.circleimageview.CircleImageView
import selsano.view.R
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.ui.common.view.TrailerStoryView
import selsano.view.util.helper.GlideApp

class TrailerContainerViewHolder(
    parent: ViewGroup,
    itemClickPositionCallback: (position: Int) -> Unit
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_trailers_container,
        parent,
        false
    )
) {

    init {
        itemView.setOnClickListener {
            itemClickPositionCallback(adapterPosition)
        }
    }

    fun bind(
        trailerContainer: TrailerContainer,
        isSelected: Boolean? = null
    ) {
        with(itemView as TrailerStoryView) {
            // Passes the total trailer count and how many are watched, e.g. five trailers with two
            // watched gives (5, 2).
            setTrailerCounts(
                trailerContainer.trailers.size,
                trailerContainer.trailers.count { it.isWatched })
            GlideApp.with(itemView).load(trailerContainer.image)
                .into(findViewById<CircleImageView>(R.id.imgTrailerImage))
            // Only an explicit false dims the item to 0.3; the default null and true both leave it
            // fully opaque.
            if (isSelected == false) {
                alpha = 0.3f
            } else {
                alpha = 1f
            }
        }
    }
}
