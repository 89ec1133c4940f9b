/*
 * Base fragment that forwards loading, error and toast requests to its host activity when that
 * activity implements the matching interface. Otherwise the request is only logged, and this
 * includes the case where the fragment has no activity.
 */
package br.com.mibevel.utils.ui

import android.support.v4.app.Fragment
import android.util.Log
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

abstract class MibevelBaseFragment : Fragment(), LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {

    override fun showLoadingDialog(message: String?) {
        executeIfImplemented<LoadingDialogInterface> { it.showLoadingDialog(message) }
    }

    /**
     * Convenience overload that shows the loading dialog with a null message.
     */
    fun showLoadingDialog() {
        showLoadingDialog(null)
    }

    override fun dismissLoadingDialog() {
        executeIfImplemented<LoadingDialogInterface> { it.dismissLoadingDialog() }
    }

    override fun showError(error: MibevelError) {
        executeIfImplemented<ErrorHandlerInterface> { it.showError(error) }
    }

    override fun showToast(error: MibevelError) {
        executeIfImplemented<MibevelToastInterface> { it.showToast(error) }
    }

    override fun showToast(errors: List<MibevelError>) {
        executeIfImplemented<MibevelToastInterface> { it.showToast(errors) }
    }

    private inline fun <reified T : Any> executeIfImplemented(action: (T) -> Unit) {
        // Fragment.activity is null while the fragment is not attached, and a null activity falls
        // through to the log branch.
        val activity = activity
        when (activity) {
            is T -> action(activity)
            else -> Log.e(javaClass.simpleName, "Activity (${activity?.javaClass?.simpleName}) does not implement ${T::class.java}")
        }
    }
}
