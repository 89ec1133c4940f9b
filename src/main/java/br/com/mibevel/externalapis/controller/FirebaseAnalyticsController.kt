package br.com.mibevel.externalapis.controller

import android.content.Context

import br.com.mibevel.externalapis.apis.FirebaseAnalyticsApi
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.MibevelApplication

class FirebaseAnalyticsController : ExternalApisController {

    private val context: Context by WeakLazy { MibevelApplication.getInstance() as Context }

    override fun requirePermissions(): List<String> {
        return emptyList()
    }

    /**
     * Enabled when a Firebase app has been initialised for this application (by the Firebase
     * runtime, from the app's google-services values). FirebaseApp is looked up by name because
     * the Firebase runtime is not part of every build; without it, analytics stays off.
     */
    override fun isEnabled(): Boolean {
        return try {
            val firebaseApp = Class.forName("com.google.firebase.FirebaseApp")
            val apps = firebaseApp.getMethod("getApps", Context::class.java).invoke(null, context) as? List<*>
            apps != null && apps.isNotEmpty()
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    override fun create(): ExternalApisInterface {
        return FirebaseAnalyticsApi(context)
    }
}
