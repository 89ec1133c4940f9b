/*
 * Acts as the app's launch entry point: the activity starts no UI of its own, hands its intent to
 * openApp and closes itself. openApp loads favorites, starts localization and geofence tracking
 * when each is enabled, allowed and not yet running, and then picks one route: the telesales flow,
 * the sales channel, or the home screen plus an optional store screen. After that, on every route,
 * it opens any link passed in EXTRA_OPEN_URI. Telesales is checked before the sales channel, so
 * the sales channel only runs when telesales is switched off.
 */
package br.com.mibevel.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils

import br.com.mibevel.base.utils.GeoFenceManager
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.favorite.FavoriteManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.TeleSalesCredentials
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.saleschannel.controller.SalesChannelController
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig

import com.google.gson.Gson

class FastSplashScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // openApp starts the next screens from this activity's context, so it must run before
        // finish closes the activity.
        FastSplashScreen.openApp(this, intent)
        finish()
    }


    companion object {

        const val EXTRA_OPEN_URI = "ExtraOpenUri"
        const val EXTRA_OPEN_STORE_LOCATION_ID = "ExtraOpenStoreLocationId"

        @JvmStatic
        fun openApp(ctx: Context, fromIntent: Intent?) {
            FavoriteManager.load(ctx)

            if (GeoFenceManager.isLocalizationEnabled(ctx)) {
                if (GeoFenceManager.canInitLocalization(ctx)) {
                    // The started flags stop a repeat launch in the same process from initializing
                    // tracking a second time; the geofence block below follows the same rule.
                    if (!GeoFenceManager.isLocalizationStarted) {
                        GeoFenceManager.initLocalization(ctx)
                    }
                }
            }

            if (GeoFenceManager.isGeoFenceEnabled(ctx)) {
                if (GeoFenceManager.canInitGeoFence(ctx)) {
                    if (!GeoFenceManager.isGeoFenceStarted) {
                        GeoFenceManager.initGeoFence(ctx)
                    }
                }
            }

            // The && short-circuits, so openSalesChannel runs only when openTelesales returns
            // false, and the home redirect runs only when both return false.
            if (!openTelesales(ctx, fromIntent) && !openSalesChannel(ctx, fromIntent)) {

                RedirectController.redirect(ctx, ModuleName.HOME, fromIntent)
                // The store screen is started after the home redirect, so it opens on top of home
                // when the store id extra is present.
                openStoreLocation(ctx, fromIntent)

            }

            // This runs on every route, including the telesales login, and does nothing when the
            // extra is missing or empty.
            fromIntent?.getStringExtra(EXTRA_OPEN_URI)?.let {

                if (!it.isEmpty()) {

                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))

                    // NEW_TASK is needed because ctx may be a Context that is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    // Any failure to start the view intent is swallowed, for example when no app
                    // can handle the URI.
                    try {
                        ctx.startActivity(intent)
                    } catch (ignored: Exception) {

                    }
                }
            }

        }

        /**
         * Returns true whenever the telesales login flag is on, whichever of the three screens it
         * opened, so the caller skips the other routes.
         */
        private fun openTelesales(ctx: Context, fromIntent: Intent?): Boolean {

            if (StoreConfig.getInstance(ctx).getConfigurationBoolean(ConfigurationEnum.shouldShowTeleSalesLogin)) {

                val shared = MibevelConfig.getInstance().getSharedPreferences(ctx)

                val strJson = shared.getString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, "")

                if (TextUtils.isEmpty(strJson)) {

                    val loginIntent = Intent(ctx, TeleSalesLogin::class.java)

                    ctx.startActivity(loginIntent)

                } else {

                    val teleSalesCredentials = Gson().fromJson(strJson, TeleSalesCredentials::class.java)

                    // The parsed credentials are stored globally before branching, so the screen
                    // that opens next can read them.
                    MibevelServiceConfig.teleSalesCredentials = teleSalesCredentials

                    // All three fields set opens home. Only utm empty opens seller selection. Any
                    // other mix, such as an empty email, opens the login screen again.
                    if (!TextUtils.isEmpty(teleSalesCredentials.utm) &&
                            !TextUtils.isEmpty(teleSalesCredentials.email) &&
                            !TextUtils.isEmpty(teleSalesCredentials.password)) {

                        RedirectController.redirect(ctx, ModuleName.HOME, fromIntent)

                    } else if (TextUtils.isEmpty(teleSalesCredentials.utm) &&
                            !TextUtils.isEmpty(teleSalesCredentials.email) &&
                            !TextUtils.isEmpty(teleSalesCredentials.password)) {

                        val intent = Intent(ctx, TeleSalesSellerSelect::class.java)

                        ctx.startActivity(intent)

                    } else {
                        val loginIntent = Intent(ctx, TeleSalesLogin::class.java)

                        ctx.startActivity(loginIntent)
                    }
                }
                return true
            }

            return false
        }

        private fun openSalesChannel(ctx: Context, fromIntent: Intent?): Boolean {
            if (SalesChannelController.hasSalesChannel()) {
                // A null launch intent is replaced with an empty Intent before it is passed to the
                // sales channel.
                SalesChannelController.openSalesChannel(ctx, fromIntent ?: Intent())
                return true
            }
            return false
        }


        /**
         * Returns whether the store screen was started, but openApp ignores the result.
         */
        private fun openStoreLocation(ctx: Context, fromIntent: Intent?): Boolean {

            if (fromIntent != null) {
                val storeKeyId: Int

                if (fromIntent.hasExtra(EXTRA_OPEN_STORE_LOCATION_ID)) {
                    storeKeyId = fromIntent.getIntExtra(EXTRA_OPEN_STORE_LOCATION_ID, -1)
                    // -1 is both the default and the "no store" marker, so a real store id of -1
                    // can never be opened.
                    if (storeKeyId == -1) return false

                    val storeLocationIntent = Intent(ctx, StoresActivity::class.java)
                    storeLocationIntent.putExtra("StoreKeyId", storeKeyId)

                    ctx.startActivity(storeLocationIntent)

                    return true
                }
            }
            return false
        }
    }
}
