/*
 * Shows one archive entry as an image and a title. It reports clicks by adapter position through
 * the callback given at construction.
 */
package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp

class ArchiveViewHolder(
    parent: ViewGroup,
    private val imageIndex: Int,
    itemClickPositionCallback: (Int) -> Unit
) : BaseViewHolder(parent, R.layout.item_archive) {

    init {
        itemView.setOnClickListener {
            // The position is read at click time, so it can be RecyclerView.NO_POSITION while the
            // adapter's layout is pending.
            itemClickPositionCallback(adapterPosition)
        }
    }

    fun bind(item: Content) {
        GlideApp.with(itemView)
            .load(item.images?.getOrNull(imageIndex))
            .into(itemView.findViewById<RoundedImageView>(R.id.imgArchiveImage))
        itemView.findViewById<TextView>(R.id.txtArchiveText).text = item.title
    }
}
