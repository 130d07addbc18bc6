/*
 * Draws one programme-guide row with a start time, image, title, first tag and a live button shown
 * only for programmes on air. Tapping the row shows or hides a detail overlay. Only the overlay's
 * button reports the row position, and the live button calls a callback that takes no arguments.
 * bind always closes the overlay, so a recycled row never opens already expanded from an earlier
 * item.
 */
package selsano.view.ui.common.viewholder

import android.text.SpannableString
import android.text.format.DateFormat
import android.text.style.RelativeSizeSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import selsano.view.R
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.TimeUtils
import selsano.view.util.helper.GlideApp

class EpgContentViewHolder(parent: ViewGroup,
                           itemClickPositionCallback: ((Int) -> Unit),
                           liveClickCallback: (() -> Unit)?)
	: BaseViewHolder(parent, R.layout.item_epg_content) {

	init {
		// The row tap only toggles the overlay and reports nothing itself, so opening details
		// takes two taps.
		itemView.setOnClickListener {
			if (itemView.findViewById<FrameLayout>(R.id.lytGoToDetail).visibility == View.VISIBLE)
				itemView.findViewById<FrameLayout>(R.id.lytGoToDetail).visibility = View.GONE
			else
				itemView.findViewById<FrameLayout>(R.id.lytGoToDetail).visibility = View.VISIBLE
		}
		itemView.findViewById<Button>(R.id.btnGoToDetail).setOnClickListener {
			itemClickPositionCallback.invoke(adapterPosition)
		}
		itemView.findViewById<LinearLayout>(R.id.lnrLytBtnLive).setOnClickListener {
			// liveClickCallback is nullable, and a null one makes the live button do nothing.
			liveClickCallback?.invoke()
		}
	}

	fun bind(item: EpgContent) {
		val date = TimeUtils.createDefaultDate(item.formattedTime)
		// The time is built as "HH.mm", so 9:05 gives "09.05".
		val spannableStr = SpannableString(
			DateFormat.format("HH", date).toString()
				.plus(".")
				.plus(DateFormat.format("mm", date).toString())
		)
		// Minutes are the last part of "HH.mm"
		val start = spannableStr.lastIndexOf(DateFormat.format("mm", date).toString())
		// lastIndexOf finds the minutes even when they repeat the hour, so in "05.05" start is 3
		// and the span covers 3 to 5, not the hour.
		val end = start + DateFormat.format("mm", date).toString().length
		spannableStr.setSpan(UnderlineSpan(), start, end, 0)
		// The minutes are drawn at 85% of the text size, on top of the underline.
		spannableStr.setSpan(RelativeSizeSpan(0.85f), start, end, 0)
		itemView.findViewById<TextView>(R.id.tvContentTime).text = spannableStr
		GlideApp.with(itemView).load(item.images?.getOrNull(0)).into(itemView.findViewById(R.id.imgContent))
		itemView.findViewById<TextView>(R.id.tvContentName).text = item.title
		// Only the first tag is shown, and no tags or a null list hides the tag view.
		item.tags?.getOrNull(0)?.let {
			itemView.findViewById<TextView>(R.id.tvContentTag).text = it
			itemView.findViewById<TextView>(R.id.tvContentTag).visibility = View.VISIBLE
		} ?: run { itemView.findViewById<TextView>(R.id.tvContentTag).visibility = View.GONE }
		if (item.isOnLive)
			itemView.findViewById<LinearLayout>(R.id.lnrLytBtnLive).visibility = View.VISIBLE
		else itemView.findViewById<LinearLayout>(R.id.lnrLytBtnLive).visibility = View.GONE
		itemView.findViewById<FrameLayout>(R.id.lytGoToDetail).visibility = View.GONE
	}
}
