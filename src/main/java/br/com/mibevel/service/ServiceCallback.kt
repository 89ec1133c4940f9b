package br.com.mibevel.service

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * Interface that controls the responsiveness from API calls.
 */
interface ServiceCallback {

    /**
     * Return a success with some string
     *
     * @param stringReturn String of Return
     */
    fun returnSuccess(stringReturn: String)

    /**
     * Return an error
     *
     * @param error The error.
     */
    fun returnError(error: MibevelError)

    /**
     * Separate callback for calls that report response headers instead of a body.
     */
    interface HeaderCallback {
        /**
         * Return a success with a Header with values.
         *
         * @param headers Header
         */
        fun returnHeader(headers: Map<String, String>)
    }

    companion object {

        /**
         * Adapts a ServiceObserver to this interface. A null observer is allowed: both callbacks
         * then do nothing. A success forwards the raw string to returnSuccess, and an error goes
         * to onError.
         */
        private fun <T> create(callback: ServiceObserver<T>?): ServiceCallback =
                object : ServiceCallback {
                    override fun returnSuccess(stringReturn: String) {
                        callback?.returnSuccess(stringReturn)
                    }

                    override fun returnError(error: MibevelError) {
                        callback?.onError(error)
                    }

                }
    }

}
