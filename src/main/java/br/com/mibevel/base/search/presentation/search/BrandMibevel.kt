package br.com.mibevel.base.search.presentation.search

import android.content.Context

import br.com.mibevel.service.MibevelApplication

/**
 * The brand's switches, kept as boolean resources of the app and read by name. A name the app does
 * not define reads as false.
 */
class BrandMibevel(private val context: Context) {

    fun boolean(name: String): Boolean {
        val id = context.resources.getIdentifier(name, "bool", context.packageName)
        return id != 0 && context.resources.getBoolean(id)
    }
}

fun brandMibevel(): BrandMibevel = BrandMibevel(MibevelApplication.getInstance() as Context)
