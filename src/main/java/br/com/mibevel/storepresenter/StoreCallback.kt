package br.com.mibevel.storepresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.StoreLocation

/**
 * Holds the result listeners for store requests, like CartCallback.
 */
class StoreCallback {

    interface StoresReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: List<StoreLocation>)

    }

}
