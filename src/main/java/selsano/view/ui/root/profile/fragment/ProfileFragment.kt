/*
 * Shows the user's profile as tabs in a view pager, or a login prompt when there is no user. When
 * the view is created, it shows progress, asks the view model to load profile data, and observes
 * three streams. A no-user event switches to the login layout. Profile data builds a new pager
 * adapter and reveals the tabs. An error hides progress and shows the message. The adapter gets
 * callbacks for opening content, following content and playing videos. The starting tab comes from
 * the navigation arguments and is applied every time an adapter is set.
 */
package selsano.view.ui.root.profile.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.profile.Notification
import selsano.view.data.model.internal.profile.ProfileData
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.root.profile.adapter.ProfileViewPagerAdapter
import selsano.view.util.showToast
import kotlinx.android.synthetic.main.fragment_profile.view.*

class ProfileFragment : BaseFragment() {

    private val viewModel: ProfileViewModel by viewModels()
    // Read once in onCreate. It is reapplied whenever the pager gets a new adapter, including the
    // reload after a failed follow.
    private var initialTabIndex: Int = 0

    companion object {
        const val MY_NOTIFICATIONS_INDEX = 0
        const val MY_FOLLOWINGS_TAB_INDEX = 1
        const val MY_SAVED_VIDEOS_TAB_INDEX = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialTabIndex = ProfileFragmentArgs.fromBundle(requireArguments()).initialTabIndex
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater, container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logScreen("profil")

        // The tabs are linked before any adapter exists. The tab layout repopulates itself when
        // the adapter is set or replaced later.
        requireView().tabLytProfile.setupWithViewPager(requireView().vpProfile)

        // Progress stays visible until one of the three observers below fires and hides it.
        showProgress()
        viewModel.getProfileData(true)
        setListeners()
        // Observers are bound to the view lifecycle, so they stop with the view and are registered
        // again for each new view.
        observeNoUser()
        observeProfileData()
        observeError()
    }

    private fun setListeners() {
        requireView().imgBtnSettings.setOnClickListener {
            navigateToSettings()
        }
        requireView().btnLogin.setOnClickListener {
            navigateLogin()
        }
    }

    private fun setupViewPager(profileData: ProfileData) {
        requireView().vpProfile.adapter =
            ProfileViewPagerAdapter(
                requireContext(), profileData,
                ::navigateToContentDetail, ::followContent,
                ::navigateToVideo, ::navigateNotificationToVideo
            )
        // Must come after the adapter is assigned, because replacing the adapter resets the
        // pager's position.
        requireView().vpProfile.currentItem = initialTabIndex
    }

    private fun showNoUserUi() {
        hideProgress()
        requireView().tabLytProfile.visibility = View.GONE
        requireView().vpProfile.visibility = View.GONE
        requireView().tvLoginInfo.visibility = View.VISIBLE
        requireView().btnLogin.visibility = View.VISIBLE
    }

    private fun showUserUi() {
        hideProgress()
        requireView().tabLytProfile.visibility = View.VISIBLE
        requireView().vpProfile.visibility = View.VISIBLE
        requireView().tvLoginInfo.visibility = View.GONE
        requireView().btnLogin.visibility = View.GONE
    }

    // Anonymous users are sent to login instead of calling the view model. If the view model
    // returns null, nothing is observed and the flag stays unchanged.
    private fun followContent(content: Content) {
        val loggedInUser = viewModel.getLoggedInUser()
        if (null == loggedInUser) {
            navigateLogin()
        } else {
            // The target state is computed before the request. For example, isFollowed null or
            // false gives true, and true gives false.
            val followStatus = (content.isFollowed != true)
            viewModel.followContent(
                loggedInUser.email ?: "",
                content
            )?.observe(viewLifecycleOwner, { success ->
                if (success) content.isFollowed = followStatus
                else {
                    // On failure, the profile is reloaded and the pager is rebuilt through the
                    // profileData observer, so the shown follow states come from fresh data.
                    showProgress()
                    viewModel.getProfileData(false)
                    requireContext().showToast(R.string.unexpected_error_msg)
                }
            })
        }
    }

    /**
     * Observer
     * */

    private fun observeNoUser() {
        viewModel.noUser.observe(viewLifecycleOwner, {
            showNoUserUi()
        })
    }

    private fun observeProfileData() {
        // Each emission creates a new adapter rather than updating the current one.
        viewModel.profileData.observe(viewLifecycleOwner, { profileData ->
            setupViewPager(profileData)
            showUserUi()
        })
    }

    private fun observeError() {
        viewModel.errorMessage.observe(viewLifecycleOwner, {
            hideProgress()
            showMessage(it)
        })
    }

    /**
     * Navigation
     * */

    private fun navigateToContentDetail(content: Content) {
        findNavController().navigate(ProfileFragmentDirections.toContentDetailFragment(content))
    }

    private fun navigateToVideo(video: Video) {
        // Only the video argument is filled; the others are passed as null.
        findNavController().navigate(
            ProfileFragmentDirections.toVideoFragment(
                null,
                video,
                null,
                null,
                null
            )
        )
    }

    private fun navigateLogin() {
        // Navigates by destination ID, with no arguments.
        findNavController().navigate(R.id.loginFragment)
    }

    private fun navigateToSettings() {
        findNavController().navigate(ProfileFragmentDirections.toSettingsFragment())
    }

    private fun navigateNotificationToVideo(notificationItem: Notification) {
        // The notification is converted to a Video so that it can use the same video destination
        // as navigateToVideo.
        val video = Video.create(notificationItem)
        findNavController().navigate(ProfileFragmentDirections.toVideoFragment(null, video, null, null, null))
    }
}
