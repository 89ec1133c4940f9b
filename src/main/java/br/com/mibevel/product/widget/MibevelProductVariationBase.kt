package br.com.mibevel.product.widget

import br.com.mibevel.provider.model.OrderVariation

/**
 * The Kotlin half of MibevelProductVariation: declared here so that Kotlin implementers can
 * override type as a property.
 */
interface MibevelProductVariationBase {
    /**
     * The variation whose name keys Sku.variations, or null for a page with no variation level.
     */
    val type: OrderVariation?
}
