/*
 * Sorts one set of search results into up to seven tabbed lists and serves each list as a prebuilt
 * vertical RecyclerView page to a ViewPager. Every promoted result goes into all results, and
 * promoted containers and movies also go into their type's list. Regular containers and movies go
 * only into their type's list, while regular episodes, TV shows, clips and fragments go into all
 * results and into their own list. An empty list gets no tab, so a tab's index depends on which
 * lists have items. Touches on any page are reported through onTouchCallback without being
 * consumed.
 */
package selsano.view.ui.search.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import selsano.view.R
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.search.SearchResult
import selsano.view.data.model.internal.search.SearchResults
import selsano.view.data.model.response.search.SearchContentType
import selsano.view.ui.common.adapter.GenericRvAdapter

class SearchViewPagerAdapter(
    private val context: Context,
    searchResults: SearchResults,
    private val searchResultClickCallback: (searchResult: SearchResult) -> Unit,
    internal val onTouchCallback: () -> Unit,
) : PagerAdapter() {

    /**
     * Filled together by createPage, one title per page, so the indices of the two lists match.
     */
    private val pageTitles: ArrayList<String> = arrayListOf()
    private val pages: ArrayList<RecyclerView> = arrayListOf()

    init {
        val allResultsItemList = arrayListOf<GenericRvModel<SearchResult>>()
        val seriesItemList = arrayListOf<GenericRvModel<SearchResult>>()
        val tvShowItemList = arrayListOf<GenericRvModel<SearchResult>>()
        val movieItemList = arrayListOf<GenericRvModel<SearchResult>>()
        val episodeItemList = arrayListOf<GenericRvModel<SearchResult>>()
        val clipItemList = arrayListOf<GenericRvModel<SearchResult>>()
        val trailerItemList = arrayListOf<GenericRvModel<SearchResult>>()

        searchResults.promotedResults.forEach { promotedResult ->
            val genericRvModel = createGenericRvModel(promotedResult)
            // Promoted results enter all results first, in their own order, ahead of any regular
            // results.
            allResultsItemList.add(genericRvModel)
            // A promoted result of any other type appears only in all results.
            when (promotedResult.contentType) {
                SearchContentType.SerieContainer -> {
                    seriesItemList.add(genericRvModel)
                }
                SearchContentType.TVShowContainer -> {
                    tvShowItemList.add(genericRvModel)
                }
                SearchContentType.MovieContainer, SearchContentType.Movie -> {
                    movieItemList.add(genericRvModel)
                }
                else -> {}
            }
        }
        // A regular result of a type not matched below is dropped and appears in no tab.
        searchResults.results.forEach { searchResult ->
            val genericRvModel = createGenericRvModel(searchResult)
            when (searchResult.contentType) {
                SearchContentType.SerieContainer -> {
                    seriesItemList.add(genericRvModel)
                }
                SearchContentType.TVShowContainer -> {
                    tvShowItemList.add(genericRvModel)
                }
                SearchContentType.MovieContainer, SearchContentType.Movie -> {
                    movieItemList.add(genericRvModel)
                }
                // The same model object goes into both lists, so both tabs show the same item.
                SearchContentType.Episode, SearchContentType.TVShow -> {
                    allResultsItemList.add(genericRvModel)
                    episodeItemList.add(genericRvModel)
                }
                SearchContentType.Clip -> {
                    allResultsItemList.add(genericRvModel)
                    clipItemList.add(genericRvModel)
                }
                SearchContentType.Fragment -> {
                    allResultsItemList.add(genericRvModel)
                    trailerItemList.add(genericRvModel)
                }
                else -> {}
            }
        }

        // The order of these calls fixes the tab order. For example, promoted [movie] with results
        // [episode, clip, series container] gives All results (movie, episode, clip), Series,
        // Movies, Episodes and Clips. TV shows and trailers are skipped, so Movies lands at index
        // 2.
        createPage(R.string.search_tab_allresults, allResultsItemList)
        createPage(R.string.search_tab_series, seriesItemList)
        createPage(R.string.search_tab_tvshows, tvShowItemList)
        createPage(R.string.search_tab_movies, movieItemList)
        createPage(R.string.search_tab_episodes, episodeItemList)
        createPage(R.string.search_tab_clips, clipItemList)
        createPage(R.string.search_tab_trailers, trailerItemList)

    }

    /**
     * Series, TV show and movie containers and movies use the big-content row; everything else uses
     * the vertical video row.
     */
    private fun createGenericRvModel(searchResult: SearchResult) = if(
        searchResult.contentType == SearchContentType.SerieContainer ||
        searchResult.contentType == SearchContentType.TVShowContainer ||
        searchResult.contentType == SearchContentType.MovieContainer ||
        searchResult.contentType == SearchContentType.Movie
    ) GenericRvModel<SearchResult>(GenericRvModel.ITEM_TYPE_SEARCHRESULT_BIG_CONTENT, searchResult)
    else GenericRvModel<SearchResult>(GenericRvModel.ITEM_TYPE_SEARCHRESULT_VERTICAL_VIDEO, searchResult)

    private fun createPage(pageTitleStringRes: Int, itemList: List<GenericRvModel<SearchResult>>) {
        // Returning before the title is added keeps pageTitles and pages the same length.
        if(itemList.isEmpty()) return
        pageTitles.add(context.getString(pageTitleStringRes))
        val adapter = GenericRvAdapter(
            itemList = itemList,
            searchResultClickCallback = searchResultClickCallback,
        )
        pages.add(
            RecyclerView(context).apply {
                // Returning false leaves the touch unconsumed, so the list still scrolls and its
                // rows still receive clicks.
                setOnTouchListener { _, _ ->
                    onTouchCallback()
                    false
                }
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
        // Pages are fixed after init, so each page is found at its index and is never reported as
        // removed.
        return if (index == -1) PagerAdapter.POSITION_NONE else index
    }

    /**
     * The key returned by instantiateItem is the RecyclerView itself.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int = pageTitles.size

    override fun getPageTitle(position: Int): CharSequence = pageTitles[position]

}
