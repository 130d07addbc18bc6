// Stand-in for Google's User Messaging Platform (com.google.android.ump; not served here):
// parameters of a consent update request (none are used).
package com.google.android.ump

class ConsentRequestParameters private constructor() {
    class Builder {
        /**
         * Nothing can be set; the real builder takes an under-age tag and debug settings.
         */
        fun build(): ConsentRequestParameters = ConsentRequestParameters()
    }
}
