package selsano.view.ui.live.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.Timer
import java.util.TimerTask
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.GenericRvModel
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.remote.Def
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.adapter.GenericRvAdapter
import selsano.view.util.ExoPlayerUtil
import selsano.view.util.TimeUtils
import selsano.view.util.helper.shareUrl
import selsano.view.util.manager.GtmManager
import selsano.view.util.manager.VideoPlayerManager
import kotlinx.android.synthetic.main.fragment_live.view.*

class LiveFragment : BaseFragment() {

    private val viewModel: LiveViewModel by viewModels()

    var currentContent: EpgContent? = null

    /** The hourly geo-blocking check of the current view; cancelled with the view. */
    private var geoBlockingTimer: Timer? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        GtmManager.logLiveBroadcast(requireContext())

        this.hideBottomNav()

        //Setup for video player view container
        requireView().frmLytPlayerViewContainer.updateLayoutParams<LinearLayout.LayoutParams> {
            // Both containers get the same height, so swapping their visibility on geo-block
            // status doesn't move the layout below.
            height = ExoPlayerUtil.getStandardVideoPlayerHeight(requireContext())
        }

        //Setup for geo blocking container layout
        requireView().consLytGeoBlocking.updateLayoutParams<LinearLayout.LayoutParams> {
            height = ExoPlayerUtil.getStandardVideoPlayerHeight(requireContext())
        }

        this.setListeners()

        //Observer for tv guide data
        this.observeTvGuideData()

        //Observer for fetching data error
        this.observeError()

        //Fetch api here
        this.showProgress()
        // Both observers are registered before the fetch, and each one hides the progress: one on
        // data, the other on error. A view re-created from the back stack gets the cached data
        // again; fetching once more would start a second player next to the first.
        if (viewModel.tvGuideData.value == null) {
            viewModel.loadTvGuideData()
        }

    }

    private fun setListeners() {
        //Hashtags click listener
        requireView().lytHashtag.setOnClickListener {
            //No action on hashtag click
        }

        //Title click listener
        requireView().lytTitle.setOnClickListener {
            // Tapping the title does nothing until a live entry has been found in the guide data.
            currentContent?.also {
                navigateContentDetail(it)
            }
        }

        //App bar components' click listeners
        requireView().ivBackBtn.setOnClickListener { requireActivity().onBackPressed() }
        requireView().ivShare.setOnClickListener {
            //Share url
            requireContext().shareUrl(Def.getSharableUrl("/canli-yayin"), currentContent?.title.toString())
        }

    }

    private fun startVideoPlayer(liveId: String?, liveUrl: String?) {

        VideoPlayerManager(
                this,
                requireView().frmLytPlayerViewContainer,
                liveUrl,
                currentContent?.title,
                Def.getSharableUrl("/canli-yayin"),
                liveId,
                true,
                content = null,
                currentVideo = currentContent?.url,
        ).start()
    }

    private fun setCurrentContentViews(hashTag: String?) {
        // The hashtag row is hidden for both null and an empty string.
        if (hashTag.isNullOrEmpty()) {
            requireView().lytHashtag.visibility = View.GONE
        } else {
            requireView().lytHashtag.visibility = View.VISIBLE
            requireView().tvHashtag.text = hashTag
        }


        //Setup current content title and tag
        requireView().tvLiveContentTitle.text = this.currentContent?.title

        val contentTag = this.currentContent?.tags?.getOrNull(0)
        // Only the first tag is shown, and the tag view is hidden when there are no tags.
        if (contentTag != null) {
            requireView().tvLiveContentTag.text = contentTag
        } else {
            requireView().tvLiveContentTag.visibility = View.GONE
        }
    }

    private fun setupEpgSection(currentDayEpg: List<EpgContent>) {
        val epgList = createEpgRvItemList(currentDayEpg)

        //Setup for tv guide recyclerview
        requireView().rvEpg.layoutManager = LinearLayoutManager(
                requireContext(), LinearLayoutManager.VERTICAL, false
        )
        requireView().rvEpg.adapter = GenericRvAdapter(
                itemList = epgList,
                epgContentClickCallback = this::navigateContentDetail
        )
    }

    private fun navigateContentDetail(epgContent: EpgContent) {
        val content = Content.create(epgContent)

        // Content with no url, or with a url containing "sinema", shows an error instead of
        // opening.
        if (content.url == null ||
                content.url.contains("sinema")
        ) {
            showError(getString(R.string.error_msg_no_content))
            return
        }

        findNavController().navigate(LiveFragmentDirections.toContentDetailFragment(content))
    }

    //----------EPG Data helpers-----------
    private fun createEpgRvItemList(currentDayEpg: List<EpgContent>): List<GenericRvModel<*>> {
        val epgList = mutableListOf<GenericRvModel<*>>()

        // The order here is the row order: the masthead ad, the section title, one EPG row per
        // entry in the given order, then the footer ad.
        epgList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_LIVE_EPG_MASTHEAD, null))
        epgList.add(GenericRvModel(
                GenericRvModel.ITEM_TYPE_SECTION_HEADER,
                getString(R.string.sectiontitle_epg)
        ))

        for (it in currentDayEpg) {
            epgList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_EPG_CONTENT, it))
        }

        epgList.add(GenericRvModel(GenericRvModel.ITEM_TYPE_AD_LIVE_EPG_FOOTER, null))

        return epgList
    }
    //----------/EPG Data helpers-----------

    //----------Observers----------
    //Tv guide data
    private fun observeTvGuideData() {
        this.viewModel.tvGuideData.observe(viewLifecycleOwner, Observer { model ->
            hideProgress()

            val currentDayIndex = TimeUtils.getCurrentDayIndex()
            // Only the current day's entries are used, both for the current-content lookup and for
            // the guide list.
            val epgContents = model.epgByDays[currentDayIndex].epgContents

            //Take the first live content as the current one
            for (content in epgContents) {
                // Only the first entry flagged live becomes currentContent. Its flag is cleared on
                // that same object, so the guide list built from these entries receives it
                // unflagged.
                if (content.isOnLive) {
                    content.isOnLive = false
                    this.currentContent = content
                    break
                }
            }

            //Check geo blocking now and then every hour
            model.liveId?.let {
                // The first run is immediate, then the task repeats every 3600000 ms (one hour)
                // until the view goes. It runs on the Timer's thread, which is why
                // observeGeoBlocking posts to the main looper. Without a liveId, no check runs.
                geoBlockingTimer?.cancel()
                geoBlockingTimer = Timer()
                geoBlockingTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        observeGeoBlocking(it)
                    }
                }, 0L, 3600000L)
            }

            // This must follow the lookup above, because the player reads the title and url from
            // currentContent, and both are null when no entry is live.
            this.startVideoPlayer(model.liveId, model.liveUrl)

            this.setCurrentContentViews(model.hashTag)

            this.setupEpgSection(epgContents)
        })
    }

    //Api, video request errors
    private fun observeError() {
        this.viewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            hideProgress()
            showMessage(it)
        })
    }
    //----------/Observers----------


    override fun onDestroyView() {
        geoBlockingTimer?.cancel()
        super.onDestroyView()
    }

    private fun observeGeoBlocking(id: String) {

        //Attach to main thread (thread work on this function must only work on main thread)
        Handler(Looper.getMainLooper()).post {

            //Still attached to activity
            if (view != null) {

                // viewLifecycleOwner is only usable while the view exists, hence the view check
                // above.
                viewModel.getGeoBlockingStatus(id).
                observe(viewLifecycleOwner, Observer { isGeoBlock ->
                    try {
                        // The player and the geo-blocking layout are mutually exclusive, so
                        // exactly one of them is visible.
                        if (isGeoBlock) {
                            requireView().frmLytPlayerViewContainer.visibility = View.GONE
                            requireView().consLytGeoBlocking.visibility = View.VISIBLE
                        } else {
                            requireView().frmLytPlayerViewContainer.visibility = View.VISIBLE
                            requireView().consLytGeoBlocking.visibility = View.GONE
                        }
                    } catch (e: java.lang.Exception) { }
                })

            }

        }

    }
}
