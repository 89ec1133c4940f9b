/*
 * Decides at startup how the user picks a sales channel. It requests location permissions and
 * reads the configured sales channels. With none it closes, and with exactly one it hands that
 * channel straight to SalesChannelListActivity.onSelectSalesChannel. Otherwise it shows a start
 * screen built from the stored SalesChannelConfig, whose button opens SalesChannelListActivity for
 * a result. onActivityResult closes this screen according to the request code, and geofence setup
 * starts once the permission request is answered.
 */
package br.com.mibevel.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.base.utils.GeoFenceManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.SalesChannelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.helper.PermissionHelper
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.bumptech.glide.Glide
import com.google.gson.Gson

class SalesChannelStartActivity : MibevelBaseActivity() {

    /**
     * Request code for the permission helper; onRequestPermissionsResult never compares against
     * it.
     */
    private val PERMISSIONS_ID = 234

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PermissionHelper.checkAndRequestMultiplePermission(
            this, PERMISSIONS_ID, mutableListOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        )

        // Null when no sales-channel configuration exists; the isNullOrEmpty check below treats
        // null and an empty list the same way, closing the activity.
        val salesChanelsList = StoreConfig.getInstance(this).getConfigurationSalesChannels(ConfigurationEnum.SalesChannelType)?.salesChannels

        if (salesChanelsList.isNullOrEmpty()) {
            finish()
        } else if (salesChanelsList.size == 1) {
            // With a single channel it is selected directly, without showing this screen
            if (SalesChannelListActivity.onSelectSalesChannel(this, salesChanelsList[0], CLOSE_ANYWAY)) {
                finish()
            }
        } else {
            setContentView(R.layout.activity_sales_channel_start)
            val gson = Gson()

            // Converts the generic configuration into SalesChannelConfig by a JSON round trip; a
            // null configuration serializes to "null" and parses back to a null config, so every
            // field below falls back.
            val config: SalesChannelConfig? = gson.fromJson(
                gson.toJson(StoreConfig.getInstance(this).getConfiguration(ConfigurationEnum.SalesChannelConfig)),
                SalesChannelConfig::class.java
            )

            findViewById<TextView>(R.id.sales_channel_title).text = config?.title
            // Subtitle and button text fall back to string resources, while title, description and
            // short description are simply set to null when absent.
            findViewById<MibevelTextView>(R.id.sales_channel_subtitle).text = config?.subtitle ?: getString(R.string.app_name)
            findViewById<TextView>(R.id.sales_channel_description).text = config?.description
            findViewById<TextView>(R.id.sales_channel_short_description).text = config?.shortDescription
            findViewById<MibevelButton>(R.id.sales_channel_button).text = config?.button ?: getString(R.string.label_enter)

            // Description views are hidden when their text is missing instead of staying as blank
            // space.
            if (config?.description.isNullOrEmpty()) {
                findViewById<TextView>(R.id.sales_channel_description).gone()
            }

            if (config?.shortDescription.isNullOrEmpty()) {
                findViewById<TextView>(R.id.sales_channel_short_description).gone()
            }

            val image = config?.image

            // The image view is left untouched unless a non-empty image value is configured.
            if (!image.isNullOrEmpty()) {
                Glide.with(findViewById<ImageView>(R.id.sales_channel_image))
                    .load(image)
                    .into(findViewById<ImageView>(R.id.sales_channel_image))
            }

            findViewById<MibevelButton>(R.id.sales_channel_button).setOnClickListener {
                // onActivityResult closes this screen for this request only when the list returns
                // RESULT_OK, so backing out of the list returns here.
                startActivityForResult(Intent(this, SalesChannelListActivity::class.java), SELECTED_CHANNEL_RESULT)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runs for any request code and whether or not the permissions were granted.
        GeoFenceManager.initLocalization(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For CLOSE_ANYWAY the check is on the request code alone, so any result, including a
        // cancel, closes this screen.
        if (requestCode == CLOSE_ANYWAY) {
            finish()
        } else if (requestCode == SELECTED_CHANNEL_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        const val CLOSE_ANYWAY: Int = 8793
        const val SELECTED_CHANNEL_RESULT: Int = 64000
    }
}
