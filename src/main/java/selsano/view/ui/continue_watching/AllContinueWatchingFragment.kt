/*
 * Lists the continue-watching items passed in the arguments and lets the user either resume an
 * item's video or delete the item. A tap on an item's dot stores its contentId and opens a bottom
 * sheet with this fragment as the listener. Choosing "Delete" sends that id to the view model. The
 * result observer then removes matching items and rebuilds the adapter. A tap on the video builds
 * a Video from the item and navigates to the video screen through the generated direction.
 */
package selsano.view.ui.continue_watching

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.data.model.internal.video.VideoType
import selsano.view.ui.base.fragment.BaseFragment

class AllContinueWatchingFragment : BaseFragment(), AllContinueWatchingBottomSheetFragment.ItemClickListener {

  private val viewModel: AllContinueWatchingViewModel by viewModels()
  /**
   * Set only in onCreate from the arguments, so the arguments must contain "continueWatchList";
   * otherwise setting up the list fails on this uninitialized property.
   */
  lateinit var remainingList : List<UserRemainingResponse>
  lateinit var allContinueWatchingBottomSheetFragment: AllContinueWatchingBottomSheetFragment
  lateinit var adapter: AllContinueRecyclerViewAdapter
  /**
   * Holds the id picked by the last dot tap and is cleared after a delete result; null means no
   * delete is pending.
   */
  var contentId : String? = null
  /**
   * Neither duration nor partNumber is changed here, so every delete request sends 0 and 1.
   */
  var duration : Int = 0
  var partNumber = 1

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      // The cast is unchecked, so a list of another element type only fails later, when an item is
      // read.
      remainingList = it["continueWatchList"] as List<UserRemainingResponse>
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_all_continue_watching, container,
      false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().apply {
      findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener {
        requireActivity().onBackPressed()
      }
    }
    setUpRecyclerView()
    // A finished delete drops the item from the list; a failure is shown. The list is Home's own
    // (passed in the bundle), so it is changed in place and Home's row loses the item too.
    viewModel.result.observe(viewLifecycleOwner) {
      // The cast succeeds only if the runtime list is mutable. removeAll drops every entry with
      // that id, so if two items share contentId "a", both disappear.
      contentId?.let { id -> (remainingList as MutableList).removeAll { item -> item.contentId == id } }
      contentId = null
      // A fresh adapter is built over the shortened list instead of notifying the old one.
      setUpRecyclerView()
    }
    viewModel.errorMessage.observe(viewLifecycleOwner) { showMessage(it) }
  }
    private fun setUpRecyclerView() {
    requireView().findViewById<RecyclerView>(R.id.rvAllContinueWatchList).layoutManager =
      LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    // Each tap creates a new sheet and overwrites the field, so onItemClick always dismisses the
    // most recent sheet.
    val dotCallBack: (UserRemainingResponse) -> Unit = {
      this.contentId = it.contentId
      allContinueWatchingBottomSheetFragment =
        AllContinueWatchingBottomSheetFragment.newInstance(
          Bundle().apply {
          },
          this
        )
      allContinueWatchingBottomSheetFragment.show(
        requireActivity().supportFragmentManager,
        allContinueWatchingBottomSheetFragment.tag
      )
    }
      val videoCallBack: (UserRemainingResponse) -> Unit = { item ->
        navigateToVideoForContinueWatching(item)
      }
      adapter = AllContinueRecyclerViewAdapter(remainingList, dotCallBack, videoCallBack)
    requireView().findViewById<RecyclerView>(R.id.rvAllContinueWatchList).adapter = adapter
  }

    private fun navigateToVideoForContinueWatching(remainingResponse: UserRemainingResponse) {
        // title is force-unwrapped, so an item without a title throws here. Every item is opened
        // as an Episode, with two empty string fields.
        val video = Video(
            remainingResponse.contentId,
            remainingResponse.title!!,
            "",
            "",
            remainingResponse.url,
            listOf(remainingResponse.image.toString()),
            remainingResponse.duration,
            remainingResponse.mediaFile.toString(),
            remainingResponse.containerTitle,
            remainingResponse.containerUrl,
            remainingResponse.containerSelfPath,
            null,
            VideoType.Episode,
            false
        )
        // A null duration is replaced by 0 in the last argument.
        val direction =
            AllContinueWatchingFragmentDirections.actionAllContinueWatchingFragmentToVideoFragment(
                null, video, null, null, null, remainingResponse.duration ?: 0
            )
        findNavController().navigate(direction)
    }

  /**
   * Does nothing unless a dot tap has stored a contentId.
   */
  private fun deleteUserRemainingVideo() {
    contentId?.let {
      viewModel.deleteUserRemainingVideo(it,duration,partNumber)
    }
  }

  /**
   * Strings other than "Delete" and "Cancel" are ignored.
   */
  override fun onItemClick(type: String) {
    when (type) {
      "Delete" -> {
          deleteUserRemainingVideo()
      }
      "Cancel" -> {
        // The field is assigned before the sheet is shown, so it is initialized whenever that
        // sheet calls back.
        allContinueWatchingBottomSheetFragment.dismissAllowingStateLoss()
      }
    }
  }
}
