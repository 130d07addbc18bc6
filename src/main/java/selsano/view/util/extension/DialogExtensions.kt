/*
 * Builds the app's standard dialogs from a Context without showing them: a progress dialog with an
 * optional body line, a message dialog with a positive button and an optional negative button, and
 * a bottom sheet that lists options as bold clickable rows. Each function only creates and
 * configures the dialog, so callers must call show() themselves. The progress dialog cannot be
 * canceled by the user, so the caller also has to dismiss it. A bottom sheet row closes the sheet
 * before it runs that option's callback.
 */
package selsano.view.util.extension

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import selsano.view.R
import selsano.view.data.model.internal.common.ListDialogOptionModel
import selsano.view.util.pxToDp

/**
 * Creates a progress dialog.
 * @param body String?
 */
fun Context.createProgressDialog(body: String? = null): AlertDialog {
    val progressView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null)
    val tvBody = progressView.findViewById<TextView>(R.id.tvBody)
    // A null or empty body hides the text view, so the dialog shows only the rest of the progress
    // layout; the let block always yields Unit, so the elvis branch runs only for null.
    body?.let { if (it.isNotEmpty()) tvBody.text = it else tvBody.visibility = View.GONE }
            ?: run { tvBody.visibility = View.GONE }

    val alertDialogBuilder = AlertDialog.Builder(this).apply {
        setView(progressView)
        // Back presses and outside touches are ignored.
        setCancelable(false)
    }

    val alertDialog = alertDialogBuilder.create()
    // The transparent window background lets only the inflated layout show, without the dialog's
    // default frame behind it.
    alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    return alertDialog
}
/**
 * Creates a message dialog.
 * @param message String
 * @param title String
 * @param cancelable Boolean
 * @param showNegativeButton Boolean
 * @param positiveButtonText String
 * @param negativeButtonText String
 * @param positiveButtonClickListener Function0<Unit>
 * @param negativeButtonClickListener Function0<Unit>
 */
fun Context.createMessageDialog(
    message: String,
    title: String = getString(R.string.app_name),
    cancelable: Boolean = true,
    showNegativeButton: Boolean = false,
    positiveButtonText: String = getString(R.string.okay),
    negativeButtonText: String = getString(R.string.close),
    positiveButtonClickListener: (() -> Unit)? = null,
    negativeButtonClickListener: (() -> Unit)? = null) : AlertDialog {

    val alertDialogBuilder = AlertDialog.Builder(this).apply {
        setTitle(title)
        setMessage(message)
        setCancelable(cancelable)

        // The positive button is always added, and a null listener still closes the dialog when
        // the button is clicked.
        setPositiveButton(positiveButtonText) { _, _ ->
            positiveButtonClickListener?.invoke()
        }

        // When showNegativeButton is false, negativeButtonText and negativeButtonClickListener are
        // ignored.
        if (showNegativeButton) {
            setNegativeButton(negativeButtonText) { _, _ ->
                negativeButtonClickListener?.invoke()
            }
        }
    }

    return alertDialogBuilder.create()
}
/**
 * Creates bottom sheet dialog.
<br></br> * @param options multiple params that can be passed
 */
fun Context.createListBottomSheetDialog(
    vararg options: ListDialogOptionModel): BottomSheetDialog {

    //create bottom sheet dialog
    val bottomSheetDialog = BottomSheetDialog(this)
    //get dimensions
    val horizontalLineMarginPadding = resources.getDimensionPixelSize(
        R.dimen.spacing_8)
    val textMarginPadding = resources.getDimensionPixelSize(
        R.dimen.spacing_16)
    // The one-argument setTextSize used below reads its value in sp units, so the dimension goes
    // through pxToDp first.
    val txtSize = resources.getDimension(
        R.dimen.text_size_18).pxToDp()
    //get colors
    val optionTextColor = getCompatColor(R.color.alto)
    val containerBgColor = getCompatColor(R.color.elephant)

    // A ScrollView takes a single child, which is why the rows go into one vertical LinearLayout;
    // long option lists then scroll inside the sheet.
    val containerLayout = ScrollView(this).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundColor(containerBgColor)
    }

    //create container layout where texts are added
    val containerLinearLayout = LinearLayout(this).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.VERTICAL

        // Vertical padding only, so the first and last rows keep a gap from the sheet edges.
        setPaddingRelative(0, horizontalLineMarginPadding, 0, horizontalLineMarginPadding)
    }
    containerLayout.addView(containerLinearLayout)

    //typed value is required for retrieving attr values from context
    val typedValue = TypedValue()

    //highlight color for clickable text views in context
    theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)

    // Rows appear in vararg order from top to bottom; with no options, the sheet shows only the
    // padded empty container.
    options.forEach { option ->

        //create text view for option text
        val tvText = TextView(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPaddingRelative(textMarginPadding, textMarginPadding, textMarginPadding, textMarginPadding)

            // The theme attribute is resolved once, before the loop, and every row shares it: a
            // drawable reference fills resourceId, while a plain color leaves it 0 and puts the
            // color in data.
            if (typedValue.resourceId != 0) {
                //when we have attribute like ?selectableItemBackground (it gives us resource id)
                setBackgroundResource(typedValue.resourceId)
            } else {
                //colors, actual colors
                setBackgroundColor(typedValue.data)
            }
            setTextColor(optionTextColor)
            // Keeps the text view's current typeface family and applies the bold style to it.
            setTypeface(typeface, Typeface.BOLD)
            setTextSize(txtSize)
            text = option.optionLabel
            // The sheet is dismissed before the callback runs, so the callback runs after the
            // sheet has been asked to close.
            setOnClickListener {
                //dismiss bottom sheet, selected()
                bottomSheetDialog.dismiss()
                option.selectedCallback.invoke()
            }
        }

        //add created text view to linear layout
        containerLinearLayout.addView(tvText)
    }

    //set content view to bottom sheet
    bottomSheetDialog.setContentView(containerLayout)

    return bottomSheetDialog
}
