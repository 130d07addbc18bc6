// Stand-in for Google Play services (com.google.android.gms.common.api; not served here): the
// callback a PendingResult delivers to.
package com.google.android.gms.common.api

fun interface ResultCallback<R : Result> {
    fun onResult(result: R)
}
