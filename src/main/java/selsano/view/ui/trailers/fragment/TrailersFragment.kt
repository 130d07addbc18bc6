/*
 * Plays the trailers of several containers in one vertical snapping list, with a horizontal row of
 * containers above it that stays in step. onCreate flattens every container's trailers into
 * trailers in container order, and both lists start from selectedTrailerContainerIndex. Tapping a
 * container scrolls the trailer list to that container's first trailer. Snapping to a trailer
 * highlights and scrolls to its container and marks the trailer watched. The window goes
 * fullscreen once the view is created and is restored in onDestroy.
 */
package selsano.view.ui.trailers.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.takusemba.multisnaprecyclerview.OnSnapListener

import java.util.ArrayList

import selsano.view.R
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.data.model.internal.home.TrailerItem
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.trailers.adapter.TrailersContainersRvAdapter
import selsano.view.ui.trailers.adapter.TrailersPlayerRecyclerAdapter
import selsano.view.ui.trailers.view.TrailersPlayerRecyclerView
import selsano.view.util.lifecycleActivity
import selsano.view.util.manager.SnappingLinearLayoutManager

class TrailersFragment : BaseFragment() {

    private val viewModel: TrailersViewModel by viewModels()

    /**
     * This is an index into trailerContainers, and trailers holds their items flattened, so
     * positions in the two lists differ.
     */
    private var selectedTrailerContainerIndex: Int = 0
    private var trailers = ArrayList<TrailerItem>()
    private lateinit var trailerContainers: Array<TrailerContainer>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Containers come in as navigation arguments. trailers receives the same item objects, so
        // a flag set through one is seen through the other.
        val args = TrailersFragmentArgs.fromBundle(requireArguments())

        trailerContainers = args.trailers
        for (container in trailerContainers)
            trailers.addAll(container.trailers)

        selectedTrailerContainerIndex = args.selectedTrailerContainerIndex
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_trailers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logScreen("fragmanlar")

        requireActivity().window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN

        hideBottomNav()
        // The list opens on the starting container's first trailer, so that trailer counts as
        // watched at once; this expects that container to hold at least one trailer.
        saveWatchedTrailer(
            trailerId = trailerContainers[selectedTrailerContainerIndex].trailers[0].id,
            trailerContainerPosition = selectedTrailerContainerIndex
        )

        setViews()
        setListeners()
    }

    private fun setViews() {
        val rvTrailersContainers =
            requireView().findViewById<RecyclerView>(R.id.rvTrailersContainers)
        rvTrailersContainers.apply {
            layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            // On a tap, the callback finds the first trailer of the chosen container and smooth
            // scrolls the player list there. For example, with containers of 2 and 3 trailers,
            // choosing index 1 gives position 2.
            adapter = TrailersContainersRvAdapter(
                itemList = trailerContainers.toList(),
                selectedTrailerContainerIndex = selectedTrailerContainerIndex,
                selectedTrailerContainerIndexChangedCallback = { newSelectedTrailerContainerIndex ->
                    val selectedContainerId =
                        trailerContainers[newSelectedTrailerContainerIndex].id
                    val newIndex =
                        trailers.indexOfFirst { it.containerId == selectedContainerId }

                    requireView().findViewById<TrailersPlayerRecyclerView>(R.id.rvTrailers)
                        .smoothScrollToPosition(
                            newIndex
                        )
                })
        }

        val rvTrailers = requireView().findViewById<TrailersPlayerRecyclerView>(R.id.rvTrailers)
        rvTrailers.apply {
            layoutManager = SnappingLinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = TrailersPlayerRecyclerAdapter(
                itemList = trailers,
                itemClickCallback = this@TrailersFragment::navigateVideo
            )
            setFragment(this@TrailersFragment)
            setVideoList(trailers)
        }

        (rvTrailersContainers.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(selectedTrailerContainerIndex, 0)

        val selectedTrailerContainerId = trailerContainers[selectedTrailerContainerIndex].id

        val startingIndexForTrailersList =
            trailers.indexOfFirst { trailerItem -> trailerItem.containerId == selectedTrailerContainerId }

        requireView().findViewById<TrailersPlayerRecyclerView>(R.id.rvTrailers)
            .scrollToPosition(startingIndexForTrailersList)

        // Applies the same last-item rule used after each snap to the starting position.
        updateBottomGradientVisibility(trailerPosition = startingIndexForTrailersList)
    }

    private fun setListeners() {
        requireView().findViewById<ImageButton>(R.id.imgBtnClose).setOnClickListener {
            lifecycleActivity?.onBackPressed()
        }

        // Each snap maps the trailer position back to its container by id. If no container
        // matches, the row is left unchanged and nothing is saved as watched, though the gradient
        // has already been updated.
        requireView().findViewById<TrailersPlayerRecyclerView>(R.id.rvTrailers)
            .setOnSnapListener(object : OnSnapListener {
                override fun snapped(position: Int) {
                    updateBottomGradientVisibility(trailerPosition = position)

                    val newSelectedTrailerContainerIndex =
                        trailerContainers.indexOfFirst {
                            it.id == trailers[position].containerId
                        }

                    if (newSelectedTrailerContainerIndex == -1) return

                    (requireView().findViewById<RecyclerView>(R.id.rvTrailersContainers).adapter as TrailersContainersRvAdapter).selectTrailerContainer(
                        newSelectedTrailerContainerIndex = newSelectedTrailerContainerIndex
                    )

                    // The highlight was moved with selectTrailerContainer, which skips the tap
                    // callback, so this scroll does not send the player list back to the
                    // container's first trailer.
                    requireView().findViewById<RecyclerView>(R.id.rvTrailersContainers)
                        .smoothScrollToPosition(newSelectedTrailerContainerIndex)

                    saveWatchedTrailer(
                        trailerId = trailers[position].id,
                        trailerContainerPosition = newSelectedTrailerContainerIndex
                    )
                }
            })
    }

    /**
     * The bottom gradient is hidden only on the last trailer, for example position 4 of 5
     * trailers; any other position shows it.
     */
    private fun updateBottomGradientVisibility(trailerPosition: Int) {
        if (trailerPosition == trailers.lastIndex)
            requireView().findViewById<View>(R.id.viewBottomGradient).visibility = View.GONE
        else
            requireView().findViewById<View>(R.id.viewBottomGradient).visibility = View.VISIBLE
    }

    /**
     * Looks the trailer up inside the given container rather than in the flat list. An unknown id
     * or an already watched trailer stops here, so the view model gets each id at most once while
     * the flag stays set. Setting isWatched and then rebinding that container's row lets its
     * holder show the change.
     */
    private fun saveWatchedTrailer(trailerId: String, trailerContainerPosition: Int) {
        val trailer = trailerContainers[trailerContainerPosition].trailers.find {
            it.id == trailerId
        } ?: return

        if (trailer.isWatched) return

        trailer.isWatched = true

        requireView().findViewById<RecyclerView>(R.id.rvTrailersContainers).adapter?.notifyItemChanged(
            trailerContainerPosition
        )

        viewModel.putWatchedTrailerId(trailerId = trailerId)
    }

    /**
     * Builds the video from the trailer plus the url, path and title of the container whose id
     * matches the trailer's containerId.
     */
    private fun navigateVideo(trailerItem: TrailerItem) {
        val trailerContainer = trailerContainers.first {
            it.id == trailerItem.containerId
        }

        findNavController().navigate(
            TrailersFragmentDirections.toVideoFragment(
                null,
                Video.create(
                    trailerItem = trailerItem,
                    containerUrl = trailerContainer.url,
                    containerPath = trailerContainer.selfPath,
                    containerContentTitle = trailerContainer.title
                ),
                null,
                null,
                null
            )
        )
    }

    override fun onDestroy() {
        // Undoes the fullscreen flag set in onViewCreated before the fragment goes away.
        requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        super.onDestroy()
    }
}
