// Stand-in for MultiSnapRecyclerView (com.takusemba.multisnaprecyclerview; not served here).
// A SnapHelper for a LinearLayoutManager that aligns an item to [gravity] (START: the item's start
// to the list's start), moves at most [maxFlingItems] items per fling, scrolls at
// [millisecondsPerInch], and tells the OnSnapListener the adapter position the list settled on
// (once per change of position).
package com.takusemba.multisnaprecyclerview

import android.util.DisplayMetrics
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.math.abs
import kotlin.math.roundToInt

class MultiSnapHelper @JvmOverloads constructor(
    private val gravity: SnapGravity = SnapGravity.CENTER,
    private val maxFlingItems: Int = 1,
    private val millisecondsPerInch: Float = 100f
) : SnapHelper() {

    private var recyclerView: RecyclerView? = null
    private var listener: OnSnapListener? = null
    private var lastSnappedPosition = RecyclerView.NO_POSITION

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return
            val layoutManager = recyclerView.layoutManager ?: return
            val view = findSnapView(layoutManager) ?: return
            val position = layoutManager.getPosition(view)
            if (position != RecyclerView.NO_POSITION && position != lastSnappedPosition) {
                lastSnappedPosition = position
                listener?.snapped(position)
            }
        }
    }

    fun setListener(listener: OnSnapListener) {
        this.listener = listener
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView?.removeOnScrollListener(scrollListener)
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        lastSnappedPosition = RecyclerView.NO_POSITION
        recyclerView?.addOnScrollListener(scrollListener)
    }

    private fun helper(layoutManager: RecyclerView.LayoutManager): OrientationHelper =
        if (layoutManager.canScrollVertically()) OrientationHelper.createVerticalHelper(layoutManager)
        else OrientationHelper.createHorizontalHelper(layoutManager)

    /** Signed pixels the list must scroll so that [view] sits at the gravity anchor. */
    private fun distance(helper: OrientationHelper, view: View): Int = when (gravity) {
        SnapGravity.START -> helper.getDecoratedStart(view) - helper.startAfterPadding
        SnapGravity.END -> helper.getDecoratedEnd(view) - helper.endAfterPadding
        SnapGravity.CENTER ->
            helper.getDecoratedStart(view) + helper.getDecoratedMeasurement(view) / 2 -
                (helper.startAfterPadding + helper.totalSpace / 2)
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val d = distance(helper(layoutManager), targetView)
        return if (layoutManager.canScrollVertically()) intArrayOf(0, d) else intArrayOf(d, 0)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager.childCount == 0) return null
        val helper = helper(layoutManager)
        var closest: View? = null
        var closestDistance = Int.MAX_VALUE
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val d = abs(distance(helper, child))
            if (d < closestDistance) {
                closestDistance = d
                closest = child
            }
        }
        return closest
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val itemCount = layoutManager.itemCount
        if (itemCount == 0) return RecyclerView.NO_POSITION
        val reference = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
        val referencePosition = layoutManager.getPosition(reference)
        if (referencePosition == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION

        val vertical = layoutManager.canScrollVertically()
        val velocity = if (vertical) velocityY else velocityX
        val helper = helper(layoutManager)
        val itemSize = helper.getDecoratedMeasurement(reference).coerceAtLeast(1)
        val flingDistance = calculateScrollDistance(velocityX, velocityY).let { if (vertical) it[1] else it[0] }
        val items = (abs(flingDistance).toFloat() / itemSize).roundToInt().coerceIn(1, maxFlingItems.coerceAtLeast(1))

        val offset = distance(helper, reference)
        val target = if (velocity > 0) {
            // Forward: an item already partly past the anchor counts as one step.
            if (offset > 0) referencePosition + items - 1 else referencePosition + items
        } else {
            if (offset < 0) referencePosition - (items - 1) else referencePosition - items
        }
        return target.coerceIn(0, itemCount - 1)
    }

    override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
        if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) return null
        val context = recyclerView?.context ?: return null
        val snapLayoutManager = layoutManager
        return object : LinearSmoothScroller(context) {
            override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
                val (dx, dy) = calculateDistanceToFinalSnap(snapLayoutManager, targetView).let { it[0] to it[1] }
                val time = calculateTimeForDeceleration(maxOf(abs(dx), abs(dy)))
                if (time > 0) action.update(dx, dy, time, DecelerateInterpolator())
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                millisecondsPerInch / displayMetrics.densityDpi
        }
    }
}
