/*
 * Test helpers that find views on a running screen: currentPage picks the ViewPager child at the
 * pager's current item, and row scrolls a list step by step until a matching text sits inside a
 * clickable view.
 */
package selsano.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

/** Finding what a user sees and taps on the app's screens. */
object Screen {

    /** The page of [pager] on screen. */
    fun currentPage(pager: ViewPager): RecyclerView {
        DeviceHost.runFor(300)
        // The page index is in a private LayoutParams field, so it is read by reflection; first
        // throws if no RecyclerView child has currentItem's index.
        val position = ViewPager.LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }
        return (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<RecyclerView>()
            .first { position.getInt(it.layoutParams) == pager.currentItem }
    }

    private fun clickableTexts(root: View, text: String, found: MutableList<View> = mutableListOf()): List<View> {
        if (root is TextView && root.isShown && root.text.toString().startsWith(text)) {
            var v: View = root
            // Climbs to the nearest ancestor with a click listener but stops at a RecyclerView, so
            // the list itself is never returned.
            while (!v.hasOnClickListeners() && v.parent is View && v !is RecyclerView) v = v.parent as View
            if (v.hasOnClickListeners()) found += v
        }
        // The search goes on below a match too, so one row holding two matching texts is added
        // twice.
        if (root is ViewGroup) for (i in 0 until root.childCount) clickableTexts(root.getChildAt(i), text, found)
        return found
    }

    /** The tappable row of [list] showing a text that starts with [text], scrolled into view. */
    fun row(list: RecyclerView, text: String): View {
        // The range is inclusive and fixed at the start: with 3 items it checks, scrolls to 0, 1
        // and 2, then checks once more without scrolling.
        for (position in 0..list.adapter!!.itemCount) {
            clickableTexts(list, text).firstOrNull()?.let { return it }
            if (position < list.adapter!!.itemCount) {
                list.scrollToPosition(position)
                DeviceHost.runFor(100)
            }
        }
        throw AssertionError("no row \"$text\"")
    }
}
