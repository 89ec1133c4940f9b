/*
 * Keeps the app's last known location in a process-wide singleton and lets callers wait for the
 * first fix. The setter ignores null. When the first non-null value arrives, it posts an event on
 * the default EventBus, and that event reaches each one-shot subscriber that
 * registerForRealLocation has registered. Until a fix arrives, latitude and longitude fall back to
 * fixed coordinates, and distances are null.
 */
package br.com.mibevel.utils.base

import android.location.Location

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object MyLocation {

    interface Listener {
        fun onLocation(location: Location?)
    }

    /**
     * Serves as both the event and a one-shot subscriber: each instance unregisters itself on the
     * first event it receives. Public, as EventBus calls its subscriber method by reflection.
     */
    open class ListenerForEventBus(val location: Location? = null) {

        @Subscribe(threadMode = ThreadMode.MAIN)
        open fun onEvent(event: ListenerForEventBus) {
            EventBus.getDefault().unregister(this)
        }
    }

    var location: Location? = null
        set(value) {
            if (value == null) return
            // Records whether this is the first fix, so the event is posted only on the change
            // from no location to a location; later updates post nothing.
            val i = field == null
            field = value
            if (i) EventBus.getDefault().post(ListenerForEventBus(value))
        }

    fun getLatitude(): Double {
        return location?.latitude ?: -22.8704839
    }

    fun getLongitude(): Double {
        return location?.longitude ?: -43.4315625
    }

    fun isRealLocation(): Boolean {
        return location != null
    }

    fun getDistanceTo(location: Location?): Float? {
        if (location == null || this.location == null) return null

        return this.location?.distanceTo(location)
    }

    fun getDistanceFormatted(location: Location?): String? = getDistanceFormatted(getDistanceTo(location))

    fun getDistanceFormatted(distance: Float?): String? {
        return when {
            distance == null -> null
            distance < 1000 -> "$distance m"
            else -> String.format(Locale.US, "%.02f", distance / 1000) + " Km"
        }
    }

    fun registerForRealLocation(listener: MyLocation.Listener?) {
        when {
            isRealLocation() -> listener?.onLocation(location)
            else -> EventBus.getDefault().register(object : ListenerForEventBus() {
                override fun onEvent(event: ListenerForEventBus) {
                    super.onEvent(event)
                    listener?.onLocation(event.location)
                }
            })
        }
    }
}
