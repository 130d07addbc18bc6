// Stand-in for MultiSnapRecyclerView (com.takusemba.multisnaprecyclerview; not served here):
// told the adapter position the list settled on.
package com.takusemba.multisnaprecyclerview

interface OnSnapListener {
    fun snapped(position: Int)
}
