/*
 * A single mutable slot shared by the whole process; it stays null until code assigns it.
 */
package selsano.view.util.helper

/**
 * Keeps the Tag Manager container that was loaded at start, so that it can be refreshed later.
 */
object ContainerHolder {
    var containerHolder: com.google.android.gms.tagmanager.ContainerHolder? = null
}
