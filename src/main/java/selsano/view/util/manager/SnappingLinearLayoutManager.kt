/*
 * Each smooth scroll builds a fresh LinearSmoothScroller that prefers SNAP_TO_START on the
 * vertical axis, so the target's top edge stops at the top of the list when enough content follows
 * it. The horizontal preference is left at the scroller's default.
 */
package selsano.view.util.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical LinearLayoutManager whose smooth scrolls end with the target item aligned to the top
 * of the list, rather than just brought into view.
 */
class SnappingLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun getVerticalSnapPreference() = SNAP_TO_START
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
