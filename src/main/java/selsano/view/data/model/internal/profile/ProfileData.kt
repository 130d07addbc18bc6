/*
 * Bundles a profile's followed contents, saved videos and notifications; any of the three lists
 * may be null.
 */
package selsano.view.data.model.internal.profile

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

data class ProfileData(
    var followedContents: List<Content>?,
    var savedVideos: List<Video>?,
    var notifications: List<Notification>?
)
