/*
 * Shows a search result in the big-content layout: the image URL is loaded with Glide, the title
 * is set, and the date, follow button and label are hidden. A click on the row sends the holder's
 * current adapter position to the callback given at construction.
 */
package selsano.view.ui.search.viewholder

import android.view.View
import android.view.ViewGroup

import selsano.view.R
import selsano.view.data.model.internal.search.SearchResult
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp
import kotlinx.android.synthetic.main.item_big_content.view.*

class SearchResultBigContentViewHolder(
    parent: ViewGroup,
    itemClickPositionCallback: (Int) -> Unit
) : BaseViewHolder(parent, R.layout.item_big_content) {

    init {
        // The position is read when the click happens, not at bind time, so a row that has since
        // moved still reports where it is now.
        itemView.setOnClickListener { itemClickPositionCallback.invoke(adapterPosition) }
    }

    fun bind(searchResult: SearchResult) {
        itemView.apply {
            GlideApp.with(itemView)
                .load(searchResult.imageUrl)
                .into(imgContent)

            tvTitle.text = searchResult.title
            tvDate.visibility = View.GONE
            imgBtnFollow.visibility = View.GONE
            tvLabel.visibility = View.GONE
        }
    }
}
