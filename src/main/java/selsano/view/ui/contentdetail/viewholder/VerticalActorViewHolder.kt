/*
 * Inflates an actor row and binds the first image, description and title into it, reporting clicks
 * to the callback by adapter position.
 */
package selsano.view.ui.contentdetail.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import selsano.view.R
import selsano.view.data.model.internal.actor.Actor
import selsano.view.util.helper.GlideApp

import kotlinx.android.synthetic.main.item_actor_vertical.view.*

class VerticalActorViewHolder(
    parent: ViewGroup,
    itemClickPositionCallback: (position: Int) -> Unit
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_actor_vertical,
        parent,
        false
    )
) {

    init {
        itemView.setOnClickListener { itemClickPositionCallback(adapterPosition) }
    }

    fun bind(item: Actor) {
        // getOrNull hands Glide null instead of throwing when the image list is empty.
        GlideApp.with(itemView).load(item.images.getOrNull(0)).into(itemView.imgCastImage)
        // The description fills the role-name view and the title fills the real-name view.
        itemView.tvCastRoleName.text = item.description
        itemView.tvCastRealName.text = item.title
    }
}
