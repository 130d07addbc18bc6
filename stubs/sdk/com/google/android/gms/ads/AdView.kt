// Stand-in for Google Mobile Ads (com.google.android.gms.ads; not served here): a banner view of
// one size. Loads always end in "no fill" (see BaseAdView).
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseAdView(context, attrs) {

    /**
     * Can be set again here; the real AdView throws if its size is set twice.
     */
    var adSize: AdSize? = null
}
