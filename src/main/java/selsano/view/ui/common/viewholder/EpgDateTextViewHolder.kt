package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.ui.base.viewholder.BaseViewHolder

class EpgDateTextViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_epg_date_text) {
	fun bind(dateText: String) {
		// Empty text collapses the row to zero size instead of leaving a blank header; other text
		// gives a recycled row its layout's size back.
		if (dateText.isEmpty()) {
			itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
		} else {
			itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
			(itemView as AppCompatTextView).text = dateText
		}
	}
}
