/*
 * Shows each video of a NextVideosData snapshot as a small horizontal row. It flags the row whose
 * position equals nextVideoIndex and hands the optional click callback to every holder.
 */
package selsano.view.ui.video.adapter

import android.view.ViewGroup

import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.video.NextVideosData
import selsano.view.ui.base.adapter.BaseRvAdapter
import selsano.view.ui.common.viewholder.HorizontalSmallVideoViewHolder

class HorizontalSmallVideosRvAdapter(
    private var nextVideosData: NextVideosData,
    private var itemClickDetailCallback: ((item: Video) -> Unit)? = null
) : BaseRvAdapter<HorizontalSmallVideoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalSmallVideoViewHolder =
        HorizontalSmallVideoViewHolder(parent)

    override fun onBindViewHolder(holder: HorizontalSmallVideoViewHolder, position: Int) {
        // Only one row is flagged. With nextVideoIndex 2 the third row gets true, and an index
        // outside the list flags none.
        holder.bind(
            nextVideosData.nextVideos[position],
            position == nextVideosData.nextVideoIndex,
            itemClickDetailCallback
        )
    }

    override fun getItemCount(): Int = nextVideosData.nextVideos.size

    fun setData(nextVideosData: NextVideosData) {
        this.nextVideosData = nextVideosData
        // Rebinds every row, so the flag moves when the new snapshot has a different index.
        notifyDataSetChanged()
    }
}
