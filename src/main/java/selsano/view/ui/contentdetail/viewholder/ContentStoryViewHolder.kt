/*
 * Shows a content description as HTML-formatted text with a read-more suffix coloured cornflower
 * blue, and reports taps on the whole text with the holder's adapter position.
 */
package selsano.view.ui.contentdetail.viewholder

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.TextView

import selsano.view.R
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.extension.fromHtmlCompat
import selsano.view.util.extension.getCompatColor

class ContentStoryViewHolder(parent: ViewGroup,
                             itemClickCallback: (position: Int) -> Unit) : BaseViewHolder(parent, R.layout.item_detail_story) {

    init {
        itemView.setOnClickListener {
            itemClickCallback(adapterPosition)
        }
    }

    fun bind(item: ContentInfo) {
        val readMoreSuffix = itemView.context.getString(R.string.readmore_suffix)
        // The suffix is appended before parsing, so it is parsed together with the description. If
        // fromHtmlCompat yields null, the text falls back to the bare suffix.
        val spanBuilder = SpannableString((item.description + readMoreSuffix)
            .fromHtmlCompat() ?: readMoreSuffix
        )
        // indexOf takes the first match of the suffix in the parsed text, and the colour spans
        // exactly the suffix's length from there.
        val spanIndex =
            spanBuilder.indexOf(readMoreSuffix)

        spanBuilder.setSpan(ForegroundColorSpan(itemView.context.getCompatColor(R.color.cornflowerBlue)),
            spanIndex, (spanIndex + readMoreSuffix.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        (itemView as TextView).text = spanBuilder
    }
}
