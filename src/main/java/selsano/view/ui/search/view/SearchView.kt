/*
 * A toolbar-style search bar that inflates its own layout, sizes itself to the theme's action bar
 * height or to a toolbarHeight attribute, and filters typed text. Focus drives a recent-searches
 * list: gaining focus shows the list, and clearFocus hides it along with the keyboard. A search
 * fires either from the enter key with the trimmed text or from tapping a recent entry, and both
 * go through the callback set by setOnSearchCallback. The list stays empty until
 * updateRecentSearches supplies it.
 */
package selsano.view.ui.search.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.regex.Pattern
import selsano.view.R
import selsano.view.ui.search.adapter.RecentSearchesRvAdapter
import selsano.view.util.hideKeyboard
import selsano.view.util.setEnterKeyCallback
import selsano.view.util.showKeyboard
import selsano.view.util.trimmedText
import kotlinx.android.synthetic.main.view_searchview.view.*

class SearchView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  // Null until setOnSearchCallback is called; the safe calls drop any search made before then.
  private var onSearchCallback: ((filter: String) -> Unit)? = null

  // Alphanumeric with Turkish chars
  private val searchRegexPattern = Pattern.compile("(\\w*[0-9A-Za-z\u011f\u00fc\u015f\u0131\u00f6\u00e7\u011e\u00dc\u015e\u0130\u00d6\u00c7 ]+\\w*)")

  init {
    // Get the default Actionbar height to be matched with ToolbarHeight
    var toolbarHeight = TypedValue().also {
      context.theme.resolveAttribute(android.R.attr.actionBarSize, it, true)
    }.let {
      TypedValue.complexToDimensionPixelSize(it.data, resources.displayMetrics)
    }

    LayoutInflater.from(context)
        .inflate(R.layout.view_searchview, this, true)

    attrs?.also {
      context.obtainStyledAttributes(it, R.styleable.SearchView, 0, 0).apply {
        // The SearchView styleable is merged with appcompat's, so the index comes from R
        toolbarHeight = getDimensionPixelSize(R.styleable.SearchView_toolbarHeight, toolbarHeight)
        // The TypedArray must be recycled once it has been read.
        recycle()
      }
    }

    // Set toolbarHeight
    viewToolbar.layoutParams.height = toolbarHeight
    // Set search input height with margins
    etSearch.height = toolbarHeight -
        ((lnrLytSearchView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) -
        ((lnrLytSearchView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)

    setListeners()
  }

  private fun setListeners() {
    // Losing focus goes through the overridden clearFocus, so the list, the divider and the
    // keyboard hide together.
    etSearch.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
      if (hasFocus) showRecentSearches() else clearFocus()
    }

    etSearch.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(input: Editable?) {
        if (input != null) {
          val inputLength = input.length
          val matcher = searchRegexPattern.matcher(input)
          // The whole text must match. On a failure only the last character is removed, and
          // because editing the Editable here triggers afterTextChanged again, the check repeats
          // on the shorter text until it matches or becomes empty.
          if (inputLength > 0 && !matcher.matches())
            input.delete(inputLength - 1, inputLength)

          // Read after any deletion, so the clear button reflects the final text.
          when (etSearch.text.isNotEmpty()) {
            true -> imgClearSearchInput.visibility = View.VISIBLE
            false -> imgClearSearchInput.visibility = View.GONE
          }
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    // The enter key sends trimmed text, whereas a recent-search click sends its string unchanged.
    etSearch.setEnterKeyCallback { onSearchCallback?.invoke(etSearch.trimmedText()); clearFocus() }

    imgClearSearchInput.setOnClickListener { etSearch.setText("") }
  }

  private fun showRecentSearches() {
    rvRecentSearches.visibility = View.VISIBLE
    viewDivider.visibility = View.VISIBLE
  }

  private fun onRecentSearchClick(searchText: String) {
    etSearch.setText(searchText)
    // Moves the cursor to the end of the inserted text.
    etSearch.setSelection(etSearch.text.length)
    onSearchCallback?.invoke(searchText)
    clearFocus()
  }

  fun hideRecentSearches() {
    rvRecentSearches.visibility = View.GONE
    viewDivider.visibility = View.GONE
  }

  override fun clearFocus() {
    super.clearFocus()
    hideRecentSearches()
    hideKeyboard()
  }

  fun setOnBackButtonClickListener(callback: () -> Unit) {
    findViewById<AppCompatImageButton>(R.id.imgBtnBack).setOnClickListener { callback() }
  }

  fun setOnSearchCallback(onSearch: (filterText: String) -> Unit) {
    onSearchCallback = onSearch
  }

  fun focusInput() {
    etSearch.requestFocus()
    showKeyboard()
  }

  fun disableInput() {
    etSearch.isEnabled = false
  }

  fun enableInput() {
    etSearch.isEnabled = true
  }

  fun updateRecentSearches(recentSearches: List<String>) {
    with(rvRecentSearches) {
      layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
      // Each call creates a new layout manager and adapter, which replace the previous list rather
      // than adding to it.
      adapter = RecentSearchesRvAdapter(recentSearches) { onRecentSearchClick(it) }
    }
  }

}
