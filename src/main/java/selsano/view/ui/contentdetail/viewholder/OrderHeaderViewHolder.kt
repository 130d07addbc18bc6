/*
 * A header row with an order label and an order icon, where a tap on either one reports through a
 * single callback.
 */
package selsano.view.ui.contentdetail.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import selsano.view.R
import selsano.view.ui.base.viewholder.BaseViewHolder

class OrderHeaderViewHolder(parent: ViewGroup,
                            itemClickCallback: (() -> Unit)?) : BaseViewHolder(parent, R.layout.item_order_header) {

    init {
        itemView.apply {
            findViewById<TextView>(R.id.tvOrder).setOnClickListener {
                // The label forwards its taps to the icon's listener, the only place the callback
                // is called. A null callback ignores both taps.
                findViewById<ImageView>(R.id.imgOrder).callOnClick()
            }
            findViewById<ImageView>(R.id.imgOrder).setOnClickListener {
                itemClickCallback?.invoke()
            }
        }
    }

}
