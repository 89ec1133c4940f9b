package br.com.mibevel.utils.ui.interfaces

/**
 * Shows and hides the screen's loading dialog. A null message shows the default text.
 */
interface LoadingDialogInterface {
    fun showLoadingDialog(message: String? = null)

    fun dismissLoadingDialog()
}
