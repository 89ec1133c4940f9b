/*
 * Two listener interfaces: one delivers a list of StoreShoplist and one delivers a single
 * StoreShoplist. Each request ends in either returnError with a MibevelError or returnSuccess with
 * the result.
 */
package br.com.mibevel.shoppinglistpresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.StoreShoplist

/**
 * Holds the result listeners of ShoppingListServiceV1 (the Organomix list service).
 */
class ShoppingListCallbackV1 {

    interface StoreShoplistsReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: List<StoreShoplist>)

    }

    interface StoreShoplistReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: StoreShoplist)

    }

}
