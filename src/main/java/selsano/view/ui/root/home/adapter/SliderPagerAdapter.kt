package selsano.view.ui.root.home.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import selsano.view.R
import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.util.helper.GlideApp
import kotlinx.android.synthetic.main.item_home_slider_page.view.*

class SliderPagerAdapter(private var itemList: List<HomeSliderItem>, private val itemClickCallback: ((HomeSliderItem) -> Unit)?) : PagerAdapter() {

    // realCount is the number of real items; getCount adds two copies for looping, and an empty
    // list has no pages at all.
    val realCount: Int get() = itemList.size
    // With 3 items there are 5 pages, and positions 0 to 4 show items 2, 0, 1, 2, 0. Page 0 copies
    // the last item and the final page copies the first.
    override fun getCount(): Int = if (realCount == 0) 0 else realCount + 2

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val modelPosition = mapPagerPositionToModelPosition(pagerPosition = position)

        val item = itemList[modelPosition]
        val itemView = LayoutInflater.from(container.context).inflate(R.layout.item_home_slider_page, container, false).apply {
            // The tag is the pager position, so the duplicate page and the real page for the same
            // item carry different tags.
            tag = position.toString()
            GlideApp.with(this)
                .load(item.imageUrl)
                .into(imgSliderImage)

            tvTitle.text = item.title
            tvDescription.text = item.description

            if (item.day.isNullOrEmpty() && item.time.isNullOrEmpty()) {
                tvDate.visibility = View.GONE
            } else {
                if (item.time.isNullOrEmpty()) {
                    //  don't create SpannableString time, just use the day
                    tvDate.text = item.day
                } else {

                    //  create new SpannableString with the full text and set its time text to bold
                    val wholeTextSpanned = SpannableString(item.day + " " + item.time)
                    val start = wholeTextSpanned.indexOf(item.time)
                    wholeTextSpanned.setSpan(StyleSpan(Typeface.BOLD), start, start + item.time.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvDate.text = wholeTextSpanned
                }
            }

            //  set label if exists
            if (item.label.isNullOrEmpty()) {
                tvLabel.visibility = View.GONE
            } else {
                // Each page is inflated fresh, so only the hidden case needs setting here.
                tvLabel.text = item.label
            }

            setOnClickListener {
                itemClickCallback?.invoke(item)
            }
        }
        container.addView(itemView, 0)
        // The view itself is the page key, which is why isViewFromObject compares identity and
        // destroyItem casts it back to View.
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    // This needs a non-empty itemList, which getCount ensures: with zero items there is no page 0.
    private fun mapPagerPositionToModelPosition(pagerPosition: Int): Int {
        return when (pagerPosition) {
            0 -> {
                realCount - 1
            }
            realCount + 1 -> { // Last position on the pager, need to consider the two fake pages
                0
            }
            else -> { // Positions 1 until the number of pages - 1 on the pager
                pagerPosition - 1
            }
        }
    }
}
