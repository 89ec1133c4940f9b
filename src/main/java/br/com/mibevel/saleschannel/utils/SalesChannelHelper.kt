/*
 * Applies, saves and restores the chosen SalesChannel. setSalesChannel changes the service base
 * URL and config before it checks login, so those changes hold even when it returns REQUIRE_LOGIN.
 * Only an OK result saves the channel as JSON in shared preferences, and getSalesChannel later
 * parses it back.
 */
package br.com.mibevel.saleschannel.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.ClientUtils
import com.google.gson.Gson
import kotlin.jvm.JvmStatic

@Suppress("unused")
object SalesChannelHelper {

    enum class SalesChannelSuccess {
        OK, REQUIRE_LOGIN
    }

    private const val SALES_CHANNEL_PREFERENCE = "SalesChannelPreference"

    @JvmStatic
    @Suppress("DEPRECATION")
    fun setSalesChannel(context: Context, channel: SalesChannel): SalesChannelSuccess {
        if (!channel.host.isNullOrEmpty()) {
            val uri = Uri.parse(MibevelServiceConfig.url)
            MibevelServiceConfig.url = "${uri.scheme}://${channel.host}"
        }

        MibevelServiceConfig.salesChannel = channel

        val clientData = ClientUtils.get()

        if (clientData != null && !TextUtils.isEmpty(clientData.token)) {
        }

        // Sales channels of type 1 require a logged-in client
        if (channel.type == 1 && TextUtils.isEmpty(ClientUtils.get()?.token)) {
            return SalesChannelSuccess.REQUIRE_LOGIN
        }

        MibevelConfig.getInstance().getSharedPreferences(context)
                .edit()
                .putString(SALES_CHANNEL_PREFERENCE, Gson().toJson(channel))
                .apply()

        return SalesChannelSuccess.OK
    }

    /**
     * Writes an empty string rather than removing the key, and getSalesChannel treats an empty
     * string as no channel.
     */
    @JvmStatic
    fun clearSalesChannel(context: Context) {
        MibevelConfig.getInstance().getSharedPreferences(context)
                .edit()
                .putString(SALES_CHANNEL_PREFERENCE, "")
                .apply()
    }

    @JvmStatic
    fun getSalesChannel(context: Context): SalesChannel? {
        val stringSalesChannel = MibevelConfig.getInstance().getSharedPreferences(context)
                .getString(SALES_CHANNEL_PREFERENCE, "")

        if (stringSalesChannel.isNullOrEmpty()) {
            return null
        }

        // Malformed stored JSON yields null instead of throwing.
        return try {
            Gson().fromJson(stringSalesChannel, SalesChannel::class.java)
        } catch (ex: Exception) {
            null
        }

    }
}
