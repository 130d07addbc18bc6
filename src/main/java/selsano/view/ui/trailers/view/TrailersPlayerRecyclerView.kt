/*
 * Turns a vertical RecyclerView of trailers into an autoplay feed, moving one shared ExoPlayer and
 * PlayerView into whichever item shows the most video surface. The first layout and each
 * scroll-idle event call playVideo, which picks a position with getPlayPosition, binds that item's
 * views, builds a fresh ads loader and media source, and starts playback. The player view is
 * inserted into the item only when the player reports ready, so the thumbnail covers buffering. A
 * countdown timer logs quartile progress while content (not ads) plays, and the end of a trailer
 * scrolls to the next one. Fullscreen moves the same view into a reused dialog, and the host
 * fragment's lifecycle pauses and finally releases the player, ads loader and media session.
 */
package selsano.view.ui.trailers.view

import android.animation.LayoutTransition
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.support.v4.media.session.MediaSessionCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.takusemba.multisnaprecyclerview.MultiSnapHelper
import com.takusemba.multisnaprecyclerview.OnSnapListener
import com.takusemba.multisnaprecyclerview.SnapGravity
import com.useinsider.insider.Insider
import selsano.view.R
import selsano.view.data.model.internal.home.TrailerItem
import selsano.view.data.remote.Def
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.trailers.viewholder.TrailerPlayerViewHolder
import selsano.view.util.ExoPlayerUtil
import selsano.view.util.extension.getCompatColor
import selsano.view.util.manager.GtmManager

class TrailersPlayerRecyclerView : RecyclerView {
    /**
     * Counts down the rest of the current trailer to fire quartile logs; it is cancelled whenever
     * playback stops or an ad starts, and replaced each time content playback begins.
     */
    private var timer: CountDownTimer? = null
    private var fragment: BaseFragment? = null
    private lateinit var multiSnapHelper: MultiSnapHelper
    /**
     * Indexes match adapter positions, so playPosition indexes straight into this list;
     * getPlayPosition dereferences it, so it must be set before the first layout plays.
     */
    private var trailersList: List<TrailerItem>? = null
    private lateinit var player: SimpleExoPlayer
    private lateinit var mediaSession: MediaSessionCompat

    /**
     * Filled from the display in init: the screen width is used as an item's video surface height,
     * and the screen height as the bottom bound when measuring how much of an item is visible.
     */
    private var videoSurfaceDefaultHeight = 0
    private var screenDefaultHeight = 0

    /**
     * Views of the item that hosts, or is about to host, the player; getItemViews rebinds them on
     * each trailer switch.
     */
    private var itemView: View? = null
    private var itemImgVideoThumbnail: ImageView? = null
    private var itemProgressBar: ProgressBar? = null
    private var itemTvVideoTitle: TextView? = null
    private var itemLytPlayerContainer: FrameLayout? = null

    /**
     * True only while playerView sits in an item container; it lets STATE_READY attach the view
     * once per trailer and tells resetPlayerView there is something to undo.
     */
    private var isPlayerViewAdded: Boolean = false
    private lateinit var playerView: PlayerView
    private var isAdsPlaying: Boolean = false
    private var isVideoFullscreen: Boolean = false
    /**
     * Built on first use and reused for every fullscreen entry.
     */
    private val fullscreenVideoDialog: Dialog by lazy { createFullscreenVideoDialog() }
    /**
     * Adapter position of the trailer loaded in the player; -1 means none, so the next playVideo
     * call loads whatever is most visible, even the trailer that was played last.
     */
    private var playPosition: Int = -1

    /**
     * Last quartile label sent, so each of %25, %50 and %75 is logged once per bucket rather than
     * on every tick.
     */
    private var lastEventAction: String = ""

    internal lateinit var imaAdsLoader: ImaAdsLoader

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    /**
     * Also registers the lifecycle observer, so calling it twice adds a second observer.
     */
    fun setFragment(fragment: BaseFragment) {
        this.fragment = fragment
        observeFragmentLifecycle()
    }

    fun setVideoList(videoList: List<TrailerItem>) {
        this.trailersList = videoList
    }

    /**
     * Sets up the shared player and its view, then the listeners, then the first playback. The
     * order matters: setListeners registers on player and playerView, so both must exist first.
     */
    private fun init(context: Context) {

        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).also { windowManager ->
            windowManager.defaultDisplay.run {
                val point = Point()
                this.getSize(point)
                videoSurfaceDefaultHeight = point.x
                screenDefaultHeight = point.y
            }
        }



        playerView = PlayerView(context).apply {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            layoutTransition = LayoutTransition()
            background = ColorDrawable(context.getCompatColor(R.color.black))
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
            controllerShowTimeoutMs = context.resources
                .getInteger(R.integer.videoplayer_controller_show_timeout_ms)
            keepScreenOn = true

            // Back, share, bookmark and skip controls in the player layout are hidden in this
            // feed.
            findViewById<ImageButton>(R.id.imgBtnPlayerBack).visibility = View.GONE
            findViewById<ImageButton>(R.id.imgBtnPlayerShare).visibility = View.GONE
            findViewById<ImageButton>(R.id.imgBtnPlayerBookmark).visibility = View.GONE
            findViewById<LinearLayout>(R.id.skipLayout).visibility = View.GONE
        }

        playerView.apply {

            val trackSelector = DefaultTrackSelector(context)
            trackSelector.setParameters(
                trackSelector
                    .buildUponParameters().build()
            )
            // One player instance serves every trailer; playVideo only swaps its media source.
            this@TrailersPlayerRecyclerView.player = ExoPlayerUtil.createExoPlayer(context, trackSelector)
            useController = true
            player = this@TrailersPlayerRecyclerView.player
        }


        setMultiSnapHelper()
        setListeners()

        // Plays at once if already laid out; otherwise it waits for the first layout change, since
        // getPlayPosition needs laid-out children and visible positions.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            playVideo()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing itself keeps later layout passes from calling playVideo again;
                    // scroll idle takes over from here.
                    v.removeOnLayoutChangeListener(this)
                    playVideo()
                }
            })
        }
    }

    private fun setMultiSnapHelper() {
        // Snaps items to the start edge, so a settled scroll leaves one trailer aligned at the
        // top.
        multiSnapHelper = MultiSnapHelper(SnapGravity.START, 1, 100f)
        multiSnapHelper.attachToRecyclerView(this)
    }

    private fun setListeners() {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // playVideo acts only when the most visible position has changed, and
                        // only then does the playing item get its thumbnail back.
                        if (getPlayPosition() != playPosition) itemImgVideoThumbnail?.visibility = View.VISIBLE
                        playVideo()
                    }
                }
            }
        })

        addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                // Fires when the playing item scrolls out. resetPlayerView clears playPosition, so
                // scrolling back replays it. This is skipped in fullscreen, where the view lives
                // in the dialog and must not stop.
                if (itemView != null && itemView == view && !isVideoFullscreen) {
                    resetPlayerView()
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {}
        })

        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)

                // While an ad plays, a change in isPlaying neither starts nor cancels the content
                // timer.
                if (!isAdsPlaying) {
                    if (isPlaying) {
                        // The timer runs for the remaining content time; for example, duration
                        // 120000 ms at position 30000 ms gives a 90000 ms countdown ticking every
                        // second.
                        startTimer(player.duration - player.currentPosition)
                    } else {
                        timer?.cancel()
                    }
                }
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {
                    }
                    Player.STATE_BUFFERING -> {
                        itemProgressBar?.visibility = View.VISIBLE
                    }
                    Player.STATE_READY -> {
                        itemProgressBar?.visibility = View.GONE
                        // Attaching only on the first ready state per trailer keeps rebuffering
                        // from re-adding the view; the thumbnail stays up until this point.
                        if (!isPlayerViewAdded) {
                            addPlayerViewToCurrentItem()
                        }
                    }
                    Player.STATE_ENDED -> {
                        // Logged before the scroll, while playPosition still names the finished
                        // trailer.
                        logVms(trailersList?.getOrNull(playPosition), "%100")

                        itemProgressBar?.visibility = View.GONE
                        // The scroll that follows ends in SCROLL_STATE_IDLE, which starts the next
                        // trailer. Fullscreen is left first, so the view goes back to the list.
                        if (playPosition != trailersList?.lastIndex) {
                            if (isVideoFullscreen) dismissFullscreenVideoDialog()
                            smoothScrollToPosition(playPosition + 1)
                        }
                    }
                }
            }
        })

        // One button toggles both ways, and its activated state mirrors isVideoFullscreen.
        playerView.findViewById<ImageButton>(R.id.imgBtnPlayerFullscreen)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(view: View?) {
                    if (isVideoFullscreen) {
                        dismissFullscreenVideoDialog()
                    } else {
                        showFullscreenVideoDialog()
                    }
                }
            })
    }

    /**
     * The helper already exists by now because it is created during construction.
     */
    fun setOnSnapListener(onSnapListener: OnSnapListener) {
        multiSnapHelper.setListener(onSnapListener)
    }

    /**
     * Switches playback to the most visible item and does nothing when that is already the loaded
     * position or no position is found. The player view is hidden and pulled out of the old item
     * first, and stays out until STATE_READY adds it to the new one.
     */
    fun playVideo() {
        val position = getPlayPosition()

        if (position != null && position != playPosition) {
            playPosition = position

            playerView.visibility = View.INVISIBLE
            removePlayerView(playerView)

            // Converts the adapter position to a child index, since getChildAt counts only
            // laid-out children; for example, position 7 with first visible 5 gives child 2.
            val currentPosition =
                playPosition - (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            getItemViews(currentPosition)

            // Needs setFragment before the first layout, or this throws. A new ads loader is built
            // for every trailer switch, and the previous one is detached and released first.
            if (::imaAdsLoader.isInitialized) imaAdsLoader.apply { setPlayer(null); release() }
            // The new trailer logs its quartiles afresh.
            lastEventAction = ""
            // Ad events gate the quartile timer. A started ad sets isAdsPlaying and stops the
            // timer, and progress ticks keep it stopped. Completion or skip clears the flag, so
            // the next isPlaying change to true starts the timer again.
            imaAdsLoader = ImaAdsLoader.Builder(fragment!!.requireContext()).setAdEventListener { event ->
                if (event.type == AdEvent.AdEventType.STARTED) {
                    isAdsPlaying = true
                    timer?.cancel()
                } else if (event.type == AdEvent.AdEventType.COMPLETED || event.type == AdEvent.AdEventType.SKIPPED) {
                    isAdsPlaying = false
                } else if (event.type == AdEvent.AdEventType.AD_PROGRESS) {
                    timer?.cancel()
                }
            }.build()

            playerView.apply {
                player = this@TrailersPlayerRecyclerView.player
            }

            imaAdsLoader.apply {
                setPlayer(this@TrailersPlayerRecyclerView.player)
            }

            playerView.findViewById<TextView>(R.id.tvPlayerTitle).text =
                trailersList?.get(playPosition)?.title
            // The id goes through !!, so an item without an id throws here.
            val mediaSource = ExoPlayerUtil.createVideoMediaSource(
                context = context,
                videoUrl = trailersList?.get(playPosition)?.videoUrl,
                imaAdsLoader = imaAdsLoader,
                playerView = playerView,
                videoId = trailersList?.get(playPosition)?.id!!
            )

            player.setMediaSource(mediaSource)

            player.prepare()

            // A new media session titled after the trailer is made on each switch; the field keeps
            // the latest one, which onDestroy releases.
            mediaSession = ExoPlayerUtil.setMediaSessionToPlayer(
                player = player,
                context = context,
                mediaTitle = trailersList?.get(playPosition)?.title
            )

            // Playback starts by itself once prepared; onPause clears this flag.
            player.playWhenReady = true

            // Start, screen and tag events are sent once per switch, because this block runs only
            // on a position change.
            logVms(trailersList?.getOrNull(playPosition), "started")
            fragment!!.logScreen(trailersList?.get(playPosition)?.url)

            Insider.Instance.tagEvent("video_watched")
                .addParameterWithString("content_id", trailersList?.get(playPosition)?.url)
                .addParameterWithString("subject_name", trailersList?.get(playPosition)?.title)
                .build()
        }
    }

    /**
     * getOrNull turns unknown positions such as -1 or past the end into null, which is skipped
     * here. The share link is empty when the item has no video URL.
     */
    private fun logVms(trailerItem: TrailerItem?, eventAction: String) {
        if (trailerItem == null) return

        val embedUrl = "https://www.video-site.example/embed/${trailerItem.id}"
        val shareUrl =
            if (trailerItem.videoUrl != null) Def.getSharableUrl(trailerItem.videoUrl) else ""

        GtmManager.logVms(
            context,
            embedUrl,
            shareUrl,
            trailerItem.title,
            trailerItem.id,
            eventAction
        )
    }

    /**
     * Returns the adapter position to play, or null when the layout manager reports no visible
     * item. At the bottom of the list, where no downward scroll remains, the last item wins even
     * if it is only partly visible. Otherwise only the first visible item and the one after it
     * compete.
     */
    private fun getPlayPosition(): Int? {
        return if (!canScrollVertically(1)) {
            trailersList!!.size - 1
        } else {
            val firstVisiblePosition =
                (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            var lastVisiblePosition =
                (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

            // With three or more items in view, for example first 3 and last 6, only 3 and 4 are
            // compared.
            if ((lastVisiblePosition - firstVisiblePosition) > 1) {
                lastVisiblePosition = firstVisiblePosition + 1
            }

            if (firstVisiblePosition < 0 || lastVisiblePosition < 0) {
                null
            } else {
                if (firstVisiblePosition != lastVisiblePosition) {
                    val firstVisibleVideoSurfaceHeight =
                        getVisibleVideoSurfaceHeight(firstVisiblePosition)
                    val lastVisibleVideoSurfaceHeight =
                        getVisibleVideoSurfaceHeight(lastVisiblePosition)
                    // Ties go to the later item: if both show 500 px, lastVisiblePosition is
                    // picked.
                    if (firstVisibleVideoSurfaceHeight <= lastVisibleVideoSurfaceHeight) lastVisiblePosition else firstVisiblePosition
                } else {
                    firstVisiblePosition
                }
            }
        }
    }

    /**
     * Takes a child index, not an adapter position, and leaves the old references in place if no
     * child exists there. The outgoing item's progress bar is hidden and the incoming one shown,
     * so a spinner appears until STATE_READY hides it.
     */
    private fun getItemViews(position: Int) {
        getChildAt(position)?.run {
            itemView = this
            getChildViewHolder(this).let {
                val trailerPlayerViewHolder = it as TrailerPlayerViewHolder

                itemView = trailerPlayerViewHolder.itemView
                itemImgVideoThumbnail = trailerPlayerViewHolder.thumbnail
                itemProgressBar?.visibility = View.GONE
                itemProgressBar = trailerPlayerViewHolder.progressBar
                itemProgressBar?.visibility = View.VISIBLE

                itemTvVideoTitle = trailerPlayerViewHolder.trailerName
                itemLytPlayerContainer = trailerPlayerViewHolder.container
            }
        }
    }

    /**
     * Estimates the visible part of an item's video surface from its top edge in window
     * coordinates. A top above the window, e.g. -300 with a 1080 surface, leaves 780; a top inside
     * it, e.g. 1500 on a 2000 screen, leaves 500. A missing child counts as 0.
     */
    private fun getVisibleVideoSurfaceHeight(position: Int): Int {
        val childIndex = position - (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

        getChildAt(childIndex)?.run {
            val location = IntArray(2)
            getLocationInWindow(location)
            return if (location[1] < 0) {
                location[1] + videoSurfaceDefaultHeight
            } else {
                screenDefaultHeight - location[1]
            }
        }

        return 0
    }

    /**
     * Detaches the player view from whatever parent holds it. Clearing the flag lets STATE_READY
     * re-add it, and the hosting item loses its click listener.
     */
    private fun removePlayerView(videoView: PlayerView) {
        if (videoView.parent == null) return

        val parent = videoView.parent as ViewGroup
        val index = parent.indexOfChild(videoView)

        if (index >= 0) {
            parent.removeViewAt(index)
            isPlayerViewAdded = false
            itemView!!.setOnClickListener(null)
        }
    }

    /**
     * Runs from STATE_READY; removing the view first leaves it without a parent, because addView
     * throws for a view that already has one.
     */
    private fun addPlayerViewToCurrentItem() {
        removePlayerView(playerView)
        itemLytPlayerContainer?.addView(playerView)
        isPlayerViewAdded = true
        playerView.requestFocus()
        playerView.visibility = View.VISIBLE
        itemImgVideoThumbnail?.visibility = View.GONE
    }

    private fun resetPlayerView() {
        // Acts only if the view was placed in an item, so a detached item that never reached ready
        // leaves playPosition unchanged.
        if (isPlayerViewAdded) {
            removePlayerView(playerView)
            playPosition = -1

            playerView.visibility = View.INVISIBLE
            itemImgVideoThumbnail?.visibility = View.VISIBLE
        }
    }

    /* Creates the full screen video dialog */
    private fun createFullscreenVideoDialog(): Dialog {
        // Pressing back in fullscreen returns the view to the list and restores portrait before
        // the default handling runs.
        return object : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            override fun onBackPressed() {
                if (isVideoFullscreen) dismissFullscreenVideoDialog()
                super.onBackPressed()
            }
        }
    }

    private fun showFullscreenVideoDialog() {
        // Forces landscape and shows the title, which stays hidden in the list. The view must
        // leave the item container before addContentView, because a view can have only one parent.
        fragment?.requireActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        playerView.findViewById<TextView>(R.id.tvPlayerTitle).visibility = View.VISIBLE

        itemLytPlayerContainer?.removeView(playerView)

        fullscreenVideoDialog.addContentView(
            playerView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        fullscreenVideoDialog.show()

        isVideoFullscreen = true
        playerView.findViewById<ImageButton>(R.id.imgBtnPlayerFullscreen).isActivated = true
    }

    private fun dismissFullscreenVideoDialog() {
        // Removes the view from its current parent, whichever that is, then puts it back in the
        // current item's container.
        fragment?.requireActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        playerView.findViewById<TextView>(R.id.tvPlayerTitle).visibility = View.GONE

        (playerView.parent as? ViewGroup)?.removeView(playerView)
        itemLytPlayerContainer?.addView(playerView)
        fullscreenVideoDialog.dismiss()
        isVideoFullscreen = false
        playerView.findViewById<ImageButton>(R.id.imgBtnPlayerFullscreen).isActivated = false
    }

    /**
     * Registered only through setFragment; without it, lifecycle events never pause or release the
     * player.
     */
    private fun observeFragmentLifecycle() {
        fragment?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        onPause()
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        onDestroy()
                    }

                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Pauses without releasing, keeping the loaded trailer and its position.
     */
    private fun onPause() {
        player.playWhenReady = false
    }

    /**
     * Releases what the view created and drops the fragment reference. The initialization checks
     * cover the case where playVideo never ran.
     */
    private fun onDestroy() {
        player.release()

        if (::imaAdsLoader.isInitialized) {
            imaAdsLoader.apply {
                setPlayer(null)
                release()
            }
        }

        // No session exists if no video was ever played
        if (::mediaSession.isInitialized) {
            mediaSession.isActive = false
            mediaSession.release()
        }

        fragment = null
    }

    /**
     * Checks progress once a second against the live player position, not the timer's own count,
     * so seeks show up. For example, 45000 of 120000 ms gives 37, logged as %25. Values of 100
     * never log here, because STATE_ENDED sends %100.
     */
    private fun startTimer(time: Long) {
        timer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val currentPosition = player.currentPosition
                val duration = player.duration
                val progress = (currentPosition * 100 / duration).toInt()

                if (progress in 25..99) {
                    val eventAction =
                        if (progress in 25..49) "%25"
                        else if (progress in 50..74) "%50"
                        else if (progress in 75..99) "%75" else ""

                    if (eventAction != lastEventAction) {
                        logVms(trailersList?.getOrNull(playPosition), eventAction)
                        lastEventAction = eventAction
                    }
                }
            }

            override fun onFinish() {}
        }
        timer?.start()
    }
}
