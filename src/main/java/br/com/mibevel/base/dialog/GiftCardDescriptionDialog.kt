/*
 * Shows a dialog with a gift card title and description, both filled from the store's configured
 * gift card name, and an OK button that closes it.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig

class GiftCardDescriptionDialog(context: Context) :
    AppCompatDialog(context) {

    var giftCardTitleText: TextView? = null
    var giftCardDescriptionText: TextView? = null

    init {
        setContentView(R.layout.dialog_gift_card_description)

        // A missing configuration value becomes an empty string, so both formatted strings are
        // still built without the name.
        val giftCardName =
            StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.giftCardName) ?: ""

        giftCardTitleText = findViewById(R.id.dialog_gift_card_title)
        giftCardTitleText?.text = context.getString(R.string.what_is_gift_card, giftCardName)

        giftCardDescriptionText = findViewById(R.id.gift_card_description_text)
        giftCardDescriptionText?.text =
            context.getString(R.string.gift_card_description, giftCardName)

        // The layout must contain this id; otherwise the non-null assertion throws during
        // construction.
        findViewById<View>(R.id.gift_card_description_ok)!!.setOnClickListener { dismiss() }

        // This runs after setContentView so the window fills the screen width while its height
        // fits the content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
