/*
 * View extensions that build a Snackbar on the receiver view and show it at once; snack first runs
 * the caller's block on the Snackbar, for example to add an action.
 */
package selsano.view.util.extension

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a snack bar on the view.
 */
fun View.showSnackBar(snackBarText: String, timeLength: Int) {
    Snackbar.make(this, snackBarText, timeLength).show()
}
/**
 * Shows a snack.
 * @receiver View
 * @param message String
 * @param length Int
 * @param f Function1<Snackbar, Unit>
 */
fun View.snack(
    message: String,
    length: Int = Snackbar.LENGTH_LONG,
    f: Snackbar.() -> Unit
) {
    val snack = Snackbar.make(this, message, length)
    snack.f()
    snack.show()
}
