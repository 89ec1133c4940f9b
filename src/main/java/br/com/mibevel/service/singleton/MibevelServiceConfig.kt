/*
 * Keeps app-wide service settings in SharedPreferences: the API URL, scope, session key, telesales
 * credentials and sales channel. Each setting is mirrored in a private in-memory field. A getter
 * returns that field when it is set; otherwise it loads the value from preferences and caches it.
 * URL and scope fall back to string resources, and the two model objects are stored as Gson JSON.
 * Setters update the field first and then persist with an asynchronous apply(). Read-only values
 * are also exposed: the Android device id, the package version name (falling back to "0.0.0") and
 * a fixed build hash.
 */
package br.com.mibevel.service.singleton

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

import br.com.mibevel.R
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.provider.model.TeleSalesCredentials
import br.com.mibevel.service.MibevelApplication

import com.google.gson.Gson

object MibevelServiceConfig {

    private const val SERVICE_URL_KEY = "ServiceUrlKey"
    private const val SALES_CHANNEL_KEY = "MibevelServiceConfigSalesChannelKey"
    private const val TELE_SALES_KEY = "MibevelServiceConfigTeleSalesKey"
    private const val SCOPE_KEY = "MibevelServiceConfigScopeKey"
    private const val SESSION_KEY = "SessionKey"
    /**
     * In-memory caches for the stored values. A null field means the value is not loaded yet, so
     * the matching getter reads preferences again.
     */
    private var mTeleSalesCredentials: TeleSalesCredentials? = null
    private var mSalesChannel: SalesChannel? = null
    private var mScope: String? = null
    private var mSessionKey: String? = null
    private var mUrl: String? = null
    @JvmStatic
    val buildHash: String
        get() = "95b870d3a"

    @JvmStatic
    val deviceId: String
        get() {
            // The key is stored with a leading space that is cut off before use
            val key = " android_id".substring(1)
            return Settings.Secure.getString(context.contentResolver, key)
        }
    @JvmStatic
    val versionName: String
        get() {
            // This fallback is returned when the package lookup throws; any exception is
            // swallowed.
            var versionCode = "0.0.0"
            try {
                versionCode = context.packageManager
                        .getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
            }

            return versionCode
        }
    private val context: Context
        get() = MibevelApplication.getInstance() as Context

    /**
     * The preferences are fetched from MibevelConfig on every access rather than held, so each
     * read and write goes through that call.
     */
    private val sharedPreference: SharedPreferences
        get() = MibevelConfig.getInstance().getSharedPreferences(context)

    @Deprecated("Use the static call", ReplaceWith("", imports = []))
    @JvmStatic
    val instance: MibevelServiceConfig
        get() = this


    @JvmStatic
    var url: String
        get() {
            // Cached in memory after the first read. Without a stored value, the
            // R.string.MIBEVEL_API resource is the default.
            if (mUrl != null)
                return mUrl as String

            val value = sharedPreference.getString(SERVICE_URL_KEY, context.getString(R.string.MIBEVEL_API))
            mUrl = value
            return value
        }
        set(value) {
            // Memory is updated before the asynchronous apply(), so later getters return the new
            // value even before it reaches disk.
            mUrl = value
            sharedPreference.edit().putString(SERVICE_URL_KEY, value).apply()

        }


    @JvmStatic
    var scope: String
        get() {
            if (mScope != null)
                return mScope as String

            // Defaults to the R.string.MIBEVEL_STORE_DEEPLINK resource when nothing is stored.
            val value = sharedPreference.getString(SCOPE_KEY, context.getString(R.string.MIBEVEL_STORE_DEEPLINK))
            mScope = value
            return value
        }
        set(value) {
            mScope = value
            sharedPreference.edit().putString(SCOPE_KEY, value).apply()

        }


    @JvmStatic
    var sessionKey: String
        get() {
            if (mSessionKey != null)
                return mSessionKey as String

            // Whatever value is read, including the default, is cached, so later reads skip
            // preferences until the setter runs.
            val value = sharedPreference.getString(SESSION_KEY, "")
            mSessionKey = value
            return value
        }
        set(value) {
            mSessionKey = value
            sharedPreference.edit().putString(SESSION_KEY, value).apply()

        }

    @JvmStatic
    var teleSalesCredentials: TeleSalesCredentials?
        get() {
            if (mTeleSalesCredentials == null) {
                try {
                    // A stored value that is not valid JSON for this type raises an exception,
                    // which is swallowed. The field stays null, so the next get tries the parse
                    // again.
                    mTeleSalesCredentials = Gson().fromJson(sharedPreference.getString(TELE_SALES_KEY, ""), TeleSalesCredentials::class.java)
                } catch (e: Exception) {
                    mTeleSalesCredentials = null
                }

            }
            return mTeleSalesCredentials
        }
        set(value) {
            mTeleSalesCredentials = value
            // Null clears both the cache and the stored key, so a later get cannot reload the old
            // credentials.
            if (value == null) {
                sharedPreference.edit().remove(TELE_SALES_KEY).apply()
            } else {
                sharedPreference.edit().putString(TELE_SALES_KEY, Gson().toJson(value)).apply()
            }
        }


    @JvmStatic
    var salesChannel: SalesChannel?
        get() {
            // Same load-and-cache rule as the telesales credentials: an unparsable value yields
            // null and is retried on each get.
            if (mSalesChannel == null) {
                try {
                    mSalesChannel = Gson().fromJson(sharedPreference.getString(SALES_CHANNEL_KEY, ""), SalesChannel::class.java)
                } catch (e: Exception) {
                    mSalesChannel = null
                }

            }
            return mSalesChannel
        }
        set(value) {
            mSalesChannel = value
            if (value == null) {
                sharedPreference.edit().remove(SALES_CHANNEL_KEY).apply()
            } else {
                sharedPreference.edit().putString(SALES_CHANNEL_KEY, Gson().toJson(value)).apply()
            }

        }
}
