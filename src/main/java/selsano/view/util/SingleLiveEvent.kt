/*
 * Wraps each observer so that it fires only while a value set since the last delivery is pending.
 * setValue raises the flag and the first wrapped observer to run clears it, so with several
 * observers only one of them receives each value.
 */
package selsano.view.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A [MutableLiveData] that hands each new value to its observers once, so that an event (a
 * navigation, a dialog) is not repeated when an observer comes back.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        })
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
