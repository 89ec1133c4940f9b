/*
 * Shows the store's configured order-by options as a selection list and reports the chosen
 * option's key rather than its displayed value. The options map is read once from StoreConfig at
 * construction; its values feed the list, and its keys are looked up by index when the positive
 * button is confirmed.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.R

class MibevelOrdinationSelectionDialog(context: Context) : MibevelSelectionDialog(context, null) {

    private val ordinations = StoreConfig.getInstance(context).getConfigurationJson(ConfigurationEnum.orderBy)
    /**
     * Becomes an empty list when no configuration is returned.
     */
    private val valuesToSelect = ArrayList<String>(ordinations?.values ?: emptyList())
    private var onOrdinationSelected: ((selection: String) -> Unit)? = null

    init {
        title = context.getString(R.string.order_by)
        selectionList = valuesToSelect
        init()
    }

    fun setOnOrdinationSelected(onOrdinationSelected: ((selection: String) -> Unit)?) {
        this.onOrdinationSelected = onOrdinationSelected
    }

    override fun setOnPositiveButton(text: String, listener: (Int, String) -> Unit) {
        // The passed text is ignored; the button label is always R.string.ordenation.
        super.setOnPositiveButton(context.getString(R.string.ordenation), listener)
    }

    override fun onPositiveButtonClicked(index: Int, value: String) {
        super.onPositiveButtonClicked(index, value)
        ordinations?.let {
            // Relies on the map's keys and values iterating in the same order, so confirming the
            // third shown value (index 2) returns the third key.
            val ordinationToReturn = ordinations.keys.toList()[index]

            onOrdinationSelected?.invoke(ordinationToReturn)
        }
    }
}
