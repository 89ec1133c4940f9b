package br.com.mibevel.homepresenter

import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.model.MibevelError

/**
 * Holds the result listener for the home request. It pairs an error path that receives a
 * MibevelError with a success path that receives the home.
 */
class HomeCallback {

    interface HomeReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: Home)

    }

}
