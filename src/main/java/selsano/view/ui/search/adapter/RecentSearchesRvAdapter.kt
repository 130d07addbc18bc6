/*
 * Lists recent search strings as tappable rows. On a click, a row's holder reports its adapter
 * position, and the adapter maps that position back to its string and passes the string to
 * itemClickCallback.
 */
package selsano.view.ui.search.adapter

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import selsano.view.R
import selsano.view.ui.base.viewholder.BaseViewHolder

class RecentSearchesRvAdapter(
    private var itemList: List<String>,
    private var itemClickCallback: (searchText: String) -> Unit,
) : RecyclerView.Adapter<RecentSearchesRvAdapter.RecentSearchViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentSearchViewHolder {
        return RecentSearchViewHolder(parent, this::itemClickPositionCallback)
    }

    override fun onBindViewHolder(holder: RecentSearchViewHolder, position: Int) {
        holder.bind(itemList[position])
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * itemList is read at click time, so the string passed on matches the text currently bound to
     * that row.
     */
    fun itemClickPositionCallback(position: Int) {
        itemClickCallback(itemList[position])
    }

    class RecentSearchViewHolder(
        parent: ViewGroup,
        itemClickPositionCallback: (position: Int) -> Unit,
    ) : BaseViewHolder(parent, R.layout.item_recent_search) {

        init {
            // The position is read when the click happens, not when the holder is built, so a
            // holder reused for another row reports that row.
            itemView.setOnClickListener { itemClickPositionCallback(adapterPosition) }
        }

        fun bind(searchText: String) = with(itemView) {
            findViewById<TextView>(R.id.tvSearchText).text = searchText
        }

    }

}
