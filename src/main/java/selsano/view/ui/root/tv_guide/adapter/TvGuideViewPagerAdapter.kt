/*
 * Builds one vertical list page per guide day and hands those prebuilt pages to a ViewPager, using
 * each day's name as its tab title. All pages are created in init, so instantiateItem and
 * destroyItem only attach and detach views that already exist. The init loop fills pages and
 * pageTitles together, and the two lists must stay index-aligned. Each day's list holds a masthead
 * ad slot, the date text, that day's programme entries and a footer ad slot, and the page opens at
 * the on-air entry when there is one.
 */
package selsano.view.ui.root.tv_guide.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import selsano.view.R
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.ui.common.adapter.GenericRvAdapter

class TvGuideViewPagerAdapter(
    private val context: Context,
    tvGuide: TvGuideModel,
    epgContentClickCallback: (epgContent: EpgContent) -> Unit,
    liveClickCallback: () -> Unit,
) : PagerAdapter() {

    private val pageTitles: ArrayList<String> = arrayListOf()
    private val pages: ArrayList<RecyclerView> = arrayListOf()

    init {
        tvGuide.epgByDays.forEach { epgByDay ->
            var liveItemPosition: Int? = null
            val itemList = arrayListOf<GenericRvModel<*>>().apply {
                add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_EPG_MASTHEAD, null))
                add(GenericRvModel(GenericRvModel.ITEM_TYPE_EPG_DATE_TEXT, epgByDay.dateText))
                epgByDay.epgContents.forEach { epgContent ->
                    add(GenericRvModel(GenericRvModel.ITEM_TYPE_EPG_CONTENT, epgContent))
                    if(epgContent.isOnLive)
                        // lastIndex is the index of the entry just added, so the two leading rows
                        // shift it: a day's first programme sits at index 2 and its third at 4. If
                        // several entries are marked live, the last one wins.
                        liveItemPosition = lastIndex
                }
                add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_EPG_FOOTER, null))
            }
            val adapter = GenericRvAdapter(
                itemList = itemList,
                epgContentClickCallback = epgContentClickCallback,
                liveClickCallback = liveClickCallback,
            )
            // The title is added in the same pass as the page, so there is one title and one page
            // per day.
            pageTitles.add(epgByDay.dayName)
            createPage(adapter, liveItemPosition)
        }
    }

    private fun <T : RecyclerView.Adapter<V>, V : RecyclerView.ViewHolder> createPage(adapter: T, liveItemPosition: Int?) {
        pages.add(
            RecyclerView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setPaddingRelative(
                    0,
                    resources.getDimensionPixelSize(R.dimen.spacing_8),
                    0,
                    resources.getDimensionPixelSize(R.dimen.spacing_8),
                )
                // With clipToPadding off, rows scroll through the top and bottom padding instead
                // of being cut off at its edge.
                clipToPadding = false
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                this.adapter = adapter
            }
        )
        if(liveItemPosition != null)
            // The list has no parent or size yet, so the layout manager holds this position and
            // applies it on the first layout; the page then opens at the live entry.
            pages.last().scrollToPosition(liveItemPosition)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(pages[position])
    }

    override fun getItemPosition(`object`: Any): Int {
        val index = pages.indexOf(`object`)
        // Pages never change after init, so each page is found at its own index and the pager
        // keeps it where it is.
        return if (index == -1) PagerAdapter.POSITION_NONE else index
    }

    /**
     * The key returned by instantiateItem is the RecyclerView itself, so identity is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int = pageTitles.size

    override fun getPageTitle(position: Int): CharSequence = pageTitles[position]

}
