/*
 * Starts the Crashlytics crash reporter through Fabric at most once per process, using the
 * application instance as context; later initialize calls do nothing.
 */
package br.com.mibevel.externalapis.apis

import android.content.Context

import br.com.mibevel.service.MibevelApplication

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

object FabricApi {

    private var initialized: Boolean = false

    private val context: Context get() = MibevelApplication.getInstance() as Context

    fun initialize() {
        if (!initialized) {
            initialized = true
            Fabric.with(context, Crashlytics())
        }
    }
}
