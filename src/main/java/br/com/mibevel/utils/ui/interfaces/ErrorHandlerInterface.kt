package br.com.mibevel.utils.ui.interfaces

import br.com.mibevel.provider.model.MibevelError

/**
 * Shows an error to the user.
 */
interface ErrorHandlerInterface {
    fun showError(error: MibevelError)
}
