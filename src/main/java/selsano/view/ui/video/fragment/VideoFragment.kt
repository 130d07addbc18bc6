/*
 * Plays one video, blocks it by region, and lists related videos and content below the player.
 * Navigation arguments fill the fragment's state in onCreate, and onViewCreated sizes the layout,
 * fills the text views and watches the geo-blocking status, which decides whether a
 * VideoPlayerManager is created at all. When the related lists are missing or the title is empty,
 * a video detail request runs and its result rewrites currentVideo and the lists, then rebuilds
 * the bottom list. Callbacks from the bottom list and the player lead back into changeVideo,
 * followContent and onVideoBookmarked, which share currentVideo, nextVideo and videoPlayerManager.
 */
package selsano.view.ui.video.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.useinsider.insider.Insider

import java.text.NumberFormat
import java.util.Locale

import jp.wasabeef.glide.transformations.BlurTransformation

import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.video.NextVideosData
import selsano.view.data.model.internal.video.VideoDetail
import selsano.view.data.model.internal.video.VideoType
import selsano.view.data.model.request.user.VideoLoggerUser
import selsano.view.data.remote.Def
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.util.AdUtils
import selsano.view.util.ExoPlayerUtil
import selsano.view.util.showToast
import selsano.view.util.extension.fromHtmlCompat
import selsano.view.util.helper.GlideApp
import selsano.view.util.helper.shareUrl
import selsano.view.util.manager.VideoPlayerManager

class VideoFragment : BaseFragment() {

    /**
     * Scoped to this fragment; it answers saved and followed lookups, runs the detail,
     * geo-blocking, save and follow requests, and records the exit log.
     */
    private val viewModel: VideoViewModel by viewModels()

    /**
     * Set in onCreate from the arguments, replaced by changeVideo, and its fields are overwritten
     * in place by the video detail observer.
     */
    private lateinit var currentVideo: Video
    /**
     * Passed only when the player is first created, so later calls to changeVideo do not reuse it.
     */
    private var currentPosition: Int? = null
    private var content: Content? = null
    /**
     * A null list counts as absent and an empty list as present, because isBottomSectionEmpty
     * checks only for null.
     */
    private var episodes: List<Video>? = null
    private var trailers: List<Video>? = null
    private var specialClips: List<Video>? = null
    /**
     * Created only by startVideoPlayer, so onPause and changeVideo check isInitialized before they
     * touch it.
     */
    lateinit var videoPlayerManager: VideoPlayerManager
    /**
     * Recomputed on every build of the bottom list and read by onVideoFinished.
     */
    private var nextVideo: Video? = null
    /**
     * Used only to choose between the series and programme ad sets for the bottom list.
     */
    private var isSeries = false
    private val partNumber = 1           //  It is always 1.
    /**
     * Read once while the view is created and passed to startVideoPlayer; changeVideo works out
     * its own local value for each new video.
     */
    internal var isVideoBookmarked: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The array arguments are copied into lists here, before any view exists, so every method
        // called from onViewCreated can read them.
        val args = VideoFragmentArgs.fromBundle(requireArguments())
        currentVideo = args.video
        content = args.content
        episodes = args.episodes?.toList()
        trailers = args.trailers?.toList()
        specialClips = args.specialClips?.toList()
        currentPosition = args.duration
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideBottomNav()
        // The followed flag is filled before the bottom list is built, so the content card starts
        // with the stored state.
        content?.id?.let { content?.isFollowed = viewModel.isContentFollowed(it) }
        content?.path?.let { path ->
            isSeries = path.contains("dizi")
        }
        // The player container and the geo-blocking panel get the same height, so swapping their
        // visibility does not move the views below. The cast needs a LinearLayout parent, and the
        // params are assigned back so the new height is applied.
        val playerParams = requireView().findViewById<FrameLayout>(R.id.frmLytPlayerViewContainer)
            .layoutParams as LinearLayout.LayoutParams
        playerParams.height = ExoPlayerUtil.getStandardVideoPlayerHeight(requireContext())
        requireView().findViewById<FrameLayout>(R.id.frmLytPlayerViewContainer).layoutParams =
            playerParams

        val geoBlockingParams = requireView().findViewById<ConstraintLayout>(R.id.consLytGeoBlocking)
            .layoutParams as LinearLayout.LayoutParams
        geoBlockingParams.height = ExoPlayerUtil.getStandardVideoPlayerHeight(requireContext())
        requireView().findViewById<ConstraintLayout>(R.id.consLytGeoBlocking).layoutParams = geoBlockingParams

        // The geo-blocking observer later hides this progress indicator.
        showProgress()
        setViews()
        setListeners()
        // observeGeoBlocking posts its registration to the main looper, so the assignment on the
        // next line runs before any result can reach startVideoPlayer and read isVideoBookmarked.
        currentVideo.id?.let { observeGeoBlocking(it) }
        isVideoBookmarked = currentVideo.id?.let { viewModel.isVideoSaved(it) } ?: false
        observeContentDetailData()
        observeError()
        // Details are fetched when no related lists were passed but the container URL and path are
        // known, or when the title is empty. The request dereferences currentVideo.url, so that
        // field must be non-null in this case.
        if ((isBottomSectionEmpty() && currentVideo.containerUrl != null && currentVideo.containerPath != null) || currentVideo.title.isEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                View.VISIBLE
            viewModel.getVideoDetail(
                currentVideo.url!!,
                currentVideo.containerUrl,
                currentVideo.containerPath
            )
        }
        // Tags an analytics event with the content id, title, video type label and first image.
        // When the content has no images the image parameter is an empty string.
        Insider.Instance.tagEvent("product_detail_page_view")
            .addParameterWithString("product_id", content?.id)
            .addParameterWithString("product_name", content?.title)
            .addParameterWithString(
                "product_type",
                currentVideo.videoType.getLabel(requireContext())
            )
            .addParameterWithString("image_url", content?.images?.getOrNull(0) ?: "").build()

    }

    override fun onPause() {
        super.onPause()
        // The position is converted to whole seconds by integer division, so 1500 ms logs 1 and
        // 999 ms logs nothing.
        if (::videoPlayerManager.isInitialized && videoPlayerManager.player.currentPosition.toInt() / 1000 > 0)
            viewModel.exitVideoLoggerData(
                VideoLoggerUser(
                    viewModel.getLoggedInUser()?.email,
                    currentVideo.id,
                    partNumber,
                    videoPlayerManager.player.currentPosition.toInt() / 1000
                )
            )

    }

    private fun setViews() {
        setVideoViews()
        setupBottomSection()

    }

    private fun setListeners() {

        // The chevron's activated state serves as the expanded flag, so one click listener both
        // opens and closes the text.
        requireView().findViewById<LinearLayout>(R.id.lnrLytTitle).setOnClickListener {
            if (requireView().findViewById<ImageView>(R.id.imgVideoTitleChevron).isActivated)
                collapseVideoText()
            else
                expandVideoText()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivBackBtn)
            .setOnClickListener {
                requireActivity().onBackPressed()
            }
        // The shared link is built from the video's path through Def.getSharableUrl, the same link
        // the player receives.
        requireView().findViewById<AppCompatImageView>(R.id.ivShare).setOnClickListener {
            shareUrl(
                requireContext(),
                Def.getSharableUrl(currentVideo.url),
                currentVideo.title
            )
        }


    }

    /**
     * Called when the geo-blocking status reports that the video is not blocked; each call
     * replaces videoPlayerManager with a new instance.
     */
    internal fun startVideoPlayer(isVideoBookmarked: Boolean) {
        // currentPosition comes from the duration argument, so playback resumes from that position.
        videoPlayerManager = VideoPlayerManager(
            this,
            requireView().findViewById(R.id.frmLytPlayerViewContainer),
            currentVideo.videoUrl,
            currentVideo.title,
            Def.getSharableUrl(currentVideo.url),
            currentVideo.id,
            currentPosition = currentPosition,
            content = content,
            currentVideo = currentVideo.url
        )
        // The player starts before the bookmark state and the callbacks are applied, so the
        // callbacks fire only on a manager that already exists.
        videoPlayerManager.start()
        videoPlayerManager.bookmarkVideo(isVideoBookmarked)
        videoPlayerManager.setVideoFinishedCallback(::onVideoFinished)
        videoPlayerManager.setVideoBookmarkCallback(::onVideoBookmarked)
    }


    private fun setVideoViews() {
        requireView().findViewById<TextView>(R.id.tvVideoTitle).text = currentVideo.title
        // The HTML text is converted to styled text, and the scrolling movement method lets a long
        // description scroll inside its own view.
        requireView().findViewById<TextView>(R.id.tvVideoText).text =
            currentVideo.text.fromHtmlCompat()
        requireView().findViewById<TextView>(R.id.tvVideoText).movementMethod = ScrollingMovementMethod()
        // When viewCount is null the view keeps its previous text. Grouping follows the device
        // locale, so 1234567 shows as "1,234,567" in an English US locale.
        currentVideo.viewCount?.let {
            requireView().findViewById<TextView>(R.id.tvVideoViewCount).text =
                NumberFormat.getNumberInstance(Locale.getDefault()).format(it)
        }

    }

    /**
     * Builds a new adapter on every call rather than updating items, and returns early only when
     * all three lists are null.
     */
    private fun setupBottomSection() {

        if (isBottomSectionEmpty())
            return
        val ads =
            if (isSeries) AdUtils.getSeriesScreenAds() else AdUtils.getProgrammesScreenAds()
        val videoItems = createBottomSectionRvItemList()
        requireView().findViewById<RecyclerView>(R.id.rvBottomSection).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvBottomSection).adapter =
            GenericRvAdapter(
                itemList = videoItems,
                detailScreenAds = ads,
                contentClickCallback = ::navigateContentDetail,
                contentFollowClickCallback = ::followContent,
                videoClickCallback = ::changeVideo
            )
    }

    /**
     * True only when episodes, trailers and special clips are all null, as when the arguments
     * supplied none.
     */
    private fun isBottomSectionEmpty() = episodes == null && trailers == null && specialClips == null


    private fun expandVideoText() {
        requireView().findViewById<ImageView>(R.id.imgVideoTitleChevron).isActivated = true
        requireView().findViewById<TextView>(R.id.tvVideoViewCount).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvVideoText).visibility = View.VISIBLE
    }

    private fun collapseVideoText() {
        requireView().findViewById<ImageView>(R.id.imgVideoTitleChevron).isActivated = false
        requireView().findViewById<TextView>(R.id.tvVideoViewCount).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvVideoText).visibility = View.GONE
    }

    /**
     * Returns without effect while the player has not been created, for example when the video is
     * geo-blocked. The saved state is looked up again for the new video, the description is
     * collapsed, and the bottom list is rebuilt so that nextVideo follows the new video.
     */
    private fun changeVideo(video: Video) {
        if (!::videoPlayerManager.isInitialized)
            return
        currentVideo = video
        val isVideoBookmarked = currentVideo.id?.let { viewModel.isVideoSaved(it) } ?: false
        videoPlayerManager.changeVideo(
            video.videoUrl,
            video.title,
            Def.getSharableUrl(video.url),
            video.id,
            isVideoBookmarked,
            video.url
        )
        setVideoViews()
        if (requireView().findViewById<ImageView>(R.id.imgVideoTitleChevron).isActivated)
            collapseVideoText()
        setupBottomSection()

    }

    private fun onVideoFinished() {
        // nextVideo is null when the current type has no list, so nothing is offered after
        // playback. The switch goes through changeVideo, so this screen follows the new video.
        if (nextVideo != null)
            // showNextVideoLayout receives changeVideo as its selection callback.
            videoPlayerManager.showNextVideoLayout(nextVideo!!, ::changeVideo)
    }

    private fun createBottomSectionRvItemList(): List<GenericRvModel<*>> {
        val rvItems = mutableListOf<GenericRvModel<*>>()
        // Picks the list that matches the playing video's type, so a trailer's next video comes
        // from trailers.
        val sameTypeVideos = when (currentVideo.videoType) {
            VideoType.Episode -> episodes
            VideoType.Trailer -> trailers
            VideoType.SpecialClip -> specialClips
        }
        // Cleared first, so nextVideo stays null when the matching list is null.
        nextVideo = null
        sameTypeVideos?.apply {
            // Matches on videoUrl. When there is no match the index is -1, which differs from
            // lastIndex for a non-empty list, so the next index becomes 0 and the first video is
            // offered. For an empty list both values are -1, so the index is 0 and getOrNull
            // yields null, but the next-videos row is still added.
            val currentVideoIndex = indexOfFirst { it.videoUrl == currentVideo.videoUrl }
            // After the last video, the first one comes next
            val nextVideoIndex =
                if (currentVideoIndex != this.lastIndex) currentVideoIndex + 1 else 0
            val nextVideoData = NextVideosData(this, nextVideoIndex)
            nextVideo = getOrNull(nextVideoIndex)
            rvItems.add(GenericRvModel(GenericRvModel.ITEM_TYPE_NEXT_VIDEOS_RV, nextVideoData))
        }

        // The rows are ordered as next videos, masthead ad, content card, trailers, special clips,
        // footer ad, then episodes. Each video section needs a non-empty list.
        rvItems.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_MASTHEAD, null))
        content?.let { rvItems.add(GenericRvModel(GenericRvModel.ITEM_TYPE_VERTICAL_CONTENT, it)) }
        trailers?.let {
            if (it.isNotEmpty()) {
                val title = getString(R.string.contentdetail_sectiontitle_trailers)
                rvItems.add(GenericRvModel(GenericRvModel.ITEM_TYPE_SECTION_HEADER, title))
                rvItems.add(GenericRvModel(GenericRvModel.ITEM_TYPE_VIDEOS_RV, it))
            }
        }
        specialClips?.let {
            if (it.isNotEmpty()) {
                val title = getString(R.string.contentdetail_sectiontitle_specialclips)
                rvItems.add(GenericRvModel(GenericRvModel.ITEM_TYPE_SECTION_HEADER, title))
                rvItems.add(GenericRvModel(GenericRvModel.ITEM_TYPE_VIDEOS_RV, it))
            }
        }
        rvItems.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_DETAIL_FOOTER, null))
        episodes?.let {
            if (it.isNotEmpty()) {
                val title = getString(R.string.contentdetail_sectiontitle_episodes)
                rvItems.add(GenericRvModel(GenericRvModel.ITEM_TYPE_SECTION_HEADER, title))
                rvItems.add(GenericRvModel(GenericRvModel.ITEM_TYPE_VIDEOS_RV, it))
            }
        }
        return rvItems
    }

    /**
     * Opens login when no user is signed in. On a successful save the player shows the requested
     * state; on failure it shows the opposite state and a toast appears. A null email is sent as
     * an empty string.
     */
    private fun onVideoBookmarked(toBookmark: Boolean) {
        val loggedInUser = viewModel.getLoggedInUser()
        if (loggedInUser == null) {
            navigateLogin()
            return
        }
        viewModel.saveVideo(
            loggedInUser.email ?: "",
            currentVideo,
            toBookmark
        ).observe(viewLifecycleOwner, Observer<Boolean> {
            if (it)
                videoPlayerManager.bookmarkVideo(toBookmark)
            else {
                videoPlayerManager.bookmarkVideo(!toBookmark)
                requireContext().showToast(R.string.unexpected_error_msg)
            }
        })
    }

    private fun followContent(content: Content) {
        val loggedInUser = viewModel.getLoggedInUser()
        if (loggedInUser == null) {
            navigateLogin(); return
        }
        // A null flag counts as not followed, so following a content whose flag is null sets the
        // new state to true.
        val newState = content.isFollowed != true
        viewModel.followContent(loggedInUser.email ?: "", content).observe(
            viewLifecycleOwner,
            Observer<Boolean> {
                // On success the flag is only changed in place. On failure it is set back to the
                // earlier value, and the bottom list is rebuilt so the card shows that value.
                if (it) content.isFollowed = newState
                else {
                    content.isFollowed = !newState
                    setupBottomSection()
                    requireContext().showToast(R.string.unexpected_error_msg)
                }
            })
    }

    private fun observeContentDetailData() {
        // Every emission hides the progress bar and overwrites the title, path, text, view count
        // and saved state of the current video, turning a null title or URL into an empty string.
        // The new content and lists replace the old ones, and rebuilding the bottom section
        // recomputes nextVideo.
        viewModel.videoDetail.observe(viewLifecycleOwner, Observer<VideoDetail> {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            currentVideo.title = it.videoTitle ?: ""
            currentVideo.url = it.videoUrl ?: ""
            currentVideo.text = it.videoText
            currentVideo.viewCount = it.videoViewCount
            currentVideo.isSaved = it.videoId?.let { viewModel.isVideoSaved(it) }
            setVideoViews()
            content = it.containerContent
            episodes = it.episodes
            trailers = it.trailers
            specialClips = it.specialClips
            setupBottomSection()
        })
    }

    private fun observeError() {
        // The registration is posted to the main looper. The error observer only hides the
        // progress bar, and the message itself is not shown.
        Handler(Looper.getMainLooper()).post {
            viewModel.errorMessage.observe(viewLifecycleOwner, Observer<String?> {
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

            })
        }


    }

    private fun navigateContentDetail(content: Content) {
        // Navigates through the generated direction and passes the tapped content.
        findNavController().navigate(
            VideoFragmentDirections.toContentDetailFragment(
                content
            )
        )
    }

    private fun navigateLogin() {
        findNavController().navigate(R.id.loginFragment)
    }

    /**
     * A true status hides the player, shows the blocking panel and loads its blurred background. A
     * false status shows the player container and starts playback. Both branches hide the progress
     * indicator started in onViewCreated.
     */
    private fun observeGeoBlocking(id: String) {
        Handler(Looper.getMainLooper()).post {
            viewModel.getGeoBlockingStatus(id).observe(viewLifecycleOwner, Observer {
                hideProgress()
                if (it) {
                    requireView().findViewById<FrameLayout>(R.id.frmLytPlayerViewContainer).visibility =
                        View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.consLytGeoBlocking).visibility =
                        View.VISIBLE
                    updateBackground()

                } else {

                    requireView().findViewById<FrameLayout>(R.id.frmLytPlayerViewContainer).visibility =
                        View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.consLytGeoBlocking).visibility =
                        View.GONE
                    startVideoPlayer(isVideoBookmarked)

                }
            })
        }
    }

    /**
     * Loads the current video's first image, or null when it has none, into the blocking panel
     * with a blur radius of 30 and a sampling factor of 6.
     */
    internal fun updateBackground() {
        GlideApp.with(this@VideoFragment).load(currentVideo.images.getOrNull(0))
            .transform(BlurTransformation(30, 6))
            .into(requireView().findViewById(R.id.ivGeoBlockingBg))
    }


}
