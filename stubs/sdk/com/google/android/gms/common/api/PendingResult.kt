// Stand-in for Google Play services (com.google.android.gms.common.api; not served here): a
// result that arrives later through a ResultCallback.
package com.google.android.gms.common.api

import java.util.concurrent.TimeUnit

abstract class PendingResult<R : Result> {
    abstract fun setResultCallback(callback: ResultCallback<R>)
    abstract fun setResultCallback(callback: ResultCallback<R>, maxWaitTime: Long, timeUnit: TimeUnit)
}
