/*
 * Binds one application form row: Glide loads the form image into the rounded image view, and the
 * title goes into the text view.
 */
package selsano.view.ui.contentdetail.viewholder

import android.view.ViewGroup
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView

import selsano.view.R
import selsano.view.data.model.internal.detail.ApplicationForm
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp

class ApplicationFormViewHolder(parent: ViewGroup,
                                itemClickCallback: ((position: Int) -> Unit)?) : BaseViewHolder(parent, R.layout.item_applicationform) {
    init {
        // adapterPosition is read at tap time, so it follows moves in the list. A null callback
        // ignores the tap.
        itemView.setOnClickListener { itemClickCallback?.invoke(adapterPosition) }
    }

    fun bind(applicationForm: ApplicationForm) {
        GlideApp.with(itemView).load(applicationForm.imageUrl).into(itemView.findViewById<RoundedImageView>(R.id.imgFormImage))
        itemView.findViewById<TextView>(R.id.tvFormTitle)
            .text = applicationForm.title
    }
}
