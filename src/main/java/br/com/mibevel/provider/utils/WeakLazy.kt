package br.com.mibevel.provider.utils

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

// Read-only delegate that keeps its value weakly and recreates it after collection
class WeakLazy<out T>(private val content: () -> T) {

    private var weak = WeakReference<T?>(null)

    /**
     * The reference is read once, so it can't be cleared between the check and the return. After
     * collection, content runs again, so it may run many times.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = weak.get() ?: content().also { weak = WeakReference(it) }

    /**
     * Present so a var can delegate here. Any assignment throws.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: @UnsafeVariance T): Nothing =
            throw RuntimeException("Can not reassign ${javaClass.simpleName}")
}
