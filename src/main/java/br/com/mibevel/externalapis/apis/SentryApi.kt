/*
 * Sets up Sentry error reporting once and registers a helper that adds user, store, build and
 * release details plus caller-set extras to each event built by the stored client. initialize must
 * run before sendInfo, which otherwise drops messages silently. The shared extra map is read each
 * time an event is built, so setExtra and putExtra affect events built afterwards, not earlier
 * ones. Tags are recomputed per event from ClientUtils, so a change of client data shows up in the
 * next report.
 */
package br.com.mibevel.externalapis.apis

import android.content.Context

import br.com.mibevel.externalapis.R
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.ClientUtils

import com.google.gson.Gson

import java.security.MessageDigest

import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory
import io.sentry.event.Event
import io.sentry.event.EventBuilder
import io.sentry.event.helper.EventBuilderHelper

object SentryApi {

    /**
     * Guards initialize so that Sentry.init and the helper registration happen at most once.
     */
    private var initialized: Boolean = false

    /**
     * Sentry API param names
     */
    object Param {
        const val product = "Product"
        const val product_id = "ProductId"
    }

    /**
     * Build extra object to add to report
     */
    internal val extra: HashMap<String, Any> by lazy { HashMap<String, Any>() }

    /**
     * Application context, held weakly
     */
    internal val context: Context by WeakLazy { MibevelApplication.getInstance() as Context }

    fun initialize() {
        if (!initialized) {
            initialized = true

            Sentry.init(
                    context.resources.getString(R.string.MIBEVEL_SENTRY_KEY),
                    AndroidSentryClientFactory(context))

            Sentry.getStoredClient().addBuilderHelper(object : EventBuilderHelper {

                /**
                 * Helper responsible to add release, build and client information
                 */
                override fun helpBuildingEvent(builder: EventBuilder) {

                    // Client data may be null, so each user tag below is added only when its field
                    // is present.
                    val data = ClientUtils.get()

                    // Add tag Token
                    if (data?.token != null) {
                        // The token is sent only as its SHA-256 hex digest, never in plain form.
                        builder.withTag("Token", digest(data.token))
                    }

                    // Add tag FirstName
                    if (data?.firstName != null) {
                        builder.withTag("FirstName", data.firstName)
                    }

                    // Add tag Email
                    if (data?.email != null) {
                        builder.withTag("Email", data.email)
                    }

                    builder.withTag("Store", context.resources.getString(R.string.app_name))

                    // Add tag Build
                    builder.withTag("Build", MibevelServiceConfig.buildHash)

                    try {
                        // If the package lookup throws, the exception is swallowed and the event
                        // goes out without a release.
                        builder.withRelease(context.packageManager.getPackageInfo(context.packageName, 0).versionName)
                    } catch (e: Exception) {
                    }

                    // Each value is serialized to JSON when the event is built; an exception stops
                    // the remaining extras from being added, but not the event.
                    try {

                        // Add Any extra data
                        for ((key, value) in extra) {
                            builder.withExtra(key, Gson().toJson(value))
                        }
                    } catch (e: Exception) {
                    }
                }
            })
        }
    }

    @JvmStatic
    fun sendInfo(message: String, other: Any? = null) {
        if (!initialized) return

        Sentry.capture(EventBuilder().apply {
            withLevel(Event.Level.INFO)
            withMessage(message)
            // Gson turns a null other into the string "null", so this extra is always present.
            withExtra("other", Gson().toJson(other))
        })
    }

    @JvmStatic
    fun setExtra(param: String, value: Any) {
        // Replaces rather than merges: earlier extras are dropped before the new pair is stored.
        extra.clear()
        extra[param] = value
    }

    @JvmStatic
    fun setExtra(param: String, value: Any, vararg others: Any) {
        extra.clear()
        extra[param] = value

        // Remaining arguments are read as key/value pairs; non-String keys are skipped
        var i = 0
        // The bound drops a trailing unpaired element: with others = ("a", 1, "b") the limit is 2,
        // so only a → 1 is added.
        while (i < others.size - others.size % 2) {
            val k = others[i]
            if (k is String) {
                extra[k] = others[i + 1]
            }
            i += 2
        }
    }

    @Deprecated("Use setExtra instead")
    fun putExtra(param: String, value: Any) {
        // Unlike setExtra, this adds to the existing extras without clearing them.
        extra.put(param, value)
    }

    /**
     * Each byte is formatted as two lowercase hex digits, so the result is always 64 characters
     * long.
     */
    private fun digest(value: String): String =
            MessageDigest.getInstance("SHA-256")
                    .digest(value.toByteArray(Charsets.UTF_8))
                    .joinToString("") { "%02x".format(it) }
}
