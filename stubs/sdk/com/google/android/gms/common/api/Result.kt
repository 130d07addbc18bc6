// Stand-in for Google Play services (com.google.android.gms.common.api; not served here): a
// result carrying a Status.
package com.google.android.gms.common.api

interface Result {
    val status: Status
}
