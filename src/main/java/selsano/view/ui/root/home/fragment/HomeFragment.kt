/*
 * Builds the home screen from a fragment-scoped view model and routes the user to other screens.
 * When the view is created, home data is requested only if none is cached. Each emission then
 * rebuilds a vertical RecyclerView from typed GenericRvModel rows, handed to GenericRvAdapter with
 * click callbacks that navigate through the navigation component. Deep-link data from the
 * application object is observed from onCreate and handled by pushClickNavigator. For several
 * pages that method requests detail data and registers observers that navigate once the data
 * arrives. Whether viewModel.loggedInUser is set decides which personal rows appear, whether
 * following goes ahead and whether notification status is fetched.
 */
package selsano.view.ui.root.home.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.useinsider.insider.Insider
import selsano.view.CustomApplication
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.home.HomeData
import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.response.home.HomeSliderContentType
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.ui.root.profile.fragment.ProfileFragment
import selsano.view.util.helper.openUrl
import selsano.view.util.lifecycleActivity
import selsano.view.util.showToast
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment() {

    // viewModels() ties the view model to this fragment rather than to its view, so homeData keeps
    // its value across view recreation; onViewCreated relies on that to skip refetching.
    private val viewModel: HomeViewModel by viewModels()

    var photoGallery: PhotoGallery? = null

    // trailers, specialClips and episodes are filled by observeContentDetailData from the latest
    // content detail and passed on as arrays by navigateToVideoWithNotification.
    private var trailers: List<Video>? = null

    private var specialClips: List<Video>? = null

    private var episodes: List<Video>? = null

    // Set while building rows for a logged-in user whose continue-watching list is non-null, even
    // when that list is empty. It keeps its earlier value when the list is null. It is read for
    // resume positions and by the all-continue screen.
    var remainingList: List<UserRemainingResponse>? = null

    // Overwritten in observeDeepLinkData with the activity's application before its deepLinkData
    // is observed.
    private var application: CustomApplication = CustomApplication()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate with the fragment itself as lifecycle owner, so there is one
        // subscription per fragment instance rather than one per view.
        observeDeepLinkData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, including when the user returns to this screen from the
        // back stack.
        logScreen("anasayfa")

        // Hidden again by the homeData or errorMessage observer. With a cached value, the homeData
        // observer fires as soon as the view starts and hides it at once.
        showProgress()
        // Only fetches when nothing is cached. On a return to this screen the existing value is
        // delivered again to the observer registered below, and the list is rebuilt from it.
        if (viewModel.homeData.value == null) {
            viewModel.getHomeData()
        }
        observeHomeData()
        observeError()
        // Does nothing for a logged-out user, so the notification icon keeps its layout default.
        observeNotificationReadStatus()
        setListeners()

        // Sent to the Insider SDK on every view creation, like the screen log above.
        Insider.Instance.visitHomePage()


    }

    private fun setListeners() {
        imgToolbarLogo.setOnClickListener { scrollToTop() }
        imgLive.setOnClickListener { navigateToLive() }
        imgSearchIcon.setOnClickListener { navigateToSearch() }
        // The read report is sent and navigation starts at once, without waiting for the reply.
        ivNofitication.setOnClickListener { observeAfterSendNotificationRead()
        navigateToNotification() }
    }

    private fun setupHomeRecyclerView(homeData: HomeData) {
        // Each homeData emission produces a fresh row list and a fresh adapter; the previous
        // adapter is not updated in place.
        val homeRvItemList = createHomeRvItemList(homeData)

        rvHome.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // The adapter decides which row type invokes which callback; this fragment only supplies
        // the navigation and action targets.
        rvHome.adapter = GenericRvAdapter(
            itemList = homeRvItemList,
            sliderClickCallback = ::onSliderItemClick,
            trailerClickCallback = ::navigateToTrailers,
            contentClickCallback = ::navigateToContentDetail,
            contentFollowClickCallback = ::followContent,
            signUpClickCallback = ::navigateToSignUp,
            homeMyFollowingsAllClickCallback = ::navigateToMyFollowings,
            homeMyVideosAllClickCallback = ::navigateToMySavedVideos,
            videoClickCallback = ::navigateToVideo,
            videoClickCallbackForContinueWatching = ::navigateToVideoForContinueWatching,
            onContinueWatchingAllClickCallback = ::navigateToAllContinue
        )
    }

    // Returns Unit in every branch; it is passed to the adapter as a function reference.
    private fun onSliderItemClick(homeSliderItem: HomeSliderItem) =
        with(homeSliderItem) {
            // liveContent takes priority over contentType: any slider item flagged live opens the
            // live screen, whatever its type.
            if (liveContent) navigateToLive()
            else {
                // Page and Form open the url outside the app. Content, TVShow and SerieContainer
                // become a Content for the detail screen. Episode, Movie, Clip and PlayList become
                // a Video for the player. Any type not listed does nothing.
                when (contentType) {
                    HomeSliderContentType.Page -> { openUrl(requireContext(), url) }
                    HomeSliderContentType.Content,
                    HomeSliderContentType.TVShow,
                    HomeSliderContentType.SerieContainer -> Content.create(homeSliderItem).let(::navigateToContentDetail)
                    HomeSliderContentType.Episode,
                    HomeSliderContentType.Movie,
                    HomeSliderContentType.Clip,
                    HomeSliderContentType.PlayList -> Video.create(homeSliderItem).let(::navigateToVideo)
                    HomeSliderContentType.Article -> navigateToNews(url, containerUrl)
                    // A photo gallery item without a url is ignored instead of navigating.
                    HomeSliderContentType.PhotoGallery -> url?.let { navigateToPhotoGallery(url) }
                    HomeSliderContentType.Form -> { openUrl(requireContext(), url) }
                    else -> {}
                }
            }
        }


    // The order of add calls is the order of rows on screen. Section header rows carry a title
    // and come before the row they label.
    private fun createHomeRvItemList(homeData: HomeData): List<GenericRvModel<*>> =
        buildList<GenericRvModel<*>> {
            //start padding
            add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_AD_HOME_MASTHEAD, data = null))

            //slider items
            homeData.sliderData?.takeIf { it.isNotEmpty() }?.let {
                // The slider row is added only for a non-null, non-empty slider list.
                add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_HOME_SLIDER, data = it))
            }

            //trailers
            homeData.trailersData?.let {
                // The pair's first part is the header data and its second part is the list. Header
                // and row are added together, and only when the list is non-empty.
                if (it.second?.isNotEmpty() == true) {
                    add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_SECTION_HEADER, data = it.first))
                    add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_HOME_TRAILERS_RV, data = it.second))
                }
            }

            //series and clips
            homeData.seriesData?.let {
                // Unlike trailers, the series header and row are added whenever seriesData is
                // non-null, even if its list is empty or null.
                add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_SECTION_HEADER, data = it.first))
                add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_SERIES_CONTENTS_RV, data = it.second))
            }

            //programs
            homeData.programsData?.let {
                // Same rule as series: a non-null programsData always yields both rows.
                add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_SECTION_HEADER, data = it.first))
                add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_SHOWS_CONTENTS_RV, data = it.second))
            }

            //spacing
            add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_AD_HOME_MRE, data = null))

            //check user logged in or logged out
            if (viewModel.loggedInUser != null) {
                //logged-in
                homeData.continueWatchingList?.let {
                    // The row needs a non-empty list, but the assignment below happens even for an
                    // empty one.
                    if (it.isNotEmpty()) {
                        add(
                            GenericRvModel(
                                itemType = GenericRvModel.ITEM_TYPE_HOME_CONTINUE_WATCHING,
                                data = it
                            )
                        )
                    }
                    remainingList = it
                }


                // followedContents and savedVideos come from the view model, not from homeData.
                // Each gets a single row without a header, and only when its list is non-empty.
                viewModel.followedContents?.let {
                    if (it.isNotEmpty()) {
                        add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_HOME_MY_FOLLOWINGS, data = it))
                    }
                }

                viewModel.savedVideos?.let {
                    if (it.isNotEmpty()) {
                        add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_HOME_MY_VIDEOS, data = it))
                    }
                }

                // One header followed by one row per video. Three videos, for example, add four
                // rows.
                homeData.specialToMeVideos?.takeIf { it.isNotEmpty() }?.let {
                    add(
                        GenericRvModel(
                            itemType = GenericRvModel.ITEM_TYPE_SECTION_HEADER,
                            data = getString(R.string.home_section_title_special_to_me)
                        )
                    )
                    it.forEach { video ->
                        add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_VERTICAL_VIDEO_WITH_VIDEO_TYPE, data = video))
                    }
                }
            } else {
                //logged-out
                add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_HOME_MEMBERSHIP_PROMOTION, data = null))
                // Logged-out users always get the membership row. The last-visited title and row
                // appear only when there are visited contents.
                viewModel.visitedContents?.let { contents ->
                    if (contents.isNotEmpty()) {
                        add(
                            GenericRvModel(
                                itemType = GenericRvModel.ITEM_TYPE_SECTION_HEADER,
                                data = getString(R.string.home_section_title_last_visited)
                            )
                        )
                        add(
                            GenericRvModel(
                                itemType = GenericRvModel.ITEM_TYPE_HORIZONTAL_CONTENTS,
                                data = contents
                            )
                        )
                    }
                }
            }

            //end padding
            add(GenericRvModel(itemType = GenericRvModel.ITEM_TYPE_AD_HOME_FOOTER, data = null))
        }

    // Position 0 is the masthead ad row added first by createHomeRvItemList.
    private fun scrollToTop() {
        rvHome.smoothScrollToPosition(0)
    }

    // The target state is fixed before the request: a null or false isFollowed means follow
    // (true), and true means unfollow. On success only the content object's flag changes; no list
    // update is triggered here. On failure the whole home data is refetched, which rebuilds the
    // list, and a toast is shown. The elvis also runs when followContent returns null for a
    // logged-in user, because the let block then yields null and login opens.
    private fun followContent(content: Content) =
        viewModel.loggedInUser?.let { user ->
            val toFollow = content.isFollowed != true
            viewModel.followContent(user.email ?: "", content)?.observe(viewLifecycleOwner) {
                if (it) content.isFollowed = toFollow
                else {
                    showProgress()
                    viewModel.getHomeData()
                    requireContext().showToast(R.string.unexpected_error_msg)
                }
            }
        } ?: navigateLogin()

    // The result selects the icon: true shows the read drawable and false the not-read one. A
    // missing email is sent as an empty string.
    private fun observeNotificationReadStatus() {
        val authData = viewModel.loggedInUser


        if (authData != null){
            viewModel.getNotificationStatus(authData.email ?: "")?.observe(viewLifecycleOwner) { state ->
                if (state){
                    ivNofitication.setImageResource(R.drawable.ic_notification_read)
                }
                else{
                    ivNofitication.setImageResource(R.drawable.ic_notification_not_read)
                }
            }
        }
    }

    // Only a true reply changes the icon, to read; false leaves it as it was.
    private fun observeAfterSendNotificationRead() {
        val authData = viewModel.loggedInUser

        if (authData != null) {
            viewModel.sendNotificationReadInfo(authData.email ?: "")
                ?.observe(viewLifecycleOwner) {
                    if (it) {
                        ivNofitication.setImageResource(R.drawable.ic_notification_read)
                    }
                }
        }
    }

    private fun observeHomeData() {
        // Each emission hides the progress indicator and rebuilds the whole list.
        viewModel.homeData.observe(viewLifecycleOwner) {
            hideProgress()
            setupHomeRecyclerView(it)
        }
        // Called once per view when observing starts, not on each homeData emission.
        observeUserData()
    }

    private fun observeUserData() {
        val authData = viewModel.loggedInUser
        if (authData != null) {
            // Attributes are pushed to the Insider SDK only for a logged-in user whose email is
            // non-null.
            authData.email?.let {
                Insider.Instance.currentUser.setCustomAttributeWithString(
                    "name", authData.fullName
                )

                Insider.Instance.currentUser.setCustomAttributeWithString(
                    "email", authData.email
                )

                Insider.Instance.currentUser.setCustomAttributeWithString(
                    "user_id", authData.id
                )
            }
        }
    }

    // Any error message hides the progress indicator, whether it comes from the first load or from
    // a refetch triggered by a failed follow.
    private fun observeError() {
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            hideProgress()
            showMessage(it)
        }
    }

    // Each emitted value is looked up by its "url" key. The string template turns a missing value
    // into the text null before parsing.
    private fun observeDeepLinkData() {
        application = (lifecycleActivity?.application as CustomApplication)
        application.deepLinkData.observe(this) {
            val uri = Uri.parse("${it["url"]}")
            pushClickNavigator(uri)
        }
    }

    // Navigation arguments need an array, so the list is converted. The tapped index travels with
    // it so the trailer screen opens at that container.
    private fun navigateToTrailers(
        trailers: List<TrailerContainer>, selectedTrailerIndex: Int
    ) = findNavController().navigate(
        HomeFragmentDirections.toTrailersFragment(
            trailers = trailers.toTypedArray(),
            selectedTrailerContainerIndex = selectedTrailerIndex
        )
    )

    private fun navigateToContentDetail(content: Content) =
        findNavController().navigate(
            HomeFragmentDirections.toContentDetailFragment(
                content = content
            )
        )

    // Opens only the single video. The sibling lists stay null here; they are filled only on the
    // notification path.
    private fun navigateToVideo(video: Video) =
        findNavController().navigate(
            HomeFragmentDirections.toVideoFragment(
                null,
                video = video,
                episodes = null,
                specialClips = null,
                trailers = null
            )
        )

    // Turns a continue-watching entry into a Video. title!! requires a non-null title. videoType
    // is always Episode, and text and description are empty.
    private fun navigateToVideoForContinueWatching(remainingResponse: UserRemainingResponse) {

        val userRemainingResponseVideo = Video(
            id = remainingResponse.contentId,
            title = remainingResponse.title!!,
            text = "",
            description = "",
            images = listOf(remainingResponse.image.toString()),
            url = remainingResponse.url,
            duration = remainingResponse.duration,
            videoUrl = remainingResponse.mediaFile.toString(),
            containerTitle = remainingResponse.containerTitle,
            containerUrl = remainingResponse.containerUrl,
            containerPath = remainingResponse.containerSelfPath,
            viewCount = null,
            videoType = VideoType.Episode,
            isSaved = false
        )

        // The resume position is the duration of the remainingList entry with the same contentId;
        // the last match wins. For entries (a, 120) and (b, 300), tapping b passes 300. With no
        // match, or a null list, it stays 0. A matching entry must have a non-null duration
        // because of the !!.
        var userDuration  =  0;
        remainingList?.forEach {
            if (remainingResponse.contentId == it.contentId){
                userDuration = it.duration!!
            }
        }

        findNavController().navigate(
            HomeFragmentDirections.toVideoFragment(
                null,
                video =  userRemainingResponseVideo,
                episodes = null,
                specialClips = null,
                trailers = null,
                duration =  userDuration
            )
        )
    }

    // The three profile navigations differ only in the tab index passed to ProfileFragment.
    private fun navigateToMyFollowings() =
        findNavController().navigate(HomeFragmentDirections.toProfileFragment(ProfileFragment.MY_FOLLOWINGS_TAB_INDEX))

    private fun navigateToMySavedVideos() =
        findNavController().navigate(HomeFragmentDirections.toProfileFragment(ProfileFragment.MY_SAVED_VIDEOS_TAB_INDEX))

    private fun navigateToNotification() =
        findNavController().navigate(HomeFragmentDirections.toProfileFragment(ProfileFragment.MY_NOTIFICATIONS_INDEX))

    private fun navigateToLive() =
        findNavController().navigate(HomeFragmentDirections.toLiveFragment())

    // The news and container objects are null, so the news screen works from the two URLs alone.
    private fun navigateToNews(newsUrl: String?, containerUrl: String?) =
        findNavController().navigate(
            HomeFragmentDirections.toNewsFragment(news = null, container = null, newsUrl = newsUrl, containerUrl = containerUrl))

    // Only the URL is passed; the gallery object is null.
    private fun navigateToPhotoGallery(photoGalleryUrl: String) {
        findNavController().navigate(
            HomeFragmentDirections.toPhotoGalleryFragment(photoGallery = null, photoGalleryUrl = photoGalleryUrl)
        )
    }

    private fun navigateToSearch() =
        findNavController().navigate(HomeFragmentDirections.toSearchFragment())


    private fun navigateToLogin() =
        findNavController().navigate(R.id.loginFragment)

    private fun navigateToSignUp() =
        findNavController().navigate(R.id.signUpFragment)

    private fun navigateLogin() =
        findNavController().navigate(R.id.loginFragment)

    // Dispatches on the "page" query parameter. A link without it, or with an unknown page, does
    // nothing.
    private fun pushClickNavigator(uri: Uri) {
        val page = uri.getQueryParameter("page")
        page?.also {
            // A new link replaces what earlier links still wait for.
            viewModel.mutableContentDetailData.removeObservers(viewLifecycleOwner)
            // Clearing both observers stops an earlier link from navigating when its data arrives
            // after this one.
            viewModel.photoGallery.removeObservers(viewLifecycleOwner)
            when (page) {
                "live-player" -> Handler().postDelayed({ navigateToLive() }, 2000)
                "video-player" -> {
                    // The detail request needs url and selfPath. The navigating observer also
                    // needs type and contentId, since contentId picks the video and type picks the
                    // list.
                    val videoUrl = uri.getQueryParameter("url")
                    val videoSelfPath = uri.getQueryParameter("selfPath")
                    val videoId = uri.getQueryParameter("contentId")
                    val type = uri.getQueryParameter("type")
                    if (videoUrl != null && videoSelfPath != null) viewModel.getContentDetailData(videoUrl, videoSelfPath)
                    if (type != null && videoId != null && videoSelfPath != null && videoUrl != null) observeContentDetailData(type = type, id = videoId, selfPath = videoSelfPath, url = videoUrl)
                }
                "tv-guide" -> {
                    // Setting selectedItemId selects the TV guide tab as if the user had tapped
                    // it. Nothing happens if the activity or the view is missing.
                    val nav = lifecycleActivity?.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
                    nav?.selectedItemId = R.id.tvGuideFragment
                }
                "application-form" -> {
                    // The form opens in whichever app handles ACTION_VIEW for formUrl; a link
                    // without formUrl is ignored.
                    val url = uri.getQueryParameter("formUrl")
                    url?.let { formUrl ->
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(formUrl)))
                    }
                }
                "series-program-detail" -> {
                    // Waits on homeData and fires at once if a value is already cached. Type
                    // "program" searches programsData; any other or missing type searches
                    // seriesData. The first content whose url equals the link's url is copied and
                    // opened. With no match, nothing happens.
                    val videoUrl = uri.getQueryParameter("url")
                    val type = uri.getQueryParameter("type")
                    viewModel.homeData.observe(viewLifecycleOwner) {
                        val pairData =
                            if (type == "program") it.programsData
                            else it.seriesData
                        if (pairData != null) {
                            var data: Content? = null
                            pairData.second?.let { contentList ->
                                for (content in contentList) {
                                    if (content.url == videoUrl) {
                                        data = Content(
                                            id = content.id,
                                            title = content.title,
                                            originalName = content.originalName,
                                            url = content.url,
                                            path = content.path,
                                            images = content.images,
                                            day = content.day,
                                            time = content.time,
                                            label = content.label,
                                            isFollowed = content.isFollowed
                                        )
                                        break
                                    }
                                }
                                data?.let { content ->
                                    navigateToContentDetail(content)
                                }
                            }
                        }
                    }
                }
                "story-detail" -> {
                    // The request needs both values, but observeStoryData is registered in any
                    // case; it navigates only when detail data is emitted.
                    val storyUrl = uri.getQueryParameter("url")
                    val storySelfPath = uri.getQueryParameter("selfPath")
                    if (storyUrl != null && storySelfPath != null) viewModel.getContentDetailData(storyUrl, storySelfPath)
                    observeStoryData()
                }
                "summary-detail" -> {
                    val summaryUrl = uri.getQueryParameter("url")
                    val summarySelfPath = uri.getQueryParameter("newsUrl")
                    val summaryContentSelfPath = uri.getQueryParameter("selfPath")
                    val summaryContentType = uri.getQueryParameter("type")
                    // All four parameters must be present. The detail is requested, and the observer
                    // navigates when it arrives.
                    if (summaryUrl != null && summaryContentSelfPath != null && summarySelfPath != null && summaryContentType != null) {
                        viewModel.getContentDetailData(summaryUrl, summaryContentSelfPath)
                        // The url query value becomes the container Content's id and the selfPath
                        // value becomes its title. newsUrl is passed on as the news screen's URL.
                        observeSummaryData(selfPath = summaryUrl, newsUrl = summarySelfPath, url = summaryContentSelfPath, type = summaryContentType)
                    }
                }
                "news-detail" -> {
                    // The "newsUrl" query value becomes newsUrl and the "url" value becomes
                    // containerUrl; both must be present.
                    val newsSelfPath = uri.getQueryParameter("newsUrl")
                    val newsUrl = uri.getQueryParameter("url")
                    if (newsUrl != null && newsSelfPath != null) {
                        navigateToNews(newsUrl = newsSelfPath, containerUrl =newsUrl )
                    }
                }
                "photo-gallery" -> {
                    // The gallery is requested first, and the observer navigates with the loaded
                    // gallery together with its URL.
                    val photoGalleryUrl = uri.getQueryParameter("photoUrl")
                    if (photoGalleryUrl != null) {
                        viewModel.getPhotoGallery(photoGalleryUrl)
                        observePhotoGallery(photoGalleryUrl)
                    }
                }
                else -> Unit
            }
        }
    }
    
    // Passes remainingList as last built; it is null if no continue-watching list has been seen
    // yet.
    private fun navigateToAllContinue() =
        findNavController().navigate(R.id.toAllContinueWatchingFragment,bundleOf("continueWatchList" to remainingList))

    // The lists are copied into fields before navigation so navigateToVideoWithNotification can
    // pass all three to the player. type selects the list to search, and the !! requires that list
    // to be non-null. Unknown types do nothing.
    private fun observeContentDetailData(type: String, id: String, selfPath: String, url: String) {
        viewModel.mutableContentDetailData.observe(viewLifecycleOwner) {
            episodes = it.episodes
            trailers = it.trailers
            specialClips = it.specialClips
            when (type) {
                "episode" -> {
                    getVideoForNotification(episodes!!, url, selfPath, id)?.let {
                        navigateToVideoWithNotification(it)
                    }
                }
                "special-clip" -> {
                    getVideoForNotification(specialClips!!, url, selfPath, id)?.let {
                        navigateToVideoWithNotification(it)
                    }
                }
                "trailer" -> {
                    getVideoForNotification(trailers!!, url, selfPath, id)?.let {
                        navigateToVideoWithNotification(it)
                    }
                }
                else -> {
                }
            }
        }
    }

    // Linear search by id only. The first match is copied with containerUrl and containerPath
    // replaced by the link's url and selfPath. With ids [x, y] and id y, the copy of y is
    // returned; an absent id returns null and nothing navigates.
    private fun getVideoForNotification(videoList: List<Video>, url: String, selfPath: String, id: String): Video? {
        var video: Video? = null
        for (innerVideo in videoList) {
            if (innerVideo.id == id) {
                video = Video(
                    id = innerVideo.id,
                    title = innerVideo.title,
                    text = innerVideo.text,
                    description = innerVideo.description,
                    url = innerVideo.url,
                    images = innerVideo.images,
                    duration = innerVideo.duration,
                    videoUrl = innerVideo.videoUrl,
                    containerTitle = innerVideo.containerTitle,
                    containerUrl = url,
                    containerPath = selfPath,
                    viewCount = innerVideo.viewCount,
                    videoType = innerVideo.videoType,
                    isSaved = innerVideo.isSaved
                )
                break
            }
        }
        return video
    }

    // Null lists stay null, so the player gets only the lists the detail actually contained.
    private fun navigateToVideoWithNotification(video: Video) {
        findNavController().navigate(
            HomeFragmentDirections.toVideoFragment(
                null,
                video = video,
                episodes = episodes?.toTypedArray(),
                specialClips = specialClips?.toTypedArray(),
                trailers = trailers?.toTypedArray()
            )
        )
    }

    // it.news!! requires a news list. When type is "summary" the first item is copied and the loop
    // stops. For any other type news stays null, yet navigation still happens with the container
    // alone.
    private fun observeSummaryData(selfPath: String, url: String, newsUrl: String, type: String) {
        viewModel.mutableContentDetailData.observe(viewLifecycleOwner) {
            val content = Content(id = selfPath, title = url)
            var news: News? = null
            for (innerNews in it.news!!) {
                if (type == "summary") {
                    news = News(
                        title = innerNews.title,
                        url = innerNews.url,
                        text = innerNews.text,
                        description = innerNews.description,
                        startDate = innerNews.startDate,
                        modifiedDate = innerNews.modifiedDate,
                        images = innerNews.images,
                        isSummary = innerNews.isSummary
                        )
                    break
                }
            }
            findNavController().navigate(
                HomeFragmentDirections.toNewsFragment(
                    news = news,
                    container = content,
                    newsUrl = newsUrl,
                    containerUrl = null
                )
            )
        }
    }

    // Navigates on each emission of photoGallery, with the loaded gallery and the URL it was
    // requested with.
    private fun observePhotoGallery(url: String) {
        viewModel.photoGallery.observe(viewLifecycleOwner) {
            findNavController().navigate(
                HomeFragmentDirections.toPhotoGalleryFragment(photoGallery = it, photoGalleryUrl = url)
            )
        }
    }

    // contentInfo!! requires the detail to carry content info; it is the only field passed to the
    // info screen.
    private fun observeStoryData() {
        viewModel.mutableContentDetailData.observe(viewLifecycleOwner) {
            val contentInfo = it.contentInfo
            findNavController().navigate(
                HomeFragmentDirections.toContentInfoFragment(contentInfo!!)
            )
        }
    }

    // Creates the fragment with no arguments; everything it shows comes from the view model and
    // the application's deep-link data.
    companion object {
        fun newInstance(): HomeFragment = HomeFragment()
    }
}
