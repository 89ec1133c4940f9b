package br.com.mibevel.configurationpresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.StorePreference

/**
 * Holds the result listeners for store configuration requests. Each one pairs an error path that
 * receives a MibevelError with a success path that receives the typed result.
 */
class ConfigurationCallback {

    interface MibevelThemeReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: MibevelTheme)

    }

    interface StorePreferenceReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: StorePreference)

    }

    interface NatureOperationReturn {

        fun returnError(error: MibevelError)

        /**
         * Receives the response body unparsed.
         */
        fun returnSuccess(result: String)

    }

}
