/*
 * Collects stateless extension helpers shared across the app; each works only on its receiver and
 * arguments. Logging goes through android.util.Log under one default tag. The dp and px
 * conversions read Resources.getSystem().displayMetrics, so at density 2.0, 16.dpToPx() gives 32.0
 * and 32.pxToDp() gives 16.0. The Snackbar string-resource overloads resolve the text and delegate
 * to the String ones. suspendCoroutineAsync completes its Deferred only when function resumes the
 * continuation, so a function that never resumes it leaves the Deferred pending.
 */
package selsano.view.util

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.util.Log
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/**
 * Helper function to log the message that is called on with a custom [tag].
 */
fun String?.logInfo(tag: String = "SelsaNoLog") = Log.i(tag, toString())

/**
 * Helper function to log the message that is called on with a custom [tag].
 */
fun String?.logError(tag: String = "SelsaNoLog") = Log.e(tag, toString())

/**
 * Helper function to log the message that is called on with a custom [tag].
 */
fun String?.logDebug(tag: String = "SelsaNoLog") = Log.d(tag, toString())

/**
 * Helper function to log the message that is called on with a custom [tag].
 */
fun String?.logWtf(tag: String = "SelsaNoLog") = Log.wtf(tag, toString())

/**
 * Runs block after delay milliseconds on the calling thread's looper, so it must be called from a
 * thread that has a Looper.
 */
fun withDelay(delay: Long, block: () -> Unit) {
    // Handler() throws if the current thread has no Looper; the callback is never removed, so it
    // still fires if the caller has gone away.
    Handler().postDelayed({ block() }, delay)
}

/**
 * Converts a [Float] density presented dp to actual pixels.
 */
fun Float.dpToPx(): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    this,
    Resources.getSystem().displayMetrics
)
/**
 * Converts a [Int] density presented dp to actual pixels.
 */
fun Int.dpToPx() = toFloat().dpToPx()

/**
 * Converts a [Float] actual pixel dimension to density presented dp.
 */
fun Float.pxToDp() = this / Resources.getSystem().displayMetrics.density
/**
 * Converts a [Int] actual pixel dimension to density presented dp.
 */
fun Int.pxToDp() = toFloat().pxToDp()

/**
 *  Construct and show a standard Toast message in one go.
 *  @param msg The text string to show.
 */
fun Context.showToast(msg: String, duration: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(this, msg, duration).apply { show() }
/**
 * Show a standard Toast message in one go when you set the text string as a String resource.
 *  @param resId The id of the String resource.
 */
fun Context.showToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(this, getString(resId), duration).apply { show() }

/**
 * Display a standard Snackbar message in one go when you set the text string as a String resource.
 *  @param messageStringRes The id of the String resource.
 */
fun View.showSnackbar(
    @StringRes messageStringRes: Int,
    duration: Int = Snackbar.LENGTH_LONG
) = showSnackbar(
    resources.getString(messageStringRes),
    duration
)
/**
 * Display a standard Snackbar message in one go.
 *  @param msg The text string to show.
 */
fun View.showSnackbar(
    msg: String,
    duration: Int = Snackbar.LENGTH_LONG
) = Snackbar.make(this, msg, duration).apply { show() }

/**
 * Add a {@code Snackbar} action with the a String resource identifier for the action label.
 * @param actionTextStringRes the String resource identifier to use for the action label.
 * @param actionTextColor text color of the action text. If *null* the color is left unchanged.
 * @param listener callback to be invoked when the action is clicked.
 */
fun Snackbar.action(
    @StringRes actionTextStringRes: Int,
    actionTextColor: Int? = null,
    listener: (View) -> Unit
) =
    action(view.resources.getString(actionTextStringRes), actionTextColor, listener)

/**
 * Add a {@code Snackbar} action with the a String label.
 * @param actionText String label to use for the action.
 * @param actionTextColor text color of the action text. If *null* the color is left unchanged.
 * @param listener callback to be invoked when the action is clicked.
 */
fun Snackbar.action(
    actionText: String,
    actionTextColor: Int? = null,
    listener: (View) -> Unit
) {
    // Each click forwards the clicked view to listener.
    setAction(actionText) { listener(it) }

    // Passing null keeps the Snackbar's current action text color.
    actionTextColor?.also {
        // setActionTextColor takes a resolved color int, for example 0xFFFF0000.toInt() for opaque
        // red, not an R.color id, so a resource must be resolved before it is passed in.
        setActionTextColor(it)
    }
}


/**
 * Runs a callback-style [function] that resumes the given [Continuation] asynchronously, with the result in a [Deferred]
 */
fun <T> CoroutineScope.suspendCoroutineAsync(function: (Continuation<T>) -> Unit): Deferred<T> =
    async { suspendCoroutine(function) }

/**
 * A simple check using regexes to determine if a [String] is a valid email. Use cautiously in places with security concerns.
 */
fun String.isValidEmail(): Boolean {
    // Empty strings are rejected before the regex runs.
    return isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

/**
 * Returns trimmed text.
 */
fun EditText.trimmedText() = text?.toString()?.trim() ?: ""

/**
 * Sets the [enterFunction] callback for the enter key
 *
 * @param enterFunction - a function with no arguments that is called when the "Enter" key is pressed.
 */
fun EditText.setEnterKeyCallback(enterFunction: () -> Unit) {
    // Returning true consumes the action, so the IME's default handling (such as moving focus on
    // NEXT) does not happen for these five actions.
    setOnEditorActionListener { _, actionId, _ ->
        when (actionId) {
            // These are the action ids set by the field's imeOptions. A hardware Enter key usually
            // arrives as IME_NULL, which is not listed and so returns false.
            EditorInfo.IME_ACTION_GO,
            EditorInfo.IME_ACTION_NEXT,
            EditorInfo.IME_ACTION_SEND,
            EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_SEARCH -> {
                // Runs for each listed action, so a field configured for any of them triggers the
                // callback.
                enterFunction()
                true
            }

            else -> false
        }
    }
}

/**
 * Show the keyboard for the given [View]
 */
fun View.showKeyboard() {
    // applicationWindowToken is null until the view is attached to a window, so this has to run
    // after attachment.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // This toggles visibility, so calling it while the keyboard is already shown can hide it.
    imm.toggleSoftInputFromWindow(this.applicationWindowToken, InputMethodManager.SHOW_IMPLICIT, 0)
}

/**
 * Hide the keyboard for the given [View]
 */
fun View.hideKeyboard() {
    // Flags 0 hides the keyboard however it was shown; any attached view of the window can be
    // used.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // windowToken is null when the view is not attached to a window.
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Catches only Exception; Errors still propagate. A null result can also mean f returned null.
 */
fun <T> tryOrNull(f: () -> T): T? {
    // The try is an expression, so either f's value or the catch's null is returned. For example,
    // tryOrNull { "12".toInt() } returns 12, while tryOrNull { "x".toInt() } prints a
    // NumberFormatException and returns null.
    return try {
        f()
    } catch (e: Exception) {
        // Prints the full trace to standard error, which Android routes to logcat.
        e.printStackTrace()
        null
    }
}

/**
 * The return value of f is discarded; failures are only logged.
 */
fun <T> tryOrLog(f: () -> T) {
    // Unlike tryOrNull, no stack trace is printed, so only the exception's message reaches the
    // log, not its type or where it came from.
    try {
        // Use this only for side effects; tryOrNull gives back the value.
        f()
    } catch (e: Exception) {
        // A null message is logged as the text "null".
        e.message.logError()
    }
}

/**
 * The activity the fragment is attached to, or null.
 */
val Fragment.lifecycleActivity: FragmentActivity?
    get() = activity
