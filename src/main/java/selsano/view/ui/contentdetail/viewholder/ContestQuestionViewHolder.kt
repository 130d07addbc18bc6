/*
 * Shows one question of a contest with up to two answer choices, picking the question at random on
 * every bind. Rebinding the same contest can therefore show a different question. A contest with
 * no questions collapses the item to zero size instead.
 */
package selsano.view.ui.contentdetail.viewholder

import android.view.ViewGroup
import android.widget.TextView

import selsano.view.R
import selsano.view.data.model.internal.Contest
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.extension.fromHtmlCompat

class ContestQuestionViewHolder(parent: ViewGroup,
                                itemClickPositionCallback: (position: Int) -> Unit) : BaseViewHolder(parent, R.layout.item_contest_question) {

    init {
        itemView.setOnClickListener {
            itemClickPositionCallback(adapterPosition)
        }
    }

    fun bind(contest: Contest) {
        if (contest.questions.isNotEmpty()) {
            // indices.random() picks one valid index; with three questions it yields 0, 1 or 2.
            val contestQuestion = contest.questions[(contest.questions.indices).random()]
            // A holder collapsed for a contest without questions gets the layout's size back.
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            itemView.findViewById<TextView>(R.id.tvQuestionText).apply {
                text = contestQuestion.text.fromHtmlCompat()
            }

            // The first choice goes to the right-hand view and the second to the left. Any missing
            // choice clears its view, so a recycled holder shows no stale answer.
            if (contestQuestion.choices.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.tvChoiceRight).apply {
                    text = contestQuestion.choices[0].value
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvChoiceRight).text = null
            }

            if (contestQuestion.choices.size >= 2) {
                itemView.findViewById<TextView>(R.id.tvChoiceLeft).apply {
                    text = contestQuestion.choices[1].value
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvChoiceLeft).text = null
            }
        } else {
            itemView.layoutParams = ViewGroup.LayoutParams(0, 0)
        }
    }
}
