// Stand-in for MultiSnapRecyclerView (com.takusemba.multisnaprecyclerview; not served here):
// where an item is aligned when the list snaps.
package com.takusemba.multisnaprecyclerview

enum class SnapGravity { CENTER, START, END }
