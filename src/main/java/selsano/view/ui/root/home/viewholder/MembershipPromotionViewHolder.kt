/*
 * Shows a membership promotion card whose sign-up button forwards taps to an optional callback.
 */
package selsano.view.ui.root.home.viewholder

import android.view.ViewGroup
import android.widget.Button
import selsano.view.R
import selsano.view.ui.base.viewholder.BaseViewHolder

class MembershipPromotionViewHolder(parent: ViewGroup, itemClickCallback: (() -> Unit)?) :
        BaseViewHolder(parent, R.layout.item_membership_promotion) {

    init {
        // If itemClickCallback is null, the button still receives taps but nothing happens.
        itemView.findViewById<Button>(R.id.btnSignUp).setOnClickListener {
            itemClickCallback?.invoke()
        }
    }
}
