/*
 * Builds two ViewPager tabs, series and programs, each a vertical RecyclerView backed by a
 * GenericRvAdapter. All pages are created in the constructor and kept for the adapter's lifetime,
 * so instantiateItem only attaches and detaches existing views. Each tab's list is a masthead ad,
 * the current contents, an MRE ad, an optional archive section and a footer ad. Content clicks and
 * follow clicks go to the caller's callbacks.
 */
package selsano.view.ui.root.allcontents.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import selsano.view.R
import selsano.view.data.model.internal.common.AllContentsData
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.ui.common.adapter.GenericRvAdapter

class AllContentsViewPagerAdapter(
    private val context: Context,
    private val allContents: AllContentsData,
    private val contentClickCallback: (content: Content) -> Unit,
    private val contentFollowClickCallback: (content: Content) -> Unit
) : PagerAdapter() {

    /**
     * pages and pageTitles are parallel lists, so index i of each belongs to the same tab.
     */
    private val pages = arrayListOf<RecyclerView>()
    private val pageTitles = arrayListOf<String>()

    /**
     * The call order sets the tab positions: series is 0 and programs is 1.
     */
    init {
        createSeriesTab()
        createProgramsTab()
    }

    // The item types passed to GenericRvModel are GenericRvAdapter view types
    private fun createSeriesTab() {
        pageTitles.add(context.getString(R.string.allcontents_tab_series))
        val items = arrayListOf<GenericRvModel<*>>()
        // For example, 3 series and 2 archive series give 9 items: masthead, 3 big contents, MRE,
        // header, 2 archive entries and footer.
        items.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_SERIES_MASTHEAD, null))
        // A null list adds no content rows, but the ad rows around it are still added.
        allContents.series?.let {
            items.addAll(it.map { content ->
                GenericRvModel(GenericRvModel.ITEM_TYPE_ALLCONTENTS_BIG_CONTENT, content)
            })
        }
        items.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_SERIES_MRE, null))
        allContents.archiveSeries?.let {
            // The archive header is added whenever the list is non-null, even if the list is
            // empty.
            items.add(GenericRvModel(GenericRvModel.ITEM_TYPE_SECTION_HEADER, context.getString(R.string.allcontents_sectiontitle_archive)))
            items.addAll(it.map { content ->
                GenericRvModel(GenericRvModel.ITEM_TYPE_ALLCONTENTS_ARCHIVE, content)
            })
        }
        items.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_SERIES_FOOTER, null))
        createPage(
            GenericRvAdapter(
                itemList = items,
                contentClickCallback = contentClickCallback,
                contentFollowClickCallback = contentFollowClickCallback
            )
        )
    }

    private fun createProgramsTab() {
        // Same layout as the series tab, but with the programme ad types and the program lists.
        pageTitles.add(context.getString(R.string.allcontents_tab_programs))
        val items = arrayListOf<GenericRvModel<*>>()
        items.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_PROGRAMMES_MASTHEAD, null))
        allContents.programs?.let {
            items.addAll(it.map { content ->
                GenericRvModel(GenericRvModel.ITEM_TYPE_ALLCONTENTS_BIG_CONTENT, content)
            })
        }
        items.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_PROGRAMMES_MRE, null))
        allContents.archivePrograms?.let {
            items.add(GenericRvModel(GenericRvModel.ITEM_TYPE_SECTION_HEADER, context.getString(R.string.allcontents_sectiontitle_archive)))
            items.addAll(it.map { content ->
                GenericRvModel(GenericRvModel.ITEM_TYPE_ALLCONTENTS_ARCHIVE, content)
            })
        }
        items.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_PROGRAMMES_FOOTER, null))
        createPage(
            GenericRvAdapter(
                itemList = items,
                contentClickCallback = contentClickCallback,
                contentFollowClickCallback = contentFollowClickCallback
            )
        )
    }

    /**
     * Creates one RecyclerView for each call and appends it to pages, so the call order decides
     * the page index.
     */
    private fun <T : RecyclerView.Adapter<V>, V : RecyclerView.ViewHolder> createPage(adapter: T) {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The same 8 dp spacing value is used for the top and bottom padding.
        recyclerView.resources.getDimensionPixelSize(R.dimen.spacing_8).let {
            recyclerView.setPaddingRelative(0, it, 0, it)
        }
        // With clipToPadding off, rows scroll through the padding instead of being cut off at its
        // edge.
        recyclerView.clipToPadding = false
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        pages.add(recyclerView)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The stored RecyclerView is reused, so it must be detached in destroyItem before it can
        // be added again.
        val view = pages[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the view by position rather than by the key, which works because position and
        // view are paired in pages.
        container.removeView(pages[position])
    }

    override fun getItemPosition(`object`: Any): Int {
        val position = pages.indexOf(`object`)
        // Known pages keep their index when the data set changes, and any unknown key is reported
        // as removed.
        return if (position == -1) POSITION_NONE else position
    }

    /**
     * Equals the size of pages, because each tab adds one title and one page.
     */
    override fun getCount(): Int = pageTitles.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = (view == `object`)

    override fun getPageTitle(position: Int): CharSequence? = pageTitles[position]


    fun scrollToTop(currentPosition: Int) {
        // An index outside the page range is ignored instead of throwing.
        pages.getOrNull(currentPosition)?.smoothScrollToPosition(0)
    }
}
