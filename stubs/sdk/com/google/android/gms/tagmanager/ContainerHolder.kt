// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager; not served here): holds a
// loaded container. Here its status is always success; refresh() only counts.
package com.google.android.gms.tagmanager

import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.Status

class ContainerHolder internal constructor(
    val containerId: String,
    override val status: Status
) : Result {

    var refreshCount: Int = 0
        private set

    /**
     * Only counts; the real refresh() fetches a newer container.
     */
    fun refresh() {
        refreshCount++
    }

    fun release() {}
}
