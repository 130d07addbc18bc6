package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.ui.base.viewholder.BaseViewHolder

class SectionHeaderViewHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.item_section_header) {

    fun bind(sectionHeader: String) {
        val layoutParams = RecyclerView.LayoutParams(0, 0)
        // An empty header collapses the item to 0x0 and leaves the text as it was; any other header
        // gives a recycled item its layout's size back.
        if (sectionHeader.isEmpty()) {
            itemView.layoutParams = layoutParams
            return
        }

        itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        with(itemView as AppCompatTextView) {
            text = sectionHeader
        }
    }

}
