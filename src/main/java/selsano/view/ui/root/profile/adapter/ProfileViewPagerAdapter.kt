/*
 * Builds the profile's tabbed pages once, when the adapter is constructed: each non-null list in
 * ProfileData becomes a full-size RecyclerView backed by a GenericRvAdapter, plus a matching
 * title. The pager then attaches and detaches these same view instances instead of inflating new
 * ones. Each view is also the page's key object, so lookups compare views directly.
 */
package selsano.view.ui.root.profile.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.profile.Notification
import selsano.view.data.model.internal.profile.ProfileData
import selsano.view.ui.common.adapter.GenericRvAdapter

class ProfileViewPagerAdapter(
    private val context: Context,
    private val profileData: ProfileData,
    private val contentClickCallback: (Content) -> Unit,
    private val contentFollowClickCallback: (Content) -> Unit,
    private val videoClickCallback: (Video) -> Unit,
    private val notificationClickCallback: (Notification) -> Unit
) : PagerAdapter() {
    /**
     * Every page is created in init and kept here for the adapter's lifetime, so a removed page
     * keeps its adapter and list items when it is added again.
     */
    private val pages = ArrayList<RecyclerView>()
    /**
     * Runs parallel to pages: each create method appends exactly one title and one page, so index
     * i names page i.
     */
    private val pageTitles = ArrayList<String>()

    /**
     * Tabs are added in a fixed order, and a null list skips its tab, which shifts later ones. For
     * example, with no notifications, followed contents are page 0 and saved videos page 1. An
     * empty list still gets a tab.
     */
    init {
        profileData.notifications?.let {
            createNotificationsTab(it)
        }
        profileData.followedContents?.let {
            createFollowedContentsTab(it)
        }
        profileData.savedVideos?.let {
            createSavedVideosTab(it)
        }
    }

    private fun createNotificationsTab(notificationList: List<Notification>) {
        pageTitles.add(context.getString(R.string.profile_tab_notifications))
        // Each tab's item models share one item type, and only the callbacks that type needs are
        // passed on.
        createPage(
            GenericRvAdapter(
                notificationList.map { notification ->
                    GenericRvModel(
                        itemType = GenericRvModel.ITEM_TYPE_NOTIFICATION,
                        data = notification
                    )
                },
                notificationClickCallback = notificationClickCallback
            )
        )
    }

    private fun createFollowedContentsTab(followedContents: List<Content>) {
        pageTitles.add(context.getString(R.string.profile_tab_followedcontents))
        createPage(
            GenericRvAdapter(
                followedContents.map { content ->
                    GenericRvModel(
                        itemType = GenericRvModel.ITEM_TYPE_PROFILE_BIG_CONTENT,
                        data = content
                    )
                },
                contentClickCallback = contentClickCallback,
                contentFollowClickCallback = contentFollowClickCallback
            )
        )
    }

    private fun createSavedVideosTab(savedVideos: List<Video>) {
        pageTitles.add(context.getString(R.string.profile_tab_savedvideos))
        createPage(
            GenericRvAdapter(
                savedVideos.map { video ->
                    GenericRvModel(
                        itemType = GenericRvModel.ITEM_TYPE_VERTICAL_VIDEO,
                        data = video
                    )
                },
                videoClickCallback = videoClickCallback
            )
        )
    }

    private fun <T : RecyclerView.Adapter<V>, V : RecyclerView.ViewHolder?> createPage(adapter: T) {
        pages.add(
            RecyclerView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Vertical padding combined with clipToPadding = false lets rows scroll through
                // the top and bottom gaps instead of being clipped at them.
                resources.getDimensionPixelSize(R.dimen.spacing_8).let { spacing8 ->
                    setPaddingRelative(0, spacing8, 0, spacing8)
                }
                clipToPadding = false
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
            }
        )
    }

    /**
     * Equals pages.size, because titles and pages are always added in pairs.
     */
    override fun getCount(): Int = pageTitles.size

    /**
     * instantiateItem returns the page view itself, so a key matches only its own view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    /**
     * Pages never change after init, so a known view keeps its index; anything else returns
     * POSITION_NONE, which tells the pager to drop it.
     */
    override fun getItemPosition(`object`: Any): Int =
        pages.indexOf(`object`).let {
            if (it == -1) {
                POSITION_NONE
            } else {
                it
            }
        }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = pages[position]
        // The same prebuilt view is attached each time rather than a new one.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The view is only detached from the container; it stays in pages for reuse.
        container.removeView(pages[position])
    }

    override fun getPageTitle(position: Int): CharSequence? = pageTitles[position]
}
