package br.com.mibevel.utils.ui.interfaces

import br.com.mibevel.provider.model.MibevelError

/**
 * Shows messages in the toast notification.
 */
interface MibevelToastInterface {
    fun showToast(error: MibevelError)

    fun showToast(errors: List<MibevelError>)
}
