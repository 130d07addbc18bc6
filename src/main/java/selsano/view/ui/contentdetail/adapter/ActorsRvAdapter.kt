/*
 * Shows a horizontal list of actors. The adapter keeps the ArrayList it was given and maps each
 * clicked position to an Actor for the callback. Holders report only their position, which
 * onItemClick looks up in the current list. swapList clears and refills that same list object, so
 * the caller's list changes too, and every row is then redrawn.
 */
package selsano.view.ui.contentdetail.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.data.model.internal.actor.Actor
import selsano.view.ui.base.adapter.BaseRvAdapter
import selsano.view.util.helper.GlideApp
import kotlinx.android.synthetic.main.item_cast_horizontal.view.*

class ActorsRvAdapter(
    private var itemList: ArrayList<Actor>,
    private var itemClickCallback: (Actor) -> Unit
) :
    BaseRvAdapter<ActorsRvAdapter.HorizontalActorViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalActorViewHolder {
        // The holder gets a bound reference to onItemClick, so it never holds the Actor itself.
        return HorizontalActorViewHolder(parent, this::onItemClick)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: HorizontalActorViewHolder, position: Int) {
        holder.bind(itemList[position])
    }

    fun swapList(newItemList: List<Actor>) {
        itemList.clear()
        itemList.addAll(newItemList)
        // The whole list is signalled as changed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    private fun onItemClick(position: Int) {
        // The position comes from adapterPosition at click time, so the lookup uses whatever list
        // swapList last stored.
        itemClickCallback(itemList[position])
    }


    class HorizontalActorViewHolder(parent: ViewGroup, itemClickPositionCallback: (Int) -> Unit) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cast_horizontal, parent, false)
        ) {

        init {
            itemView.setOnClickListener { itemClickPositionCallback(adapterPosition) }
        }

        fun bind(item: Actor) {
            // getOrNull(0) gives null instead of throwing when the actor has no images. The
            // description fills the role name and the title fills the real name.
            GlideApp.with(itemView).load(item.images.getOrNull(0)).into(itemView.imgCastImage)
            itemView.tvCastRoleName.text = item.description
            itemView.tvCastRealName.text = item.title
        }

    }
}
