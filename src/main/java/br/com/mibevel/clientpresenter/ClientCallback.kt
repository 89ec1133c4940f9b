package br.com.mibevel.clientpresenter

import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.ClientToken
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order

/**
 * Holds the result listeners for client requests. Each one pairs an error path that receives a
 * MibevelError with a success path that receives the typed result.
 */
class ClientCallback {

    interface ClientReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: ClientData)

    }

    interface ClientAddressReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: ClientAddress)

    }

    interface AddressesReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: List<ClientAddress>)

    }

    interface StringReturn {

        fun returnError(error: MibevelError)

        /**
         * Receives the response body unparsed.
         */
        fun returnSuccess(result: String)

    }

    interface ClientTokenReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: ClientToken)

    }

    interface OrdersReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: List<Order>)

    }

    interface OrderReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: Order)

    }

    interface RegisterClientSalesChannelReturn {

        fun returnError(error: MibevelError)

        /**
         * Receives the response body unparsed.
         */
        fun returnSuccess(result: String)

    }

}
