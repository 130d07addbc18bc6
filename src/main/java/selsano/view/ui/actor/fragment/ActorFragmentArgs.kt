/*
 * Carries the required, non-null actor argument between a Bundle and a typed object under the key
 * "actor". toBundle writes it as Parcelable when Actor implements that, otherwise as Serializable,
 * and throws if Actor implements neither. fromBundle reverses this and rejects a missing key or a
 * null value.
 */
package selsano.view.ui.actor.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import selsano.view.data.model.internal.actor.Actor

data class ActorFragmentArgs(
    val actor: Actor
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Both checks test the Actor class rather than the instance, so every call takes the same
        // branch.
        if (Parcelable::class.java.isAssignableFrom(Actor::class.java)) {
            result.putParcelable("actor", this.actor as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Actor::class.java)) {
            result.putSerializable("actor", this.actor as Serializable)
        } else {
            throw UnsupportedOperationException(Actor::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ActorFragmentArgs {
            // Setting the class loader lets the bundle rebuild Actor objects when it is read.
            bundle.classLoader = ActorFragmentArgs::class.java.classLoader
            val __actor : Actor?
            if (bundle.containsKey("actor")) {
                if (Parcelable::class.java.isAssignableFrom(Actor::class.java) ||
                        Serializable::class.java.isAssignableFrom(Actor::class.java)) {
                    // A key stored with a null value yields null here, which is rejected just
                    // below.
                    __actor = bundle.get("actor") as Actor?
                } else {
                    throw UnsupportedOperationException(Actor::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__actor == null) {
                    throw IllegalArgumentException("Argument \"actor\" is marked as non-null but was passed a null value.")
                }
            } else {
                // A bundle without the key is rejected, because this argument has no default.
                throw IllegalArgumentException("Required argument \"actor\" is missing and does not have an android:defaultValue")
            }
            return ActorFragmentArgs(__actor)
        }
    }
}
