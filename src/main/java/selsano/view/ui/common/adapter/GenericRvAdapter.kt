/*
 * Drives one RecyclerView whose rows are GenericRvModel entries of many kinds, each carrying an
 * item type id and a data payload. getItemViewType hands the row's itemType to RecyclerView,
 * onCreateViewHolder turns that id into a holder wired with click handlers, and onBindViewHolder
 * casts the row's data to the type its holder expects and binds it. The position-based click
 * handlers built here look the row up in itemList at the moment of the click, so they resolve
 * against the list as it then stands. addItems swaps in a longer copy of itemList and reports only
 * the appended range, and each bind of the last row fires onLastItemBindCallback.
 */
package selsano.view.ui.common.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import selsano.view.data.model.internal.Contest
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.common.ScreenAds
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ApplicationForm
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.internal.profile.Notification
import selsano.view.data.model.internal.search.SearchResult
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.video.NextVideosData
import selsano.view.ui.base.adapter.BaseRvAdapter
import selsano.view.ui.common.viewholder.ArchiveViewHolder
import selsano.view.ui.common.viewholder.BigContentViewHolder
import selsano.view.ui.common.viewholder.ContinueWatchingViewHolder
import selsano.view.ui.common.viewholder.EpgContentViewHolder
import selsano.view.ui.common.viewholder.EpgDateTextViewHolder
import selsano.view.ui.common.viewholder.HomeTrailersRvViewHolder
import selsano.view.ui.common.viewholder.NextVideosRvViewHolder
import selsano.view.ui.common.viewholder.NotificationsViewHolder
import selsano.view.ui.common.viewholder.PublisherAdViewHolder
import selsano.view.ui.common.viewholder.SectionHeaderViewHolder
import selsano.view.ui.common.viewholder.VerticalContentViewHolder
import selsano.view.ui.common.viewholder.VerticalVideoViewHolder
import selsano.view.ui.common.viewholder.VideosRvViewHolder
import selsano.view.ui.contentdetail.viewholder.ActorsRvViewHolder
import selsano.view.ui.contentdetail.viewholder.ApplicationFormViewHolder
import selsano.view.ui.contentdetail.viewholder.ContentStoryViewHolder
import selsano.view.ui.contentdetail.viewholder.ContestQuestionViewHolder
import selsano.view.ui.contentdetail.viewholder.HighlightedVideoViewHolder
import selsano.view.ui.contentdetail.viewholder.NewsViewHolder
import selsano.view.ui.contentdetail.viewholder.OrderHeaderViewHolder
import selsano.view.ui.contentdetail.viewholder.PhotoGalleryViewHolder
import selsano.view.ui.contentdetail.viewholder.VerticalActorViewHolder
import selsano.view.ui.root.home.viewholder.ContentsRvViewHolder
import selsano.view.ui.root.home.viewholder.HomeMyFollowingsViewHolder
import selsano.view.ui.root.home.viewholder.HomeMyVideosViewHolder
import selsano.view.ui.root.home.viewholder.HorizontalContentsViewHolder
import selsano.view.ui.root.home.viewholder.MembershipPromotionViewHolder
import selsano.view.ui.root.home.viewholder.SliderViewHolder
import selsano.view.ui.search.viewholder.SearchResultBigContentViewHolder
import selsano.view.ui.search.viewholder.SearchResultVerticalVideoViewHolder
import selsano.view.util.AdUtils

/**
 * Holds the rows in itemList, which addItems replaces as a whole and nothing else changes. Every
 * callback is optional and defaults to null, and since each one is called through ?.invoke, a null
 * callback turns the matching tap into a no-op. detailScreenAds feeds only the three detail ad row
 * types. The other ad rows read their units from AdUtils at the moment their holder is created.
 */
class GenericRvAdapter(
    private var itemList: List<GenericRvModel<*>>,
    private val detailScreenAds: ScreenAds? = null,
    private val sliderClickCallback: ((HomeSliderItem) -> Unit)? = null,
    private val trailerClickCallback: ((List<TrailerContainer>, Int) -> Unit)? = null,
    private val contentClickCallback: ((Content) -> Unit)? = null,
    private val contentFollowClickCallback: ((Content) -> Unit)? = null,
    private val signUpClickCallback: (() -> Unit)? = null,
    private val homeMyFollowingsAllClickCallback: (() -> Unit)? = null,
    private val homeMyVideosAllClickCallback: (() -> Unit)? = null,
    private val applicationFormClickCallback: ((ApplicationForm) -> Unit)? = null,
    private val videoClickCallback: ((Video) -> Unit)? = null,
    private val videoClickCallbackForContinueWatching: ((UserRemainingResponse) -> Unit)? = null,
    private val contestQuestionClickCallback: ((Contest) -> Unit)? = null,
    private val actorClickCallback: ((Actor) -> Unit)? = null,
    private val contentInfoClickCallback: ((ContentInfo) -> Unit)? = null,
    private val epgContentClickCallback: ((EpgContent) -> Unit)? = null,
    private val liveClickCallback: (() -> Unit)? = null,
    private val newsClickCallback: ((News) -> Unit)? = null,
    private val photoGalleryClickCallback: ((PhotoGallery) -> Unit)? = null,
    private val orderHeaderClickCallback: (() -> Unit)? = null,
    private val searchResultClickCallback: ((SearchResult) -> Unit)? = null,
    private val onLastItemBindCallback: (() -> Unit)? = null,
    private val notificationClickCallback: ((Notification) -> Unit)? = null,
    private val onContinueWatchingAllClickCallback: (() -> Unit)? = null,
) : BaseRvAdapter<RecyclerView.ViewHolder>() {

    // Counts the rows in the current itemList, so after addItems the count includes the appended
    // rows.
    override fun getItemCount() = itemList.size

    // The row's itemType is returned unchanged as the view type. Every itemType in itemList must
    // therefore match a branch of onCreateViewHolder, or creation throws IllegalArgumentException.
    // Rows with equal itemType share recycled holders.
    override fun getItemViewType(position: Int) = itemList[position].itemType

    // View types are the item type ids reported by GenericRvModel.itemType
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        GenericRvModel.ITEM_TYPE_HORIZONTAL_CONTENTS -> {
            // Gets the caller's content callbacks directly rather than a position lookup, so the
            // holder itself chooses which Content to pass on a click or follow tap.
            HorizontalContentsViewHolder(
                parent,
                contentClickCallback,
                contentFollowClickCallback
            )
        }
        GenericRvModel.ITEM_TYPE_HOME_MEMBERSHIP_PROMOTION -> {
            // Gets only the sign-up callback and has no branch in onBindViewHolder, so this row's
            // data is never read.
            MembershipPromotionViewHolder(parent, signUpClickCallback)
        }

        GenericRvModel.ITEM_TYPE_HOME_CONTINUE_WATCHING -> {
            // Item taps go through onVideoClickForContinueWatching, which takes the
            // UserRemainingResponse itself instead of a position, while the all-click callback is
            // passed straight through.
            ContinueWatchingViewHolder(
                parent,
                onContinueWatchingAllClickCallback,
                ::onVideoClickForContinueWatching
            )

        }
        GenericRvModel.ITEM_TYPE_HOME_MY_FOLLOWINGS -> {
            HomeMyFollowingsViewHolder(
                parent,
                homeMyFollowingsAllClickCallback,
                contentClickCallback
            )
        }
        GenericRvModel.ITEM_TYPE_HOME_MY_VIDEOS -> {
            HomeMyVideosViewHolder(
                parent,
                homeMyVideosAllClickCallback,
                videoClickCallback
            )
        }
        GenericRvModel.ITEM_TYPE_APPLICATION_FORM -> {
            // Taps are routed through onApplicationFormClick, which reads the ApplicationForm back
            // from itemList by the reported position.
            ApplicationFormViewHolder(
                parent,
                ::onApplicationFormClick
            )
        }
        GenericRvModel.ITEM_TYPE_VIDEOS_RV -> {
            // This holder and the next videos holder receive videoClickCallback itself, so they
            // pick the Video to report without going through onVideoClick.
            VideosRvViewHolder(parent, videoClickCallback)
        }
        GenericRvModel.ITEM_TYPE_NEXT_VIDEOS_RV -> {
            NextVideosRvViewHolder(parent, videoClickCallback = videoClickCallback)
        }
        GenericRvModel.ITEM_TYPE_VERTICAL_VIDEO -> {
            // The two vertical video types share this holder and differ only in the boolean flag.
            VerticalVideoViewHolder(parent, false, ::onVideoClick)
        }
        GenericRvModel.ITEM_TYPE_VERTICAL_VIDEO_WITH_VIDEO_TYPE -> {
            VerticalVideoViewHolder(parent, true, ::onVideoClick)

        }
        GenericRvModel.ITEM_TYPE_HIGHLIGHTED_VIDEO -> {
            HighlightedVideoViewHolder(parent, ::onVideoClick)
        }
        GenericRvModel.ITEM_TYPE_CONTENT_STORY -> {
            ContentStoryViewHolder(parent, ::onContentInfoClick)
        }
        GenericRvModel.ITEM_TYPE_CONTEST_QUESTION -> {
            ContestQuestionViewHolder(parent, ::onContestQuestionClick)
        }
        GenericRvModel.ITEM_TYPE_ORDER_HEADER -> {
            // Like the membership promotion row, this holder has no bind call, so its behaviour
            // comes only from the callback passed here.
            OrderHeaderViewHolder(parent, orderHeaderClickCallback)
        }
        GenericRvModel.ITEM_TYPE_ACTORS_RV -> {
            ActorsRvViewHolder(parent, actorClickCallback)
        }
        GenericRvModel.ITEM_TYPE_EPG_CONTENT -> {
            // Row taps resolve the EpgContent by position through onEpgContentClick, while the
            // live callback is passed on unchanged and takes no argument.
            EpgContentViewHolder(parent, ::onEpgContentClick, liveClickCallback)
        }
        GenericRvModel.ITEM_TYPE_NEWS -> {
            NewsViewHolder(parent, ::onNewsClick)
        }
        GenericRvModel.ITEM_TYPE_PHOTO_GALLERY -> {
            PhotoGalleryViewHolder(parent, ::onPhotoGalleryClick)
        }
        GenericRvModel.ITEM_TYPE_VERTICAL_ACTOR -> {
            VerticalActorViewHolder(parent, ::onActorClick)
        }
        // Slider and trailer rows get the caller's callbacks as they are; the trailer callback
        // receives a list plus an Int supplied by the holder.
        GenericRvModel.ITEM_TYPE_HOME_SLIDER -> SliderViewHolder(
            parent,
            sliderClickCallback
        )
        GenericRvModel.ITEM_TYPE_HOME_TRAILERS_RV -> HomeTrailersRvViewHolder(
            parent,
            trailerClickCallback
        )
        GenericRvModel.ITEM_TYPE_SEARCHRESULT_BIG_CONTENT -> {
            // Both search result row types share onSearchResultClick, so either kind of row must
            // carry a SearchResult payload.
            SearchResultBigContentViewHolder(parent, ::onSearchResultClick)
        }
        GenericRvModel.ITEM_TYPE_SEARCHRESULT_VERTICAL_VIDEO -> {
            SearchResultVerticalVideoViewHolder(parent, ::onSearchResultClick)
        }
        GenericRvModel.ITEM_TYPE_SECTION_HEADER -> {
            // Built with no callback; its String payload is set later in onBindViewHolder.
            SectionHeaderViewHolder(parent)
        }
        // Home screen ads
        GenericRvModel.ITEM_TYPE_AD_HOME_MASTHEAD -> {
            // Ad holders have no branch in onBindViewHolder, so the ad unit and the screen label
            // string are fixed when the holder is created. AdUtils.getHomeScreenAds() may return
            // null, and the safe call then hands the holder a null unit.
            PublisherAdViewHolder(
                parent,
                AdUtils.getHomeScreenAds()?.masthead,
                "anasayfa"
            )
        }
        GenericRvModel.ITEM_TYPE_AD_HOME_MRE -> {
            PublisherAdViewHolder(
                parent,
                AdUtils.getHomeScreenAds()?.mre,
                "anasayfa"
            )
        }
        GenericRvModel.ITEM_TYPE_AD_HOME_FOOTER -> {
            PublisherAdViewHolder(
                parent,
                AdUtils.getHomeScreenAds()?.footer,
                "anasayfa"
            )
        }
        // Series screen ads
        GenericRvModel.ITEM_TYPE_AD_SERIES_MASTHEAD -> {
            // Same pattern with the series ad set. AdUtils is queried again on every holder
            // creation, so a recycled ad holder keeps the unit it was built with and changes reach
            // only holders created later.
            PublisherAdViewHolder(
                parent,
                AdUtils.getSeriesScreenAds()?.masthead,
                "diziler"
            )
        }
        GenericRvModel.ITEM_TYPE_AD_SERIES_MRE -> {
            PublisherAdViewHolder(
                parent,
                AdUtils.getSeriesScreenAds()?.mre,
                "diziler"
            )
        }
        GenericRvModel.ITEM_TYPE_AD_SERIES_FOOTER -> {
            PublisherAdViewHolder(
                parent,
                AdUtils.getSeriesScreenAds()?.footer,
                "diziler"
            )
        }
        // Programmes screen ads
        GenericRvModel.ITEM_TYPE_AD_PROGRAMMES_MASTHEAD -> {
            // Programmes ad rows follow the same pattern, each passing its own screen label.
            PublisherAdViewHolder(
                parent,
                AdUtils.getProgrammesScreenAds()?.masthead,
                "programlar"
            )
        }
        GenericRvModel.ITEM_TYPE_AD_PROGRAMMES_MRE -> {
            PublisherAdViewHolder(
                parent,
                AdUtils.getProgrammesScreenAds()?.mre,
                "programlar"
            )
        }
        GenericRvModel.ITEM_TYPE_AD_PROGRAMMES_FOOTER -> {
            PublisherAdViewHolder(
                parent,
                AdUtils.getProgrammesScreenAds()?.footer,
                "programlar"
            )
        }
        // TV guide screen ads
        GenericRvModel.ITEM_TYPE_AD_EPG_MASTHEAD -> {
            // The TV guide set defines only masthead and footer rows, with no mre variant.
            PublisherAdViewHolder(
                parent,
                AdUtils.getEpgScreenAds()?.masthead,
                "yayin_akisi"
            )
        }
        GenericRvModel.ITEM_TYPE_AD_EPG_FOOTER -> {
            PublisherAdViewHolder(
                parent,
                AdUtils.getEpgScreenAds()?.footer,
                "yayin_akisi"
            )
        }
        // Live TV guide screen ads
        GenericRvModel.ITEM_TYPE_AD_LIVE_EPG_MASTHEAD -> {
            PublisherAdViewHolder(
                parent,
                AdUtils.getLiveEpgScreenAds()?.masthead,
                "canli_yayin"
            )
        }
        GenericRvModel.ITEM_TYPE_AD_LIVE_EPG_FOOTER -> {
            PublisherAdViewHolder(
                parent,
                AdUtils.getLiveEpgScreenAds()?.footer,
                "canli_yayin"
            )
        }
        // Detail screen ads passed in by the caller
        GenericRvModel.ITEM_TYPE_AD_DETAIL_MASTHEAD -> {
            // Unlike the other ad rows, these read the detailScreenAds given to the constructor.
            // If that was left null, every detail ad holder gets a null unit.
            PublisherAdViewHolder(
                parent,
                detailScreenAds?.masthead,
                "other"
            )
        }
        GenericRvModel.ITEM_TYPE_AD_DETAIL_MRE -> {
            PublisherAdViewHolder(
                parent,
                detailScreenAds?.mre,
                "other"
            )
        }
        GenericRvModel.ITEM_TYPE_AD_DETAIL_FOOTER -> {
            PublisherAdViewHolder(
                parent,
                detailScreenAds?.footer,
                "other"
            )
        }

        // Ads for the remaining screens
        GenericRvModel.ITEM_TYPE_VIDEO_DETAIL_MASTHEAD -> {
            // These video detail types read AdUtils.getOthers() and pass the same screen label
            // string as the detail ad rows.
            PublisherAdViewHolder(
                parent,
                AdUtils.getOthers()?.masthead,
                "other"
            )
        }
        GenericRvModel.ITEM_TYPE_VIDEO_DETAIL_MRE -> {
            PublisherAdViewHolder(
                parent,
                AdUtils.getOthers()?.mre,
                "other"
            )
        }
        GenericRvModel.ITEM_TYPE_VIDEO_DETAIL_FOOTER -> {
            PublisherAdViewHolder(
                parent,
                AdUtils.getOthers()?.footer,
                "other"
            )
        }
        GenericRvModel.ITEM_TYPE_EPG_DATE_TEXT -> {
            // Like the section header, it gets its String payload in onBindViewHolder.
            EpgDateTextViewHolder(parent)
        }
        GenericRvModel.ITEM_TYPE_SERIES_CONTENTS_RV -> {
            // The series and shows types differ only in the boolean passed to ContentsRvViewHolder.
            ContentsRvViewHolder(parent, true, contentClickCallback, contentFollowClickCallback)
        }
        GenericRvModel.ITEM_TYPE_SHOWS_CONTENTS_RV -> {
            ContentsRvViewHolder(parent, false, contentClickCallback, contentFollowClickCallback)
        }
        GenericRvModel.ITEM_TYPE_ALLCONTENTS_ARCHIVE -> {
            // Archive taps map the reported position back to a Content through onContentClick.
            ArchiveViewHolder(parent, 2, ::onContentClick)
        }
        GenericRvModel.ITEM_TYPE_ALLCONTENTS_BIG_CONTENT -> {
            // Both big-content types build identical holders, so they render the same.
            BigContentViewHolder(
                parent,
                2,
                ::onContentClick,
                ::onContentFollowClick
            )
        }
        GenericRvModel.ITEM_TYPE_PROFILE_BIG_CONTENT -> {
            BigContentViewHolder(
                parent,
                2,
                ::onContentClick,
                ::onContentFollowClick
            )
        }
        GenericRvModel.ITEM_TYPE_VERTICAL_CONTENT -> {
            // Content taps and follow taps both look up the row's Content by position, so the
            // follow callback receives the same object the click callback would.
            VerticalContentViewHolder(parent, ::onContentClick, ::onContentFollowClick)
        }
        GenericRvModel.ITEM_TYPE_NOTIFICATION -> {
            // Taps resolve the Notification by position through onNotificationClick.
            NotificationsViewHolder(parent, ::onNotificationClick)
        }
        else -> throw IllegalArgumentException("itemViewType: $viewType")
    }

    // Runs on every bind, not once per row. RecyclerView may rebind the last row after scrolling
    // back or after a change, and the callback then fires again. Example: with 12 rows, binding
    // position 11 fires it; after addItems appends 8 more, it fires at position 19 instead.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == itemList.lastIndex) {
            onLastItemBindCallback?.invoke()
        }

        // Dispatch is by holder class, not by view type, and the first matching branch wins. Each
        // cast assumes the row's data is the type the holder needs, and a wrong payload throws
        // ClassCastException. The List casts check only that the value is a List, so a wrong
        // element type fails later, when an element is used. Holders with no branch here, namely
        // membership promotion, order header and every ad holder, are left exactly as created.
        when (holder) {
            is ContinueWatchingViewHolder -> holder.bind(itemList[position].data as List<UserRemainingResponse>)
            is HomeMyFollowingsViewHolder -> holder.apply { bind(itemList[position].data as List<Content>) }
            is HomeMyVideosViewHolder -> holder.apply { bind(itemList[position].data as List<Video>) }
            is ApplicationFormViewHolder -> holder.apply { bind(itemList[position].data as ApplicationForm) }
            is VideosRvViewHolder -> holder.apply { bind(itemList[position].data as List<Video>) }
            is NextVideosRvViewHolder -> holder.apply { bind(itemList[position].data as NextVideosData) }
            is VerticalVideoViewHolder -> holder.apply { bind(itemList[position].data as Video) }
            is HighlightedVideoViewHolder -> holder.apply { bind(itemList[position].data as Video) }
            is ContentStoryViewHolder -> holder.apply { bind(itemList[position].data as ContentInfo) }
            is ContestQuestionViewHolder -> holder.apply { bind(itemList[position].data as Contest) }
            is ActorsRvViewHolder -> holder.apply { bind(itemList[position].data as List<Actor>) }
            is EpgContentViewHolder -> holder.apply { bind(itemList[position].data as EpgContent) }
            is NewsViewHolder -> holder.apply { bind(itemList[position].data as News) }
            is PhotoGalleryViewHolder -> holder.apply { bind(itemList[position].data as PhotoGallery) }
            is HorizontalContentsViewHolder -> holder.apply { bind(itemList[position].data as List<Content>) }
            is VerticalActorViewHolder -> holder.apply { bind(itemList[position].data as Actor) }
            is VerticalContentViewHolder -> holder.apply { bind(itemList[position].data as Content) }
            is SliderViewHolder -> holder.apply { bind(itemList[position].data as List<HomeSliderItem>) }
            is HomeTrailersRvViewHolder -> holder.apply { bind(itemList[position].data as List<TrailerContainer>) }
            is SearchResultVerticalVideoViewHolder -> holder.apply { bind(itemList[position].data as SearchResult) }
            is SearchResultBigContentViewHolder -> holder.apply { bind(itemList[position].data as SearchResult) }
            is SectionHeaderViewHolder -> holder.apply { bind(itemList[position].data as String) }
            is ContentsRvViewHolder -> holder.apply { bind(itemList[position].data as List<Content>) }
            is EpgDateTextViewHolder -> holder.apply { bind(itemList[position].data as String) }
            is ArchiveViewHolder -> holder.apply { bind(itemList[position].data as Content) }
            is BigContentViewHolder -> holder.apply { bind(itemList[position].data as Content) }
            is NotificationsViewHolder -> holder.apply { bind(itemList[position].data as Notification) }
        }
    }

    // Copies the old rows into a new list, appends newItems and swaps the copy in, so neither
    // input list is modified. Only the tail is announced. With 10 rows and 5 new ones, list.size
    // is 15 and rows 10 through 14 are reported as inserted. An empty newItems reports a
    // zero-length range at the end.
    fun addItems(newItems: List<GenericRvModel<*>>) {
        val list = mutableListOf<GenericRvModel<*>>()
        list.addAll(itemList)
        list.addAll(newItems)

        itemList = list
        // Runs after itemList is replaced, so getItemCount already includes the new rows when
        // RecyclerView reacts to the notice.
        notifyItemRangeInserted(list.size - newItems.size, newItems.size)
    }

    // Position-based handlers like this one index into the current itemList. The position must be
    // a valid index and that row's data must be an Actor, or the lookup or the cast throws. With a
    // null callback the safe call skips the whole expression, including the lookup.
    private fun onActorClick(position: Int) {
        actorClickCallback?.invoke(itemList[position].data as Actor)
    }

    // Shared by archive, big content and vertical content rows, so each of those rows must hold a
    // single Content.
    private fun onContentClick(position: Int) {
        contentClickCallback?.invoke(itemList[position].data as Content)
    }

    // Serves as the follow tap of the big content and vertical content rows, and hands the caller
    // the same Content that onContentClick would.
    private fun onContentFollowClick(position: Int) {
        contentFollowClickCallback?.invoke(itemList[position].data as Content)
    }

    // Used only by the EPG content row, which must hold an EpgContent.
    private fun onEpgContentClick(position: Int) {
        epgContentClickCallback?.invoke(itemList[position].data as EpgContent)
    }

    // Used only by the contest question row; its data must be a Contest.
    private fun onContestQuestionClick(position: Int) {
        contestQuestionClickCallback?.invoke(itemList[position].data as Contest)
    }

    // Used only by the content story row; its data must be a ContentInfo.
    private fun onContentInfoClick(position: Int) {
        contentInfoClickCallback?.invoke(itemList[position].data as ContentInfo)
    }

    // Shared by the highlighted and the two vertical video types, so each row must hold one Video.
    private fun onVideoClick(position: Int) {
        // A null videoClickCallback makes every video tap routed here a no-op.
        videoClickCallback?.invoke(itemList[position].data as Video)
    }

    // Used only by the news row; its data must be a News.
    private fun onNewsClick(position: Int) {
        newsClickCallback?.invoke(itemList[position].data as News)
    }

    // Used only by the photo gallery row; its data must be a PhotoGallery.
    private fun onPhotoGalleryClick(position: Int) {
        photoGalleryClickCallback?.invoke(itemList[position].data as PhotoGallery)
    }

    // The row's data must be an ApplicationForm, matching the cast in onBindViewHolder.
    private fun onApplicationFormClick(position: Int) {
        applicationFormClickCallback?.invoke(itemList[position].data as ApplicationForm)
    }

    // Both search result row types call this, and each holds one SearchResult.
    private fun onSearchResultClick(position: Int) {
        searchResultClickCallback?.invoke(itemList[position].data as SearchResult)
    }

    // Used only by the notification row; its data must be a Notification.
    private fun onNotificationClick(position: Int) {
        notificationClickCallback?.invoke(itemList[position].data as Notification)
    }

    // Receives the object from the holder instead of a position, so it does no itemList lookup and
    // does not depend on the list's current contents.
    private fun onVideoClickForContinueWatching(remainingResponse: UserRemainingResponse) {
        videoClickCallbackForContinueWatching?.invoke(remainingResponse)
    }
}
