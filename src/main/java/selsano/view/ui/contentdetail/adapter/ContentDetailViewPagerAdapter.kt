/*
 * Builds a fixed set of tab pages for a content detail pager. Each page is a vertical RecyclerView
 * backed by a GenericRvAdapter that is fed a list of GenericRvModel rows. The constructor decides
 * which tabs exist from isSeries and from which lists in ContentDetailData are present. For each
 * tab it adds a title and then a page, so the two lists stay index-aligned. The episode, trailer
 * and special clip tabs remember their tab index: when the last row of one of these pages binds,
 * it asks the caller for more videos, and the returned batch is appended to that same page through
 * addMoreVideosToTab. The PagerAdapter overrides then only attach, detach and look up the prebuilt
 * pages.
 */
package selsano.view.ui.contentdetail.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import selsano.view.R
import selsano.view.data.model.internal.Contest
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.common.ScreenAds
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ApplicationForm
import selsano.view.data.model.internal.detail.ContentDetailData
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.util.extension.getCompatColor

/**
 * Click callbacks are only handed on to the per-page adapters. Each onNeedMore callback receives a
 * continuation that the caller invokes with the next batch of videos, which may happen later, once
 * the data has loaded.
 */
class ContentDetailViewPagerAdapter(
    private val context: Context,
    isSeries: Boolean,
    detailScreenAds: ScreenAds?,
    contentDetailData: ContentDetailData,
    videoClickCallback: (Video) -> Unit,
    contestQuestionClickCallback: (Contest) -> Unit,
    actorClickCallback: (Actor) -> Unit,
    contentInfoClickCallback: (ContentInfo) -> Unit,
    newsClickCallback: (News) -> Unit,
    photoGalleryClickCallback: (PhotoGallery) -> Unit,
    applicationFormClickCallback: (ApplicationForm) -> Unit,
    episodesOrderHeaderClickCallback: () -> Unit,
    trailersOrderHeaderClickCallback: () -> Unit,
    specialClipsOrderHeaderClickCallback: () -> Unit,
    onNeedMoreEpisodes: (moreItemsAppendedCallback: (newItems: List<Video>) -> Unit) -> Unit,
    onNeedMoreTrailers: (moreItemsAppendedCallback: (newItems: List<Video>) -> Unit) -> Unit,
    onNeedMoreSpecialClips: (moreItemsAppendedCallback: (newItems: List<Video>) -> Unit) -> Unit
) : PagerAdapter() {

    /**
     * Prebuilt pages, created once in init and never removed, so a page's pager position is its
     * index here.
     */
    private val pages = arrayListOf<RecyclerView>()
    /**
     * Titles in the same order as pages, because every tab adds its title immediately before its
     * createPage call.
     */
    private val pageTitles = arrayListOf<String>()

    /**
     * Position of the episodes tab among the pages. It stays 0 when no episodes tab is built. The
     * load-more lambda reads this field each time it fires rather than copying it.
     */
    var episodesTabIndex = 0
        private set

    /**
     * Same role as episodesTabIndex, for the trailers tab.
     */
    var trailersTabIndex = 0
        private set

    /**
     * Same role as episodesTabIndex, for the special clips tab.
     */
    var specialClipsTabIndex = 0
        private set

    /**
     * The order of the blocks below is the tab order: home, episodes, trailers, special clips,
     * photo gallery, news, summaries, then actors for series or application forms otherwise. For a
     * series with only episodes and actors, the pages are home = 0, episodes = 1, actors = 2.
     */
    init {
        when {
            // Only series get a home tab. It is always the first page and the only one created
            // with top padding.
            isSeries -> {
                pageTitles.add(context.getString(R.string.contentdetail_tab_home))
                // The home tab reuses the same episodes, trailers and special clips lists that may
                // also get their own tabs below.
                val tabList = createHomeTabList(contentDetailData)
                val adapter = GenericRvAdapter(
                    tabList,
                    detailScreenAds,
                    videoClickCallback = videoClickCallback,
                    contestQuestionClickCallback = contestQuestionClickCallback,
                    actorClickCallback = actorClickCallback,
                    contentInfoClickCallback = contentInfoClickCallback,
                )
                createPage(adapter, true)
            }
        }

        // Skipped when the list is null or empty, so no title or page is added.
        contentDetailData.episodes?.let {
            if (it.isNotEmpty()) {
                pageTitles.add(context.getString(R.string.contentdetail_tab_episodes))
                // Set before createPage, so the title's lastIndex equals the index the page is
                // about to take in pages.
                episodesTabIndex = pageTitles.lastIndex
                val tabList = createEpisodeTabList(it)
                // The continuation passed to onNeedMoreEpisodes appends whatever batch the caller
                // returns to the page at episodesTabIndex.
                val adapter = GenericRvAdapter(
                    tabList,
                    detailScreenAds,
                    videoClickCallback = videoClickCallback,
                    orderHeaderClickCallback = episodesOrderHeaderClickCallback,
                    onLastItemBindCallback = { onNeedMoreEpisodes { moreVideos -> addMoreVideosToTab(episodesTabIndex, moreVideos) } }
                )
                createPage(
                    adapter,
                    false
                )
            }
        }

        contentDetailData.trailers?.let {
            if (it.isNotEmpty()) {
                pageTitles.add(context.getString(R.string.contentdetail_tab_trailers))
                trailersTabIndex = pageTitles.lastIndex
                // Trailers use the episode row builder, so they get the same vertical video rows
                // and the same ad slot after the tenth item.
                val tabList = createEpisodeTabList(it)
                val adapter = GenericRvAdapter(
                    tabList,
                    detailScreenAds,
                    videoClickCallback = videoClickCallback,
                    orderHeaderClickCallback = trailersOrderHeaderClickCallback,
                    onLastItemBindCallback = { onNeedMoreTrailers { moreVideos -> addMoreVideosToTab(trailersTabIndex, moreVideos) } }
                )
                createPage(
                    adapter,
                    false
                )
            }
        }

        contentDetailData.specialClips?.let {
            if (it.isNotEmpty()) {
                pageTitles.add(context.getString(R.string.contentdetail_tab_specialclips))
                specialClipsTabIndex = pageTitles.lastIndex
                // Special clips follow the same pattern as trailers, including their own index and
                // load-more continuation.
                val tabList = createEpisodeTabList(it)
                val adapter = GenericRvAdapter(
                    tabList,
                    detailScreenAds,
                    videoClickCallback = videoClickCallback,
                    orderHeaderClickCallback = specialClipsOrderHeaderClickCallback,
                    onLastItemBindCallback = { onNeedMoreSpecialClips { moreVideos -> addMoreVideosToTab(specialClipsTabIndex, moreVideos) } }
                )
                createPage(
                    adapter,
                    false
                )
            }
        }

        contentDetailData.photoGalleries?.let {
            if (it.isNotEmpty()) {
                pageTitles.add(context.getString(R.string.contentdetail_tab_photogallery))
                // This adapter gets no onLastItemBindCallback, so the photo gallery page never
                // grows after init. The same holds for the news, summaries, actors and application
                // form pages.
                val tabList = createPhotoGalleryTabList(it)
                val adapter = GenericRvAdapter(
                    tabList,
                    detailScreenAds,
                    photoGalleryClickCallback = photoGalleryClickCallback
                )
                createPage(
                    adapter,
                    false
                )
            }
        }

        contentDetailData.news?.let {
            if (it.isNotEmpty()) {
                pageTitles.add(context.getString(R.string.contentdetail_tab_news))
                val tabList = createNewsTabList(it)
                val adapter = GenericRvAdapter(
                    tabList,
                    detailScreenAds,
                    newsClickCallback = newsClickCallback
                )
                createPage(
                    adapter,
                    false
                )
            }
        }

        contentDetailData.summaries?.let {
            if (it.isNotEmpty()) {
                pageTitles.add(context.getString(R.string.contentdetail_tab_summaries))
                // Summaries are News items, so they share createNewsTabList and newsClickCallback
                // with the news tab but form a separate page.
                val tabList = createNewsTabList(it)
                val adapter = GenericRvAdapter(
                    tabList,
                    detailScreenAds,
                    newsClickCallback = newsClickCallback
                )
                createPage(
                    adapter,
                    false
                )
            }
        }

        when {
            isSeries -> {
                // The actors tab exists only for series, and it is skipped when the list is null
                // or empty.
                contentDetailData.actors?.let {
                    if (it.isNotEmpty()) {
                        pageTitles.add(context.getString(R.string.contentdetail_tab_actors))
                        val tabList = createActorTabList(it)
                        val adapter = GenericRvAdapter(
                            tabList,
                            detailScreenAds,
                            actorClickCallback = actorClickCallback
                        )
                        createPage(
                            adapter,
                            false
                        )
                    }
                }
            }
        }

        when (isSeries) {
            // Series add nothing here; application forms are a non-series tab only.
            true -> Unit
            false -> {
                // There is no isNotEmpty check here, so an empty but non-null list still adds a
                // tab.
                contentDetailData.applicationForms?.let {
                    pageTitles.add(context.getString(R.string.contentdetail_tab_applicationform))
                    val tabList = createApplicationFormTabList(it)
                    val adapter = GenericRvAdapter(
                        tabList,
                        detailScreenAds,
                        applicationFormClickCallback = applicationFormClickCallback
                    )
                    createPage(
                        adapter,
                        false
                    )
                }
            }
        }
    }

    /**
     * An out-of-range index is ignored because getOrNull returns null. New items are vertical video
     * rows, the same as the rows built in createEpisodeTabList.
     */
    internal fun addMoreVideosToTab(tabIndex: Int, newVideos: List<Video>) {
        // Every page holds a GenericRvAdapter, so the nullable cast yields null only when tabIndex
        // is out of range or the page has no adapter.
        val tabModels = newVideos.map { GenericRvModel(GenericRvModel.ITEM_TYPE_VERTICAL_VIDEO, it) }
        (pages.getOrNull(tabIndex)?.adapter as GenericRvAdapter?)?.addItems(tabModels)
    }

    /**
     * Layout is the masthead ad and the order header, one row per video, then the footer ad. For
     * example, 12 videos give 2 + 10 + 1 ad + 2 + 1 = 16 entries. With 10 or fewer videos there is
     * no ad, except that exactly 10 puts it just before the footer ad.
     */
    private fun createEpisodeTabList(list: List<Video>): List<GenericRvModel<*>> {
        val tabList = arrayListOf<GenericRvModel<*>>()
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MASTHEAD, null))
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_ORDER_HEADER, null))
        list.forEachIndexed { i, it ->
            tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_VERTICAL_VIDEO, it))
            // ad slot after the tenth item
            if (i == 9) {
                // Because i is zero-based, i == 9 is the tenth row. The check can match only once,
                // so a list of 30 still gets a single MRE ad.
                tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MRE, null))
            }
        }
        // Added after the loop, so the footer ad always ends the list, and any later appended rows
        // are handled by GenericRvAdapter.addItems.
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_FOOTER, null))
        return tabList
    }

    /**
     * Same layout as createEpisodeTabList, with photo gallery rows.
     */
    private fun createPhotoGalleryTabList(list: List<PhotoGallery>): List<GenericRvModel<*>> {
        val tabList = arrayListOf<GenericRvModel<*>>()
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MASTHEAD, null))
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_ORDER_HEADER, null))
        list.forEachIndexed { i, it ->
            tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_PHOTO_GALLERY, it))
            // ad slot after the tenth item
            if (i == 9) {
                // Same single tenth-row ad slot as in the episode list.
                tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MRE, null))
            }
        }
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_FOOTER, null))
        return tabList
    }

    /**
     * Same layout as createEpisodeTabList, with news rows. News and summaries both use it.
     */
    private fun createNewsTabList(list: List<News>): List<GenericRvModel<*>> {
        val tabList = arrayListOf<GenericRvModel<*>>()
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MASTHEAD, null))
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_ORDER_HEADER, null))
        list.forEachIndexed { i, it ->
            tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_NEWS, it))
            // ad slot after the tenth item
            if (i == 9) {
                // Same single tenth-row ad slot as in the episode list.
                tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MRE, null))
            }
        }
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_FOOTER, null))
        return tabList
    }

    /**
     * Same layout as createEpisodeTabList, with vertical actor rows.
     */
    private fun createActorTabList(list: List<Actor>): List<GenericRvModel<*>> {
        val tabList = arrayListOf<GenericRvModel<*>>()
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MASTHEAD, null))
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_ORDER_HEADER, null))
        list.forEachIndexed { i, it ->
            tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_VERTICAL_ACTOR, it))
            // ad slot after the tenth item
            if (i == 9) {
                // Same single tenth-row ad slot as in the episode list.
                tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MRE, null))
            }
        }
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_FOOTER, null))
        return tabList
    }

    /**
     * Same layout as createEpisodeTabList, with application form rows. An empty list still yields
     * the masthead ad, the order header and the footer ad.
     */
    private fun createApplicationFormTabList(list: List<ApplicationForm>): List<GenericRvModel<*>> {
        val tabList = arrayListOf<GenericRvModel<*>>()
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MASTHEAD, null))
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_ORDER_HEADER, null))
        list.forEachIndexed { i, it ->
            tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_APPLICATION_FORM, it))
            // ad slot after the tenth item
            if (i == 9) {
                // Same single tenth-row ad slot as in the episode list.
                tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MRE, null))
            }
        }
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_FOOTER, null))
        return tabList
    }

    /**
     * Sections appear when their list is non-null, even if it is empty. Here the video order is
     * episodes, special clips, trailers, which differs from the tab order. The MRE ad is always
     * placed between the video sections and the cast section.
     */
    private fun createHomeTabList(contentDetailData: ContentDetailData): List<GenericRvModel<*>> {
        // For example, with a highlighted video, episodes and actors, and the other fields null,
        // the rows are: highlighted video, masthead, episodes header, videos row, MRE, cast
        // header, actors row, footer. That is 8 entries.
        val tabList = arrayListOf<GenericRvModel<*>>()

        // When present, this comes first, ahead of the masthead ad.
        contentDetailData.highlightedVideo?.let {
            // When present, this row is placed ahead of the masthead ad.
            tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_HIGHLIGHTED_VIDEO, it))
        }

        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MASTHEAD, null))

        contentDetailData.episodes?.let {
            tabList.add(
                GenericRvModel(
                    GenericRvModel.ITEM_TYPE_SECTION_HEADER,
                    context.getString(R.string.contentdetail_sectiontitle_episodes)
                )
            )
            // The whole list becomes a single row here instead of one row per video, and this home
            // adapter has no load-more callback.
            tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_VIDEOS_RV, it))
        }

        contentDetailData.specialClips?.let {
            tabList.add(
                GenericRvModel(
                    GenericRvModel.ITEM_TYPE_SECTION_HEADER,
                    context.getString(R.string.contentdetail_sectiontitle_specialclips)
                )
            )
            tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_VIDEOS_RV, it))
        }

        contentDetailData.trailers?.let {
            tabList.add(
                GenericRvModel(
                    GenericRvModel.ITEM_TYPE_SECTION_HEADER,
                    context.getString(R.string.contentdetail_sectiontitle_trailers)
                )
            )
            tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_VIDEOS_RV, it))
        }

        // Added unconditionally, even when every video section is absent.
        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MRE, null))

        contentDetailData.actors?.let {
            tabList.add(
                GenericRvModel(
                    GenericRvModel.ITEM_TYPE_SECTION_HEADER,
                    context.getString(R.string.contentdetail_sectiontitle_cast)
                )
            )
            // As with the video sections, the whole actor list is carried in a single row.
            tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_ACTORS_RV, it))
        }

        contentDetailData.contentInfo?.let {
            tabList.add(
                GenericRvModel(
                    GenericRvModel.ITEM_TYPE_SECTION_HEADER,
                    context.getString(R.string.contentdetail_sectiontitle_story)
                )
            )
            // The ContentInfo object itself is the row payload, shown under the story section
            // title.
            tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_CONTENT_STORY, it))
        }

        tabList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_FOOTER, null))

        return tabList
    }

    private fun <T : RecyclerView.Adapter<V>, V : RecyclerView.ViewHolder>
            createPage(adapter: T, isFirstTab: Boolean) {
        // Each page is built in code from the adapter's context rather than inflated from a
        // layout.
        val rv = RecyclerView(context)
        rv.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val spacing = rv.resources.getDimensionPixelSize(R.dimen.spacing_16)
        // Bottom padding is applied to every page, while top padding goes only to the page built
        // with isFirstTab = true.
        rv.setPaddingRelative(
            0,
            if (isFirstTab) spacing else 0,
            0,
            spacing
        )
        // Lets rows scroll into the padding area instead of being clipped at its edge.
        rv.clipToPadding = false
        rv.setBackgroundColor(context.getCompatColor(R.color.blueCharcoal))
        // LinearLayoutManager defaults to a vertical list.
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = adapter
        // Appending here is why the order of createPage calls in init sets the page positions.
        pages.add(rv)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // This reuses the same RecyclerView every time. It relies on destroyItem having removed
        // the view from the container first, because adding a view that still has a parent throws.
        val page = pages[position]
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The page stays in pages, so its adapter and its loaded rows survive being detached.
        container.removeView(pages[position])
    }

    override fun getItemPosition(`object`: Any): Int {
        // Pages are never removed, so any page returned by instantiateItem is found at its own
        // index. POSITION_NONE is returned only for objects that are not among the pages.
        return pages.indexOf(`object`).takeIf { it != -1 } ?: POSITION_NONE
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Valid for the same positions as pages, because titles and pages are added in pairs.
        return pageTitles[position]
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key object returned by instantiateItem is the page view itself, so the two match by
        // equality.
        return view == `object`
    }

}
