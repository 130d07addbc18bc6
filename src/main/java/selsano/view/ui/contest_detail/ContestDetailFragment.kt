/*
 * Shows one contest's details from values passed in the fragment arguments. When the view is
 * created, it reads five argument entries into string fields. The description and title go into
 * text views as plain text, and the rules text is rendered as HTML. The back icon hands control
 * back to the hosting activity.
 */
package selsano.view.ui.contest_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import selsano.view.R
import selsano.view.util.lifecycleActivity

class ContestDetailFragment : Fragment() {

    private lateinit var contestId: String
    private lateinit var contestTitle: String
    private lateinit var contestText: String
    private lateinit var contestDescription: String
    private lateinit var imgUrl: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contest_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_back_button)
            .setOnClickListener {
                lifecycleActivity!!.onBackPressed()
            }

        // If the arguments or a key are missing, calling toString on the null value gives the text
        // "null", so each lateinit field is always set before it is read and a missing value
        // appears as that word.
        contestId = arguments?.get("contestDetailId").toString()
        imgUrl = arguments?.get("contestDetailImg").toString()
        contestDescription = arguments?.get("contestDescription").toString()
        contestTitle = arguments?.get("contestTitle").toString()
        contestText = arguments?.get("contestText").toString()
        requireView().findViewById<TextView>(R.id.tv_contest_desc)
            .text = contestDescription
        requireView().findViewById<TextView>(R.id.tv_contest_info)
            .text = contestTitle
        // Legacy mode separates block-level HTML elements with blank lines, so the rules keep
        // their paragraph breaks.
        requireView().findViewById<TextView>(R.id.tv_rules)
            .text = HtmlCompat.fromHtml(contestText, HtmlCompat.FROM_HTML_MODE_LEGACY)

        requireView().findViewById<ConstraintLayout>(R.id.start_race_button)
            .setOnClickListener {
                val bundle = bundleOf(
                    "contestFormPageId" to contestId,
                    "contestPageImg" to imgUrl,
                    )
            }
    }
}
