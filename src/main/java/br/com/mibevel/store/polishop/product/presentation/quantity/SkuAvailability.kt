package br.com.mibevel.store.polishop.product.presentation.quantity

import br.com.mibevel.provider.model.Sku

/**
 * Sku.isAvailable() read as a property, the form this package's code uses.
 */
val Sku.isAvailable: Boolean
    get() = isAvailable()
