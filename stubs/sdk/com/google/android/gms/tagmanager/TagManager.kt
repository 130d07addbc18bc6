// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager; not served here). Nothing
// is fetched or sent: loading a container answers (on the main looper) with a holder whose status
// is success, and data layer pushes are kept in dataLayer.pushes for tests. One instance serves
// every Context.
package com.google.android.gms.tagmanager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import java.util.concurrent.TimeUnit

class TagManager private constructor() {

    val dataLayer: DataLayer = DataLayer()

    var isVerboseLoggingEnabled: Boolean = false
        private set

    /** Container ids given to loadContainerPreferFresh(), oldest first. */
    val loadedContainerIds: List<String> get() = synchronized(containerIds) { containerIds.toList() }
    private val containerIds = ArrayList<String>()

    fun setVerboseLoggingEnabled(enabled: Boolean) {
        isVerboseLoggingEnabled = enabled
    }

    /**
     * The default container resource id is ignored and nothing is fetched or read from disk; the
     * holder always reports success, so no fallback to the default container ever happens.
     */
    fun loadContainerPreferFresh(
        containerId: String,
        defaultContainerResourceId: Int
    ): PendingResult<ContainerHolder> {
        synchronized(containerIds) { containerIds.add(containerId) }
        return ContainerResult(ContainerHolder(containerId, Status.RESULT_SUCCESS))
    }

    /** Test hook: forgets pushes and loaded containers. */
    fun reset() {
        dataLayer.clear()
        synchronized(containerIds) { containerIds.clear() }
    }

    private class ContainerResult(private val holder: ContainerHolder) : PendingResult<ContainerHolder>() {
        override fun setResultCallback(callback: ResultCallback<ContainerHolder>) {
            Handler(Looper.getMainLooper()).post { callback.onResult(holder) }
        }

        /**
         * The wait limit is ignored, so a timeout status is never delivered.
         */
        override fun setResultCallback(callback: ResultCallback<ContainerHolder>, maxWaitTime: Long, timeUnit: TimeUnit) =
            setResultCallback(callback)
    }

    companion object {
        private val instance = TagManager()

        @JvmStatic
        fun getInstance(context: Context): TagManager = instance
    }
}
