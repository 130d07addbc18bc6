/*
 * Shows the detail screen for one content item received through navigation arguments: its header,
 * a tabbed pager of related material, follow buttons and interstitial ads. onCreate reads the
 * item, and onViewCreated wires the views, requests the detail data only when the view model has
 * none cached, and then observes it. Each detail result or reordered list goes through
 * setupSeriesDetailView, which builds a new pager adapter that calls back into this fragment for
 * navigation, reordering and loading further pages. The mutable item, the three cached video lists
 * and the three paging flags are shared by these callbacks, and the ordered reloads require the
 * detail data to be loaded first.
 */
package selsano.view.ui.contentdetail.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.useinsider.insider.Insider

import jp.wasabeef.glide.transformations.BlurTransformation

import selsano.view.R
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ApplicationForm
import selsano.view.data.model.internal.detail.ContentDetailData
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.model.request.DataOrder
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.contentdetail.adapter.ContentDetailViewPagerAdapter
import selsano.view.util.AdUtils
import selsano.view.util.helper.GlideApp
import selsano.view.util.helper.openUrl
import selsano.view.util.lifecycleActivity
import selsano.view.util.showToast

/**
 * Every lookup uses requireView(), so these methods may only run while the fragment's view exists,
 * which the observers ensure by being tied to viewLifecycleOwner.
 */
class ContentDetailFragment : BaseFragment() {

    /**
     * Assigned in onCreate before any view code runs; its id, isFollowed and path are changed
     * later by the detail observer and by following.
     */
    private lateinit var content: Content

    /**
     * Copied from the detail data only in the detail observer, while the ordered reloads write
     * their results into the view model's detail data instead. The last-episode button and the
     * video screen read this field.
     */
    private var episodes: List<Video>? = null

    /**
     * Passed to the video screen as an array, or as null before the detail data has loaded.
     */
    private var trailers: List<Video>? = null

    private var specialClips: List<Video>? = null

    /**
     * Scoped to this fragment, so its cached contentDetailData outlives view recreation and lets
     * onViewCreated skip a new request.
     */
    private val viewModel: ContentDetailViewModel by viewModels()

    /**
     * Each flag starts true, is cleared by the first null or empty page and is set back to true
     * when that list is reordered.
     */
    private var canMoreEpisodesBeLoaded = true

    private var canMoreTrailersBeLoaded = true

    private var canMoreSpecialClipsBeLoaded = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_content_detail, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, because every later method reads the lateinit content.
        content = ContentDetailFragmentArgs.fromBundle(requireArguments()).content

        viewModel.putVisitedContent(content)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Content opened without an id has no follow state yet; the detail observer fills in both
        // the id and the follow state once the server returns them.
        content.id?.let {
            content.isFollowed = viewModel.isContentFollowed(it)
        }

        // The URL is sent as the content id, so the event is recorded even for items that have no
        // id.
        Insider.Instance.tagEvent("content_read")
            .addParameterWithString("content_id", content.url)
            .addParameterWithString("subject_name", content.title)
            .build()

        setViews()
        setListeners()

        // A null value means nothing has loaded yet. When the view is recreated with cached data,
        // observeContentDetailData receives the cached value at once, and no spinner or second
        // request is needed. The URL is force-unwrapped, so a navigation argument without one
        // throws here.
        if (viewModel.contentDetailData.value == null) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.VISIBLE
            viewModel.getContentDetailData(content.url!!, content.path ?: "")
        }
        observeError()
        observeContentDetailData()

        // The same "dizi" path check also chooses between series and programme ad sets in
        // setupSeriesDetailView.
        if (content.path?.contains("dizi") == true) {
            AdUtils.showPublisherInterstitialAd(
                requireContext(), AdUtils.getDetailSeries()?.interstitialAdUnit, requireActivity()
            )
        } else {
            AdUtils.showPublisherInterstitialAd(
                requireContext(),
                AdUtils.getDetailProgram()?.interstitialAdUnit,
                requireActivity()
            )
        }
    }


    private fun setViews() {
        val contentTitle = content.title
        // getOrNull yields null rather than throwing when the image list has fewer than five
        // entries.
        val contentImageUrl = content.images?.getOrNull(4)

        setupAppBarViews(contentTitle, contentImageUrl)
        // With neither day nor time present, this sets a single space.
        requireView().findViewById<TextView>(R.id.tvContentDate).text =
            "${content.day ?: ""} ${content.time ?: ""}"
    }

    private fun setListeners() {
        requireView().findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener { lifecycleActivity?.onBackPressed() }
        // The bar's y grows negative as it collapses. With a 400 px scroll range and y = -200, the
        // factor is 0.5: the blurred background and the toolbar title and follow button are all at
        // 0.5, and the header info is at 1 - 0.625 = 0.375. The header info reaches 0 once the
        // factor is 0.8, before the bar is fully collapsed.
        requireView().findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener { appBar, _ ->
            val scrollFactor = (-(appBar.y / appBar.totalScrollRange))

            requireView().findViewById<ImageView>(R.id.imgToolbarBackgroundImage).alpha = 1 - scrollFactor
            requireView().findViewById<TextView>(R.id.tvToolbarTitle).alpha = scrollFactor
            requireView().findViewById<ImageView>(R.id.imgBtnToolbarFollow).alpha = scrollFactor
            requireView().findViewById<LinearLayout>(R.id.lytHeaderInfoArea).alpha = 1 - scrollFactor * 1.25F
        }

        // Each button requests the opposite of its own activated state. followContent sets both
        // buttons together, so they request the same change.
        requireView().findViewById<ImageView>(R.id.imgBtnFollow).setOnClickListener {
            followContent(!requireView().findViewById<ImageView>(R.id.imgBtnFollow).isActivated)
        }
        requireView().findViewById<ImageView>(R.id.imgBtnToolbarFollow).setOnClickListener {
            followContent(!requireView().findViewById<ImageView>(R.id.imgBtnToolbarFollow).isActivated)
        }

        requireView().findViewById<Button>(R.id.btnWatchLastEpisode).setOnClickListener { watchLastEpisode() }

        // Subclassing ViewPagerOnTabSelectedListener keeps its page switching on tab taps and adds
        // a screen log named with the tab's text.
        requireView().findViewById<TabLayout>(R.id.tabLytMain).addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById(R.id.vpMain)) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                logScreen("detay", content.title, tab.text?.toString())
            }
        })
    }

    /**
     * The same image URL is loaded twice: blurred into the toolbar background and unblurred into
     * the rounded header image. Both follow buttons are enabled only when the content has an id,
     * because followContent sends that id.
     */
    private fun setupAppBarViews(contentTitle: String?, contentImageUrl: String?) {
        GlideApp.with(this).load(contentImageUrl)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 4)))
            .into(requireView().findViewById<ImageView>(R.id.imgToolbarBackgroundImage))

        GlideApp.with(this).load(contentImageUrl)
            .into(requireView().findViewById<RoundedImageView>(R.id.imgContentImage))

        requireView().findViewById<TextView>(R.id.tvToolbarTitle).text = contentTitle
        requireView().findViewById<TextView>(R.id.tvContentTitle).text = contentTitle
        requireView().findViewById<ImageView>(R.id.imgBtnToolbarFollow).isActivated = content.isFollowed == true
        requireView().findViewById<ImageView>(R.id.imgBtnToolbarFollow).isEnabled = content.id != null
        requireView().findViewById<ImageView>(R.id.imgBtnFollow).isActivated = content.isFollowed == true
        requireView().findViewById<ImageView>(R.id.imgBtnFollow).isEnabled = content.id != null
    }

    /**
     * Called for the first detail result, after each reorder and on resume. Each call creates a
     * new adapter instance from the lists currently in contentDetailData and rebinds the tabs to
     * it, so the pager's current page has to be restored by the caller. The title and image here
     * come from the server's content info rather than from the navigation arguments.
     */
    private fun setupSeriesDetailView(contentDetailData: ContentDetailData) {
        val contentInfo = contentDetailData.contentInfo
        val contentTitle = contentInfo?.title
        val contentImageUrl = contentInfo?.images?.getOrNull(4)
        with(requireView()) {
            setupAppBarViews(contentTitle, contentImageUrl)
            // This reads the episodes field, which only the detail observer sets, not the list
            // inside contentDetailData.
            findViewById<Button>(R.id.btnWatchLastEpisode).visibility =
                if (episodes?.isNotEmpty() == true) View.VISIBLE else View.GONE
            val adTargetScreenInfo = if (content.path?.contains("dizi") == true) {
                AdUtils.getSeriesScreenAds()
            } else {
                AdUtils.getProgrammesScreenAds()
            }
            // The ad helper keeps any content info it was given earlier when this detail has none.
            if (contentInfo != null) {
                AdUtils.setContentInfo(contentInfo)
            }
            with(findViewById<ViewPager>(R.id.vpMain)) {
                this.adapter = ContentDetailViewPagerAdapter(
                    context = requireContext(),
                    isSeries = contentInfo?.isSeries == true,
                    detailScreenAds = adTargetScreenInfo,
                    contentDetailData = contentDetailData,
                    videoClickCallback = ::navigateVideo,
                    contestQuestionClickCallback = { },
                    actorClickCallback = ::navigateActor,
                    contentInfoClickCallback = ::navigateContentInfo,
                    newsClickCallback = ::navigateNews,
                    photoGalleryClickCallback = ::navigatePhotoGallery,
                    applicationFormClickCallback = ::navigateToApplicationForm,
                    episodesOrderHeaderClickCallback = ::episodesOrderHeaderClick,
                    trailersOrderHeaderClickCallback = ::trailersOrderHeaderClick,
                    specialClipsOrderHeaderClickCallback = ::specialClipsOrderHeaderClick,
                    onNeedMoreEpisodes = ::getMoreEpisodes,
                    onNeedMoreTrailers = ::getMoreTrailers,
                    onNeedMoreSpecialClips = ::getMoreSpecialClips
                )
            }
        }
        // setupWithViewPager recreates the tabs from the new adapter, which is why the tab
        // selection methods run after a rebuild.
        requireView().findViewById<TabLayout>(R.id.tabLytMain).setupWithViewPager(requireView().findViewById(R.id.vpMain))
    }

    /**
     * Plays the first entry of the episodes list, so which episode that is depends on the order in
     * which the list was loaded.
     */
    private fun watchLastEpisode() {
        episodes?.firstOrNull()?.let { navigateVideo(it) }
    }

    /**
     * The cast needs an adapter already built by setupSeriesDetailView; the getOrdered methods
     * call this only after rebuilding.
     */
    private fun selectEpisodesTab() {
        requireView().findViewById<ViewPager>(R.id.vpMain).currentItem =
            (requireView().findViewById<ViewPager>(R.id.vpMain).adapter as ContentDetailViewPagerAdapter).episodesTabIndex
    }

    private fun selectTrailersTab() {
        requireView().findViewById<ViewPager>(R.id.vpMain).currentItem =
            (requireView().findViewById<ViewPager>(R.id.vpMain).adapter as ContentDetailViewPagerAdapter).trailersTabIndex
    }

    private fun selectSpecialClipsTab() {
        requireView().findViewById<ViewPager>(R.id.vpMain).currentItem =
            (requireView().findViewById<ViewPager>(R.id.vpMain).adapter as ContentDetailViewPagerAdapter).specialClipsTabIndex
    }

    /**
     * The sheet opens with the current order selected, and picking a different option reloads that
     * list from its first page.
     */
    private fun specialClipsOrderHeaderClick() {
        createListOrderBottomSheetDialog(viewModel.currentSpecialClipsOrder) { dataOrder -> getOrderedSpecialClips(dataOrder) }.show()
    }

    private fun observeError() {
        // A failed detail load would otherwise leave the progress bar spinning with no message.
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            // Shown as the news and gallery screens show theirs. A failed follow also posts here,
            // so it gets this dialog besides its own toast, as on the news screen.
            showMessage(it)
        }
    }

    private fun trailersOrderHeaderClick() {
        createListOrderBottomSheetDialog(viewModel.currentTrailersOrder) { dataOrder -> getOrderedTrailers(dataOrder) }.show()
    }

    private fun episodesOrderHeaderClick() {
        createListOrderBottomSheetDialog(viewModel.currentEpisodesOrder) { dataOrder -> getOrderedEpisodes(dataOrder) }.show()
    }

    /**
     * The observed value is cached in the view model, so a recreated view gets the last result
     * immediately and rebuilds from it without a network call.
     */
    private fun observeContentDetailData() {
        viewModel.contentDetailData.observe(viewLifecycleOwner) { contentDetailData ->
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                View.GONE

            // An id from the navigation arguments is kept. Only a missing one is taken from the
            // server, and that is when the follow state is looked up.
            if (content.id == null) {
                content.id = contentDetailData.contentInfo?.id
                content.id?.let {
                    content.isFollowed = viewModel.isContentFollowed(it)
                }
            }

            // Overwritten with the server path; a detail without its info keeps the path it was
            // asked with, which the paging and ordering calls below force-unwrap.
            content.path = contentDetailData.contentInfo?.path ?: content.path

            // These fields are kept for navigateVideo and watchLastEpisode.
            episodes = contentDetailData.episodes
            trailers = contentDetailData.trailers
            specialClips = contentDetailData.specialClips

            setupSeriesDetailView(contentDetailData)
        }
    }

    /**
     * Follows or unfollows optimistically. A user who is not logged in is sent to the login
     * screen, and both buttons stay untouched. Otherwise both buttons show the new state and stay
     * disabled until the result arrives, so repeated taps cannot start overlapping requests. A
     * failure puts both buttons back to their old state.
     */
    private fun followContent(toFollow: Boolean) {
        if (viewModel.getLoggedInUser() == null) {
            navigateLogin()
            return
        }

        requireView().findViewById<ImageView>(R.id.imgBtnToolbarFollow).isEnabled = false
        requireView().findViewById<ImageView>(R.id.imgBtnToolbarFollow).isActivated = toFollow
        requireView().findViewById<ImageView>(R.id.imgBtnFollow).isEnabled = false
        requireView().findViewById<ImageView>(R.id.imgBtnFollow).isActivated = toFollow

        // content.id may be null here only if the buttons were enabled anyway, since
        // setupAppBarViews disables them when the id is missing.
        viewModel.followContent(content.id, toFollow)?.observe(viewLifecycleOwner) { isSuccessful ->
            if (!isSuccessful) {
                requireView().findViewById<ImageView>(R.id.imgBtnFollow).isActivated = !toFollow
                requireView().findViewById<ImageView>(R.id.imgBtnToolbarFollow).isActivated = !toFollow
                requireContext().showToast(R.string.unexpected_error_msg)
            } else {
                // Kept on the content, which setupAppBarViews reads on every rebuild.
                content.isFollowed = toFollow
            }
            requireView().findViewById<ImageView>(R.id.imgBtnFollow).isEnabled = true
            requireView().findViewById<ImageView>(R.id.imgBtnToolbarFollow).isEnabled = true
        }
    }

    /**
     * The adapter calls this through onNeedMoreEpisodes. The request uses the view model's current
     * episode order, and each non-empty page is handed back through newVideosCallback for the
     * adapter to append.
     */
    private fun getMoreEpisodes(newVideosCallback: (newVideos: List<Video>) -> Unit) {
        // The first null or empty page stops paging for this list until a new order starts it
        // again from its first page.
        if (canMoreEpisodesBeLoaded) {
            viewModel.getEpisodes(content.title, content.path!!, viewModel.currentEpisodesOrder).observe(
                viewLifecycleOwner
            ) { list ->
                if (list.isNullOrEmpty()) {
                    canMoreEpisodesBeLoaded = false
                    return@observe
                }
                newVideosCallback(list)
            }
        }
    }

    /**
     * Follows the same paging rule as getMoreEpisodes, using the trailer flag and order.
     */
    private fun getMoreTrailers(newVideosCallback: (newVideos: List<Video>) -> Unit) {
        if (canMoreTrailersBeLoaded) {
            viewModel.getTrailers(content.title, content.path!!, viewModel.currentTrailersOrder).observe(
                viewLifecycleOwner
            ) { list ->
                if (list.isNullOrEmpty()) {
                    canMoreTrailersBeLoaded = false
                    return@observe
                }
                newVideosCallback(list)
            }
        }
    }

    /**
     * Follows the same paging rule as getMoreEpisodes, using the special-clip flag and order.
     */
    private fun getMoreSpecialClips(newVideosCallback: (newVideos: List<Video>) -> Unit) {
        if (canMoreSpecialClipsBeLoaded) {
            viewModel.getSpecialClips(content.title, content.path!!, viewModel.currentSpecialClipsOrder).observe(
                viewLifecycleOwner
            ) { list ->
                if (list.isNullOrEmpty()) {
                    canMoreSpecialClipsBeLoaded = false
                    return@observe
                }
                newVideosCallback(list)
            }
        }
    }

    /**
     * The flag is reset before the request, so paging can continue in the new order. The result
     * replaces the episodes inside the view model's cached detail data, so later rebuilds,
     * including the one in onResume, keep the new order. The detail value is force-unwrapped; this
     * method is reached only through adapter callbacks, and that adapter exists only once the
     * detail data has loaded.
     */
    private fun getOrderedEpisodes(order: DataOrder) {
        canMoreEpisodesBeLoaded = true
        viewModel.getEpisodes(content.title, content.path!!, order).observe(viewLifecycleOwner) { episodes ->
            hideProgressDialog()
            val contentDetailData = viewModel.contentDetailData.value!!
            contentDetailData.episodes = episodes
            setupSeriesDetailView(contentDetailData)
            // The new adapter starts on its first page, so the episodes tab is selected again
            // after the rebuild.
            selectEpisodesTab()
        }
    }

    /**
     * Works like getOrderedEpisodes, writing into the trailers list and returning to the trailers
     * tab.
     */
    private fun getOrderedTrailers(order: DataOrder) {
        canMoreTrailersBeLoaded = true
        viewModel.getTrailers(content.title, content.path!!, order).observe(viewLifecycleOwner) { trailers ->
            hideProgressDialog()
            val contentDetailData = viewModel.contentDetailData.value!!
            contentDetailData.trailers = trailers
            setupSeriesDetailView(contentDetailData)
            selectTrailersTab()
        }
    }

    /**
     * Works like getOrderedEpisodes, writing into the special clips list and returning to the
     * special clips tab.
     */
    private fun getOrderedSpecialClips(order: DataOrder) {
        canMoreSpecialClipsBeLoaded = true
        viewModel.getSpecialClips(content.title, content.path!!, order).observe(viewLifecycleOwner) { specialClips ->
            hideProgressDialog()
            val contentDetailData = viewModel.contentDetailData.value!!
            contentDetailData.specialClips = specialClips
            setupSeriesDetailView(contentDetailData)
            selectSpecialClipsTab()
        }
    }

    /**
     * A new sheet is built on every header tap, and the caller shows it. The when that preselects
     * a button has no else branch, so adding a DataOrder value stops this from compiling until the
     * value is mapped to a radio button.
     */
    private fun createListOrderBottomSheetDialog(currentOrder: DataOrder, onOrderSelected: (dataOrder: DataOrder) -> Unit): BottomSheetDialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        bottomSheetDialog.setContentView(R.layout.bottomsheet_contentdetail_order)
        // Clears the window background.
        bottomSheetDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // The current order is checked before the listener is attached, so this preselection does
        // not trigger a reload.
        bottomSheetDialog.findViewById<RadioGroup>(R.id.radioGroupOrderOptions)!!.check(
            when (currentOrder) {
                DataOrder.START_DATE_DESC -> R.id.rbOrderStartDateDesc
                DataOrder.START_DATE_ASC -> R.id.rbOrderStartDateAsc
                DataOrder.VIEW_COUNT_DESC -> R.id.rbOrderViewCountDesc
            }
        )
        // Any checked change dismisses the sheet, including an id that matches none of the three
        // options.
        bottomSheetDialog.findViewById<RadioGroup>(R.id.radioGroupOrderOptions)!!.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbOrderStartDateAsc -> onOrderSelected(DataOrder.START_DATE_ASC)
                R.id.rbOrderStartDateDesc -> onOrderSelected(DataOrder.START_DATE_DESC)
                R.id.rbOrderViewCountDesc -> onOrderSelected(DataOrder.VIEW_COUNT_DESC)
            }
            bottomSheetDialog.dismiss()
        }
        return bottomSheetDialog
    }

    private fun navigateActor(actor: Actor) {
        findNavController().navigate(ContentDetailFragmentDirections.toActorFragment(actor))
    }

    private fun navigateContentInfo(contentInfo: ContentInfo) {
        findNavController().navigate(ContentDetailFragmentDirections.toContentInfoFragment(contentInfo))
    }

    private fun navigateNews(news: News) {
        // The current content goes along with the news item; the two remaining arguments are
        // passed as null.
        findNavController().navigate(ContentDetailFragmentDirections.toNewsFragment(news, content, null, null))
    }

    private fun navigateVideo(video: Video) {
        // All three cached lists are passed so the video screen has the surrounding videos. Any
        // list that has not loaded is passed as null.
        findNavController().navigate(ContentDetailFragmentDirections.toVideoFragment(content, video, episodes?.toTypedArray(), specialClips?.toTypedArray(), trailers?.toTypedArray()))
    }

    private fun navigatePhotoGallery(photoGallery: PhotoGallery) {
        findNavController().navigate(ContentDetailFragmentDirections.toPhotoGalleryFragment(photoGallery, null))
    }

    private fun navigateToApplicationForm(applicationForm: ApplicationForm) {
        // Opens the form's URL through openUrl instead of navigating within this screen.
        openUrl(requireContext(), applicationForm.url)
    }

    private fun navigateLogin() {
        findNavController().navigate(R.id.loginFragment)
    }

    override fun onResume() {
        super.onResume()

        // Rebuilds from cached data, including any reordered lists, on the page that was shown.
        viewModel.contentDetailData.value?.let {
            // Read before the rebuild, because the new adapter would otherwise reset the pager to
            // its first page.
            val currentItem = requireView().findViewById<ViewPager>(R.id.vpMain).currentItem
            setupSeriesDetailView(it)
            requireView().findViewById<ViewPager>(R.id.vpMain).currentItem = currentItem
        }
    }

    override fun onDestroyView() {
        // This removes every tab listener, including the logging one from setListeners; both are
        // added again on the next onViewCreated.
        requireView().findViewById<TabLayout>(R.id.tabLytMain).clearOnTabSelectedListeners()
        super.onDestroyView()
    }
}
