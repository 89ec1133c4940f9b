package br.com.mibevel.shoppinglistpresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.model.ShoppingListResult

/**
 * Holds the result listeners of ShoppingListService. Each one pairs an error path that receives a
 * MibevelError with a success path that receives the typed result.
 */
class ShoppingListCallback {

    interface ShoppingListResultReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: ShoppingListResult)

    }

    interface ShoppingListReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: ShoppingList)

    }

    interface ShoppingListsReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: List<ShoppingList>)

    }

}
