package br.com.mibevel.environmentpresenter

import br.com.mibevel.provider.model.DeviceInfo
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PostalCodeRangeResponse
import br.com.mibevel.provider.model.ReturnMessage

/**
 * Holds the result listeners for environment requests. Each one pairs an error path that receives
 * a MibevelError with a success path that receives the typed result.
 */
class EnvironmentCallback {

    interface StringReturn {

        fun returnError(error: MibevelError)

        /**
         * Receives the response body unparsed.
         */
        fun returnSuccess(result: String)

    }

    interface DeviceInfoReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: DeviceInfo)

    }

    interface PostalCodeRangeReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: PostalCodeRangeResponse)

    }

    interface MessageReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: ReturnMessage)

    }

}
