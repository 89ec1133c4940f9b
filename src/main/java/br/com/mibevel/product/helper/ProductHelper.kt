/*
 * Picks a sku and seller with a positive price from product data, falling back to defaults when
 * none qualify; the product overload feeds the sku pick into the seller pick.
 */
package br.com.mibevel.product.helper

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Seller
import br.com.mibevel.provider.model.Sku

object ProductHelper {
    fun getSkuAvailable(product: Product): Sku {
        // The fallback is the first sku, so an empty skus list throws before the loop.
        val skuAvailable = product.skus[0]

        for (sku in product.skus) {
            for (seller in sku.sellers) {
                if (seller.Price > 0) {
                    return sku
                }
            }
        }

        return skuAvailable
    }

    fun getSellerAvailable(sku: Sku): Seller {
        // Placeholder with price 0, returned when sellers is null or no seller has a positive
        // price.
        val newSeller = Seller()
        newSeller.Price = 0f

        if(sku.sellers == null) {
            return newSeller
        }

        for (seller in sku.sellers) {
            if (seller.Price > 0) {
                return seller
            }
        }

        return newSeller
    }

    fun getSellerAvailable(product: Product): Seller {
        val sku = getSkuAvailable(product)

        return getSellerAvailable(sku)
    }
}
