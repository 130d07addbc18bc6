/*
 * Builds and runs an ExoPlayer with IMA ads inside a fragment, and handles its controls,
 * fullscreen, quality choice, resume point, next-video countdown and analytics. The PlayerView is
 * created and added to the container as soon as the manager is constructed. start() must be called
 * next: it creates the player, then wires listeners that need that player, then orientation and
 * lifecycle handling. changeVideo swaps the media and ads loader on the same player, while
 * reinitializePlayer replaces the player itself. Playback state such as isAdsPlaying, timer,
 * lastEventAction and lastPlayWhenReadyValue is shared between the player listener, the ad
 * listener and the watch-progress timer.
 */
package selsano.view.util.manager

import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.os.Handler
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.progressindicator.ProgressIndicator
import com.makeramen.roundedimageview.RoundedImageView
import com.useinsider.insider.Insider

import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.util.ExoPlayerUtil
import selsano.view.util.logError
import selsano.view.util.extension.getCompatColor
import selsano.view.util.helper.GlideApp
import selsano.view.util.helper.OrientationListener
import selsano.view.util.helper.shareUrl

/**
 * currentPosition is a resume point in seconds. currentVideo is the screen name passed to
 * logScreen. content drives the Insider tags in preparePlayer.
 */
class VideoPlayerManager(
    private val fragment: BaseFragment,
    private val lytPlayerViewContainer: ViewGroup,
    private var videoUrl: String?,
    private var videoTitle: String? = null,
    private var shareUrl: String? = null,
    private var videoId: String? = null,
    private var isLiveStream: Boolean = false,
    private var currentPosition: Int? = null,
    private var content: Content?,
    private var currentVideo: String?,
) {

    /**
     * Set by the ad listener; while true, onIsPlayingChanged neither starts nor cancels the
     * watch-progress timer.
     */
    private var isAdsPlaying = false
    private var isVideoFullscreen = false
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector
    lateinit var player: SimpleExoPlayer
    /**
     * Index into the quality dialog's items, used to preselect the current choice; 0 means no cap.
     */
    private var qualitySelection = 0
    /**
     * Last quartile label sent by the timer, so the same label is not logged twice in a row;
     * changeVideo clears it.
     */
    private var lastEventAction: String = ""
    /**
     * Only the most recently started CountDownTimer is held here; startTimer replaces the
     * reference on each call.
     */
    private var timer: CountDownTimer? = null
    private var videoFinishedCallback: (() -> Unit)? = null
    private var videoBookmarkCallback: ((bookmarked: Boolean) -> Unit)? = null
    /**
     * Ad events matter only for on-demand video. STARTED and AD_PROGRESS cancel the quartile timer
     * so ad time is not counted as watched content. COMPLETED or SKIPPED clear the flag, so the
     * next onIsPlayingChanged can restart the timer.
     */
    private var imaAdsLoader = ImaAdsLoader.Builder(fragment.requireContext())
        .setAdEventListener(
            AdEvent.AdEventListener {
                if (!isLiveStream) {
                    if (it.type == AdEvent.AdEventType.STARTED) {
                        isAdsPlaying = true
                        timer?.cancel()
                    } else if (it.type == AdEvent.AdEventType.COMPLETED || it.type == AdEvent.AdEventType.SKIPPED) {
                        isAdsPlaying = false
                    } else if (it.type == AdEvent.AdEventType.AD_PROGRESS) {
                        timer?.cancel()
                    }
                }
            }
        ).build()

    /**
     * Built on first use, and then reused for every fullscreen entry. Back first moves the player
     * view out of the dialog when fullscreen is on, then lets Dialog's default back handling run.
     */
    private val fullscreenVideoDialog: Dialog by lazy {
        object :
            Dialog(fragment.requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            override fun onBackPressed() {
                if (isVideoFullscreen) {
                    dismissFullscreenVideoDialog()
                }
                super.onBackPressed()
            }
        }
    }

    /**
     * Countdown length in ms before the next video starts; it is also the progress animation's
     * duration.
     */
    val nextVideoWaitingTime: Long by lazy {
        fragment.resources.getInteger(R.integer.videoplayer_nextvideo_waiting_time_ms).toLong()
    }

    /**
     * Holds the previous playWhenReady so onPlayerStateChanged can detect a live stream going from
     * paused to playing.
     */
    private var lastPlayWhenReadyValue: Boolean = true
    /**
     * One selector is kept for the manager's lifetime, so a quality cap chosen earlier carries
     * over to a player built by reinitializePlayer.
     */
    private var trackSelector = DefaultTrackSelector(fragment.requireContext())
    /**
     * Caps are in bits per second: HI is 2,097,152, MI is 1,048,576 and LO is 524,288.
     */
    val HI_BITRATE = 2 * 1024 * 1024
    val MI_BITRATE = 1024 * 1024
    val LO_BITRATE = 512 * 1024

    /**
     * Seek step in milliseconds (10 s) for the fastForward and rewind buttons.
     */
    private val skipIncrement = 10000
    /**
     * If the view cannot be built, playerView stays null. Every later view access is then skipped
     * through safe calls, and preparePlayer sets no media source.
     */
    private var playerView: PlayerView? = try { createPlayerView() } catch (e: Exception) {
        null
    }


    /**
     * The order matters: setListeners calls player.addListener, so initializePlayer must assign
     * the lateinit player first.
     */
    fun start() {
        if (!isLiveStream) {
            logVms("started")
        }
        initializePlayer()
        setListeners()
        listenOrientation()
        observeFragmentLifecycle()
    }


    /**
     * The view is added to lytPlayerViewContainer here, at construction time, before any player is
     * attached.
     */
    private fun createPlayerView(): PlayerView {
        return PlayerView(fragment.requireContext()).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ExoPlayerUtil.getStandardVideoPlayerHeight(context)
                )
            layoutTransition = LayoutTransition()
            background = ColorDrawable(fragment.requireContext().getCompatColor(R.color.black))
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
            controllerShowTimeoutMs =
                fragment.requireContext().resources.getInteger(R.integer.videoplayer_controller_show_timeout_ms)
            keepScreenOn = true
            findViewById<TextView>(R.id.tvPlayerTitle).text = videoTitle
            findViewById<LinearLayout>(R.id.llKeepWatchingDesign).background =
                AppCompatResources.getDrawable(context, R.drawable.bg_keep_watching)
            // A positive resume point shows the keep-watching panel and makes the play button
            // transparent; alpha 0 hides it but leaves it in the layout. A null currentPosition
            // throws on !!, and the catch falls back to the no-resume layout.
            try {
                if(currentPosition!! > 0){
                    findViewById<LinearLayout>(R.id.llKeepWatchingDesign).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.exo_play).alpha = 0F
                }
                else{
                    findViewById<LinearLayout>(R.id.llKeepWatchingDesign).visibility = View.GONE
                    findViewById<ImageButton>(R.id.exo_play).alpha = 1F
                }
            }
            catch (e:Exception){
                findViewById<LinearLayout>(R.id.llKeepWatchingDesign).visibility = View.GONE
                findViewById<ImageButton>(R.id.exo_play).alpha = 1F
            }
            // For live streams, the bookmark, position, progress bar, duration and skip controls
            // are hidden. The live label is re-anchored to the bottom-end corner of lytControlView
            // by clearing its top and start constraints and connecting bottom and end to the
            // parent.
            if (isLiveStream) {
                findViewById<ImageButton>(R.id.imgBtnPlayerBookmark).visibility = View.GONE
                findViewById<TextView>(R.id.tvLiveText).visibility = View.VISIBLE
                findViewById<TextView>(R.id.exo_position).visibility = View.INVISIBLE
                findViewById<DefaultTimeBar>(R.id.exo_progress).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.exo_duration).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.skipLayout).visibility= View.GONE

                val newLayout = ConstraintSet()
                newLayout.clone(findViewById<ConstraintLayout>(R.id.lytControlView))
                newLayout.clear(R.id.tvLiveText, ConstraintSet.TOP)
                newLayout.clear(R.id.tvLiveText, ConstraintSet.START)
                newLayout.connect(
                    R.id.tvLiveText,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                newLayout.connect(
                    R.id.tvLiveText,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END
                )
                newLayout.applyTo(findViewById<ConstraintLayout>(R.id.lytControlView))
            }
            lytPlayerViewContainer.addView(this)
        }
    }

    /**
     * buildUponParameters().build() reapplies the selector's current parameters, so any bitrate
     * cap already set is kept.
     */
    private fun initializePlayer() {
        val newTrackSelectionParameters = trackSelector.buildUponParameters().build()
        trackSelector.setParameters(newTrackSelectionParameters)
        player = ExoPlayerUtil.createExoPlayer(fragment.requireContext(), trackSelector).also {
            playerView?.player = it
        }
        // The media source and the media session are attached only after player is assigned, since
        // both read it.
        preparePlayer()
        setMediaSessionToPlayer()
        player.playWhenReady = true
        lastPlayWhenReadyValue = true
        // The resume point is converted from seconds to milliseconds, for example 90 becomes
        // 90000, and playback is held paused until a keep-watching button is pressed. A null
        // position throws inside the try, and playback starts from the beginning.
        try {
            if(currentPosition!! > 0) {
                playerView?.player?.seekTo((currentPosition!! * 1000).toLong())
                playerView?.player?.playWhenReady = false
            }
        }
        catch (e:Exception){}
    }

    /**
     * The media source is set and prepared only when a PlayerView exists. The current imaAdsLoader
     * is bound to the player while the source is built, which is how changeVideo's new loader is
     * attached.
     */
    private fun preparePlayer() {
        playerView?.let {
            player.setMediaSource(
                ExoPlayerUtil.createVideoMediaSource(
                    fragment.requireContext(),
                    videoUrl,
                    imaAdsLoader.apply { setPlayer(player) },
                    it,
                    videoId
                )
            )
            player.prepare()
        }

        // Live screens are logged under a prefixed path, and on-demand screens under currentVideo
        // as given.
        if (isLiveStream)
            fragment.logScreen("/canli-yayin${currentVideo}")
        else
            fragment.logScreen(currentVideo)

        // The video_watched event and last_watched_content are sent only when content is non-null.
        if (content != null){
        Insider.Instance.tagEvent("video_watched")
            .addParameterWithString("content_id", content?.url)
            .addParameterWithString("subject_name", videoTitle.toString())
            .build()
        Insider.Instance.currentUser
            .setCustomAttributeWithString("last_watched_content", content?.url);
    }
        // The category is the live value for streams. For on-demand video it is chosen from
        // whether content.path contains "dizi". When content is null, no category is set.
        if (isLiveStream)
            Insider.Instance.currentUser
                .setCustomAttributeWithString("last_watched_content_category", "canli-yayin")
        else
        {
            content?.let {
                if(it.path?.contains("dizi") == true)
                    Insider.Instance.currentUser
                        .setCustomAttributeWithString("last_watched_content_category", "dizi")
                else
                    Insider.Instance.currentUser
                        .setCustomAttributeWithString("last_watched_content_category", "program")
            }
        }
    }

    /**
     * A new session is created on every call, so reinitializePlayer releases the old one first.
     * The queue navigator reads videoTitle each time a description is requested, so a title set by
     * changeVideo is reported.
     */
    private fun setMediaSessionToPlayer() {
        mediaSession = MediaSessionCompat(fragment.requireContext(),"VideoPlayerMediaSessionTag")
        mediaSession.isActive = true
        mediaSessionConnector = MediaSessionConnector(mediaSession).apply {
            setQueueNavigator(object : TimelineQueueNavigator(mediaSession) {
                override fun getMediaDescription(
                    player: Player,
                    windowIndex: Int
                ): MediaDescriptionCompat {
                    return MediaDescriptionCompat.Builder()
                        .setDescription("")
                        .setTitle(videoTitle)
                        .build()
                }
            })
            setPlayer(player)
        }


    }

    private fun setListeners() {
        playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBack)?.setOnClickListener {
            fragment.requireActivity().onBackPressed()
        }

        // Flips the button's activated state and passes the new state to the bookmark callback.
        // bookmarkVideo sets the same state without invoking the callback.
        playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark)?.setOnClickListener {
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark)?.isActivated =
                !(playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark)?.isActivated
                    ?: false)
            videoBookmarkCallback?.invoke(it.isActivated)
        }

        // The share listener is set only if shareUrl is non-null here; a click sends the current
        // url, which changeVideo replaces.
        shareUrl?.let { url ->
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerShare)?.setOnClickListener {
                fragment.requireContext().shareUrl(shareUrl ?: url, videoTitle.toString())
            }
        }

        // One button toggles fullscreen; isVideoFullscreen decides which way.
        playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerFullscreen)?.setOnClickListener {
            if (isVideoFullscreen) {
                dismissFullscreenVideoDialog()

            } else {
                showFullscreenVideoDialog()
            }
        }

        playerView?.findViewById<ImageButton>(R.id.imgBtnChangeQuality)?.setOnClickListener {
            // The labels are shown as written; their positions map to the when cases below.
            val items = arrayOf("Otomatik", "360p", "480p", "720p")

            val alert = AlertDialog.Builder(playerView?.context)
            alert.setTitle("Kalite Seç")
            // The index follows the items array. 0 lifts the cap and turns off forcing the highest
            // bitrate. 1 to 3 cap video bitrate at LO, MI or HI and force the highest track under
            // that cap.
            alert.setSingleChoiceItems(items, qualitySelection) { dialog, which ->
                qualitySelection = which
                when (which) {
                    0 -> {
                        val newTrackSelectionParameters = trackSelector.buildUponParameters()
                            .setMaxVideoBitrate(Int.MAX_VALUE)
                            .setForceHighestSupportedBitrate(false).build()
                        trackSelector.setParameters(newTrackSelectionParameters)
                    }
                    1 -> {
                        val newTrackSelectionParameters = trackSelector.buildUponParameters()
                            .setMaxVideoBitrate(LO_BITRATE)
                            .setForceHighestSupportedBitrate(true)
                            .build()
                        trackSelector.setParameters(newTrackSelectionParameters)
                    }
                    2 -> {
                        val newTrackSelectionParameters = trackSelector.buildUponParameters()
                            .setMaxVideoBitrate(MI_BITRATE)
                            .setForceHighestSupportedBitrate(true)
                            .build()
                        trackSelector.setParameters(newTrackSelectionParameters)
                    }
                    3 -> {
                        val newTrackSelectionParameters = trackSelector.buildUponParameters()
                            .setMaxVideoBitrate(HI_BITRATE)
                            .setForceHighestSupportedBitrate(true)
                            .build()
                        trackSelector.setParameters(newTrackSelectionParameters)
                    }
                }
                // The dialog closes right after a choice, with the new parameters already applied
                // to the shared selector.
                dialog.dismiss()
            }
          alert.show()
        }

        // Continues from the resume point that initializePlayer sought to.
        playerView?.findViewById<LinearLayout>(R.id.llKeepWatchin)?.setOnClickListener {
            playerView?.findViewById<LinearLayout>(R.id.llKeepWatchingDesign)?.visibility = View.GONE
            player.playWhenReady = true
            playerView?.findViewById<ImageButton>(R.id.exo_play)?.alpha = 1F
        }

        // Discards the resume point and plays from the start.
        playerView?.findViewById<TextView>(R.id.tvReturnWatch)?.setOnClickListener {
            playerView?.findViewById<LinearLayout>(R.id.llKeepWatchingDesign)?.visibility = View.GONE
            player.seekTo(0)
            player.playWhenReady = true
            playerView?.findViewById<ImageButton>(R.id.exo_play)?.alpha = 1F
        }

        // The listener is attached to the current player. reinitializePlayer calls setListeners
        // again, so a new player also gets one.
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                // On-demand video only: while content plays, the timer runs for the remaining
                // time. For example, at 30000 ms of 100000 ms it runs for 70000 ms. Pausing
                // cancels it.
                if (!isLiveStream && !isAdsPlaying) {
                    if (isPlaying) {
                        startTimer(player.duration - player.currentPosition)
                    } else {
                        timer?.cancel()
                    }
                }
            }

            // Only a live stream that has fallen behind the live window is rebuilt. Every error
            // with a message is logged.
            override fun onPlayerError(error: ExoPlaybackException) {
                if (isLiveStream && isBehindLiveWindow(error)) {
                    reinitializePlayer()
                }
                error.message?.logError()
            }

            // STATE_READY closes any next-video panel. STATE_ENDED logs the %100 event and then
            // calls the finished callback, which can lead to showNextVideoLayout.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                      hideNextVideoLayout()
                }
                else if (playbackState == Player.STATE_ENDED) {
                        logVms("%100")
                    }
                // A live stream resumed after being paused is sought to position 0 of its current
                // window.
                if (isLiveStream && !lastPlayWhenReadyValue && playWhenReady) {
                    player.seekTo(0)
                }
                if (playbackState == Player.STATE_ENDED) {
                    videoFinishedCallback?.invoke()
                }
                lastPlayWhenReadyValue = playWhenReady
            }
        })

        // Clamps to the end. For example, with duration 60000 and position 55000, 55000 is not
        // below 50000, so it seeks to 60000.
        playerView?.findViewById<CardView>(R.id.fastForward)?.setOnClickListener {
            if (player.currentPosition < player.duration - skipIncrement) {
                player.seekTo(player.currentPosition + skipIncrement)
            } else {
                player.seekTo(player.duration)
            }
        }
        // Clamps to the start. For example, at 8000 ms, 8000 is not above 10000, so it seeks to 0.
        playerView?.findViewById<CardView>(R.id.rewind)?.setOnClickListener {
            if (player.currentPosition > skipIncrement) {
                player.seekTo(player.currentPosition - skipIncrement)
            } else {
                player.seekTo(0)
            }
        }
    }

    /**
     * Forces landscape, then moves the same PlayerView from the inline container into the
     * full-size dialog. The player keeps running because only its view is reparented. The back and
     * share buttons are hidden and the title is shown.
     */
    private fun showFullscreenVideoDialog() {
        playerView?.let { view ->
            fragment.requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBack)?.visibility = View.GONE
            playerView?.findViewById<TextView>(R.id.tvPlayerTitle)?.visibility = View.VISIBLE
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerShare)?.visibility = View.GONE
            lytPlayerViewContainer.removeView(playerView)
            fullscreenVideoDialog.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            fullscreenVideoDialog.show()
            isVideoFullscreen = true
            view.findViewById<ImageButton>(R.id.imgBtnPlayerFullscreen).isActivated = true
        }
    }

    /**
     * Reverses showFullscreenVideoDialog. The view is removed from whatever parent it has and
     * re-added to the inline container. Any exception, such as a view with no parent failing the
     * cast, ends the step quietly and leaves isVideoFullscreen unchanged.
     */
    private fun dismissFullscreenVideoDialog() {
        try {
            fragment.requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBack)?.visibility = View.VISIBLE
            playerView?.findViewById<TextView>(R.id.tvPlayerTitle)?.visibility = View.GONE
            playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerShare)?.visibility = View.VISIBLE
            (playerView?.parent as ViewGroup).removeView(playerView)
            lytPlayerViewContainer.addView(playerView)
            fullscreenVideoDialog.dismiss()
            isVideoFullscreen = false
            playerView?.let {
                it.findViewById<ImageButton>(R.id.imgBtnPlayerFullscreen)?.isActivated = false
            }
        }
        catch (e:Exception){}
    }

    /**
     * sourceException may only be read for source errors, so the type is checked first. The cause
     * chain is then walked until a BehindLiveWindowException is found or the chain ends.
     */
    private fun isBehindLiveWindow(e: ExoPlaybackException?): Boolean {
        if (e?.type != ExoPlaybackException.TYPE_SOURCE) {
            return false
        }
        var cause: Throwable? = e.sourceException
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    private fun reinitializePlayer() {
        // The old player and its media session are released before initializePlayer builds new
        // ones on the same view, selector and ads loader; the new player gets the listeners again.
        lastPlayWhenReadyValue = false
        player.release()
        mediaSession.release()
        initializePlayer()
        setListeners()
    }

    /**
     * Device rotation drives fullscreen. Portrait leaves fullscreen and landscape enters it, and
     * each is applied only when the state differs.
     */
    private fun listenOrientation() {
        OrientationListener(fragment, onPortraitOrientationCallback = {
            if (isVideoFullscreen) {
                dismissFullscreenVideoDialog()
            }
        }, onLandscapeOrientationCallback = {
            if (!isVideoFullscreen) {
                showFullscreenVideoDialog()
            }
        }).start()
    }

    /**
     * Pause only stops playback, so resuming can continue. Destroy releases the player, the ads
     * loader and the session.
     */
    private fun observeFragmentLifecycle() {
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    onPause()
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    onDestroy()
                }
            }
        })
    }

    /**
     * [playNextVideo] makes the switch, so the screen that owns the player follows the new video.
     */
    fun showNextVideoLayout(nextVideo: Video, playNextVideo: (Video) -> Unit) {
        // The no-argument Handler posts to the looper of the calling thread.
        val handlerPlayNextVideo = Handler()

        val runnablePlayNextVideo = Runnable {
            // Dropped when the screen's view is gone, as when the user left during the countdown.
            if (fragment.view == null) return@Runnable
            hideNextVideoLayout()
            playNextVideo(nextVideo)
            playerView?.findViewById<LinearLayout>(R.id.skipLayout)?.visibility = View.VISIBLE
        }
        // Starts the countdown. The runnable fires after nextVideoWaitingTime unless a cancel or a
        // tap on the detail view removes it first.
        handlerPlayNextVideo.postDelayed(runnablePlayNextVideo, nextVideoWaitingTime)

        playerView?.findViewById<ProgressIndicator>(R.id.progressIndicatorNextVideo)
            ?.setProgressCompat(0, false)
        // Fills the progress indicator from 0 to 100 over the same waiting time, so it reaches 100
        // as the runnable fires.
        val nextVideoProgressIndicatorValueAnimator = ValueAnimator.ofInt(0, 100)
        nextVideoProgressIndicatorValueAnimator.duration = nextVideoWaitingTime
        nextVideoProgressIndicatorValueAnimator.addUpdateListener {
            playerView?.findViewById<ProgressIndicator>(R.id.progressIndicatorNextVideo)
                ?.setProgressCompat(it.animatedValue as Int, true)
        }
        nextVideoProgressIndicatorValueAnimator.start()

        // Darkens the controls and fills in the next video's first image, if any, along with its
        // title, container title and type label.
        playerView?.let { view ->
            view.findViewById<ConstraintLayout>(R.id.lytControlView)
                ?.setBackgroundColor(fragment.requireContext().getCompatColor(R.color.black60Opaque))
            GlideApp.with(fragment)
                .load(nextVideo.images.getOrNull(0))
                .into(view.findViewById<RoundedImageView>(R.id.imgNextVideoThumbnail))
            view.findViewById<TextView>(R.id.tvNextVideoTitle)?.text = nextVideo.title
            view.findViewById<TextView>(R.id.tvNextVideoContainerTitle)?.text =
                nextVideo.containerTitle
            view.findViewById<TextView>(R.id.tvNextVideoType)?.text =
                nextVideo.videoType.getLabel(fragment.requireContext())
        }

        // A tap on the details cancels the pending start and starts the next video at once.
        playerView?.findViewById<LinearLayout>(R.id.lytNextVideoDetail)?.setOnClickListener {
            handlerPlayNextVideo.removeCallbacks(runnablePlayNextVideo)
            runnablePlayNextVideo.run()
        }
        // Cancel freezes the animation, shows the bar as full and removes the pending start, so
        // the panel stays until the player reaches STATE_READY.
        playerView?.findViewById<TextView>(R.id.tvCancelNextVideo)?.setOnClickListener {
            nextVideoProgressIndicatorValueAnimator.pause()
            playerView?.findViewById<ProgressIndicator>(R.id.progressIndicatorNextVideo)
                ?.setProgressCompat(100, false)
            handlerPlayNextVideo.removeCallbacks(runnablePlayNextVideo)
        }

        playerView?.findViewById<LinearLayout>(R.id.lytNextVideo)?.visibility = View.VISIBLE
        playerView?.findViewById<LinearLayout>(R.id.skipLayout)?.visibility= View.GONE
        // Play and pause are made transparent while the panel is shown; hideNextVideoLayout
        // restores them.
        playerView?.findViewById<ImageButton>(R.id.exo_play)?.alpha = 0F
        playerView?.findViewById<ImageButton>(R.id.exo_pause)?.alpha = 0F
    }

    /**
     * Acts only while the next-video panel is visible. It restores the controls' opacity and
     * switches the control background from the darker shade to black30Opaque.
     */
    private fun hideNextVideoLayout() {
        try {
            (playerView?.findViewById<LinearLayout>(R.id.lytNextVideo)?.visibility == View.VISIBLE).let { isNextLayoutVisible ->
                if (isNextLayoutVisible) {
                    playerView?.findViewById<LinearLayout>(R.id.lytNextVideo)?.visibility = View.GONE
                    playerView?.findViewById<ImageButton>(R.id.exo_play)?.alpha = 1F
                    playerView?.findViewById<ImageButton>(R.id.exo_pause)?.alpha = 1F
                    playerView?.findViewById<ConstraintLayout>(R.id.lytControlView)
                        ?.setBackgroundColor(fragment.requireContext().getCompatColor(R.color.black30Opaque))
                }
            }
        }
        catch (e:Exception){}
    }

    /**
     * Reuses the existing player and only replaces its source. content and isLiveStream are not
     * changed here.
     */
    fun changeVideo(
        videoUrl: String?,
        videoTitle: String? = null,
        shareUrl: String? = null,
        videoId: String? = null,
        isVideoBookmarked: Boolean = false,
        currentVideo: String?
    ) {
        this.videoUrl = videoUrl
        this.videoTitle = videoTitle
        playerView?.findViewById<TextView>(R.id.tvPlayerTitle)?.text = videoTitle
        this.shareUrl = shareUrl
        this.videoId = videoId
        // The old ads loader is unbound and released. A new one with the same event handling is
        // built, and preparePlayer binds it to the player.
        imaAdsLoader.setPlayer(null)
        imaAdsLoader.release()
        imaAdsLoader = ImaAdsLoader.Builder(fragment.requireContext())
            .setAdEventListener(
                AdEvent.AdEventListener {
                    if (!isLiveStream) {
                        if (it.type == AdEvent.AdEventType.STARTED) {
                            isAdsPlaying = true
                            timer?.cancel()
                        } else if (it.type == AdEvent.AdEventType.COMPLETED || it.type == AdEvent.AdEventType.SKIPPED) {
                            isAdsPlaying = false
                        } else if (it.type == AdEvent.AdEventType.AD_PROGRESS) {
                            timer?.cancel()
                        }
                    }
                }
            ).build()
        this.currentVideo = currentVideo
        logVms("started")
        bookmarkVideo(isVideoBookmarked)
        preparePlayer()
        // Clearing lastEventAction lets every quartile be logged again for the new video.
        // isAdsPlaying is reset so the timer is not blocked by a previous ad.
        lastEventAction = ""
        isAdsPlaying = false
    }

    /**
     * Ticks once per second for time ms; onFinish does nothing.
     */
    private fun startTimer(time: Long) {
        timer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer percent of the content watched. For example, 30000 * 100 / 100000 gives
                // 30, which maps to "%25". Below 25 nothing is logged; 100 is logged only on
                // STATE_ENDED.
                val watchedPercent = (player.currentPosition * 100 / player.duration).toInt()
                if (watchedPercent in 25..99) {
                    val eventAction =
                        when (watchedPercent) {
                            in 25..49 -> "%25"
                            in 50..74 -> "%50"
                            in 75..99 -> "%75"
                            else -> ""
                        }
                    // A label is logged only when it differs from the last one. Seeking back from
                    // 60% to 30% therefore logs "%25" again.
                    if (eventAction != lastEventAction) {
                        logVms(eventAction)
                        lastEventAction = eventAction
                    }
                }
            }

            override fun onFinish() {

            }

        }
        timer?.start()
    }

    private fun logVms(eventAction: String) {
        // The embed url is built from videoId, or left empty when videoId is null. All null fields
        // are sent to GtmManager as empty strings.
        val embedUrl = if (videoId != null) "https://www.tvchannel.example/embed/$videoId" else ""
        GtmManager.logVms(
            fragment.requireContext(),
            embedUrl,
            shareUrl ?: "",
            videoTitle ?: "",
            videoId ?: "",
            eventAction
        )
    }

    /**
     * Keeps the player and its position so playback can continue later.
     */
    private fun onPause() {
        player.playWhenReady = false
    }

    private fun onDestroy() {
        // The ads loader is detached before the player it was bound to is released, and then
        // released itself.
        imaAdsLoader.setPlayer(null)
        player.release()
        imaAdsLoader.release()
        // The session is deactivated and detached from the released player before it is released.
        mediaSession.isActive = false
        mediaSessionConnector.setPlayer(null)
        mediaSession.release()
    }

    fun bookmarkVideo(bookmarked: Boolean) {
        playerView?.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark)?.isActivated = bookmarked
    }
    /**
     * Called when playback reaches STATE_ENDED.
     */
    fun setVideoFinishedCallback(videoFinishedCallback: () -> Unit) {
        this.videoFinishedCallback = videoFinishedCallback
    }

    /**
     * Receives the new activated state after each bookmark tap.
     */
    fun setVideoBookmarkCallback(videoBookmarkCallback: (bookmarked: Boolean) -> Unit) {
        this.videoBookmarkCallback = videoBookmarkCallback
    }

}
