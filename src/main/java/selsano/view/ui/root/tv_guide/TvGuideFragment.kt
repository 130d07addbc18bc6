/*
 * Shows the TV guide as one ViewPager page per EPG day, with tabs linked to the pages. On view
 * creation it shows progress, asks the view model for data only if none is held yet, then observes
 * data and errors; either one hides the progress. Each data emission builds a new pager adapter
 * with click callbacks and jumps to the current day's page. Item clicks go to content detail or to
 * the live screen through TvGuideFragmentDirections. Tab selections are logged as screen views.
 */
package selsano.view.ui.root.tv_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.tabs.TabLayout
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.tv_guide.EpgContent
import selsano.view.data.model.internal.tv_guide.TvGuideModel
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.root.tv_guide.adapter.TvGuideViewPagerAdapter
import selsano.view.util.AdUtils
import selsano.view.util.TimeUtils
import kotlinx.android.synthetic.main.fragment_tv_guide.*

/**
 * TV Guide screen displays the EPG Items of channel in a ViewPager.
 */
class TvGuideFragment : BaseFragment() {

    // Scoped to this fragment rather than its view, so the loaded data survives view recreation;
    // that is what the null check in onViewCreated relies on.
    private val viewModel: TvGuideViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tv_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Linked before any adapter exists; the tabs are filled from the adapter's page titles
        // once setupViewPager assigns it.
        tabLytTvGuide.setupWithViewPager(vpTvGuide)

        showProgress()

        // Only fetches when nothing is held yet. Otherwise the retained LiveData hands its last
        // value to the new observer, which hides the progress and rebuilds the pager.
        if (viewModel.tvGuideData.value == null) {
            viewModel.loadTvGuideData()
        }

        setListeners()

        observeTvGuideData()
        observeError()

        // getEpgScreenAds() may be null, in which case a null ad unit is passed through.
        AdUtils.showPublisherInterstitialAd(
            requireContext(),
            AdUtils.getEpgScreenAds()?.interstitialAdUnit,
            requireActivity()
        )
    }

    private fun setListeners() {
        // Subclassing ViewPagerOnTabSelectedListener and calling super keeps tab clicks switching
        // the pager page while adding logging.
        tabLytTvGuide.addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(vpTvGuide) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)

                logScreen("yayin-akisi", tab.text?.toString())
            }
        })
    }

    private fun setupViewPager(tvGuideData: TvGuideModel) {
        vpTvGuide.adapter = TvGuideViewPagerAdapter(requireContext(), tvGuideData,
            epgContentClickCallback = { navigateContentDetail(it) },
            liveClickCallback = { navigateLive() }
        )

        // Each emission replaces the adapter, so the selection resets to this index every time
        // data arrives.
        vpTvGuide.currentItem = TimeUtils.getCurrentDayIndex()
    }

    private fun observeTvGuideData() {
        viewModel.tvGuideData.observe(viewLifecycleOwner, Observer {
            hideProgress()

            setupViewPager(it)
        })
    }

    private fun observeError() = viewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            hideProgress()

            showMessage(it)
        })

    private fun navigateContentDetail(epgContent: EpgContent) {
        val content = Content.create(epgContent)
        // A null url makes the left side null, and null != false is true, so it shows the error. A
        // url containing "sinema" gives true, which also shows the error. Only a non-null url
        // without it gives false and navigates.
        if (content.url?.contains("sinema") != false) {
            showError(getString(R.string.error_msg_no_content))
        } else {
            findNavController().navigate(
                TvGuideFragmentDirections.toContentDetailFragment(content)
            )
        }
    }

    private fun navigateLive() {
        findNavController().navigate(
            TvGuideFragmentDirections.toLiveFragment()
        )
    }

    override fun onDestroyView() {
        // Removes the listener added in setListeners, which holds the old vpTvGuide, so a
        // recreated view does not stack a second listener.
        tabLytTvGuide.clearOnTabSelectedListeners()

        super.onDestroyView()
    }
}
