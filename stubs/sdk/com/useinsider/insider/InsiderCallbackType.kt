// Stand-in for the Insider SDK (com.useinsider.insider; not served here): kinds of callback.
package com.useinsider.insider

enum class InsiderCallbackType {
    NOTIFICATION_OPEN,
    INAPP_BUTTON_CLICK
}
