/*
 * Base dialog that forwards error, loading and toast requests to the activity that getActivity
 * resolves from the dialog's context. Each request runs only if that activity implements the
 * matching interface, and otherwise it only writes an error to the log. The dialog also offers two
 * helpers that set the window width while the height keeps wrapping its content.
 */
package br.com.mibevel.utils.ui

import android.content.Context
import android.graphics.Point
import android.support.v7.app.AppCompatDialog
import android.util.Log
import android.view.WindowManager
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.extensions.getActivity
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

abstract class MibevelBaseDialog(private val mContext: Context) : AppCompatDialog(mContext), ErrorHandlerInterface, LoadingDialogInterface, MibevelToastInterface {

    override fun showError(error: MibevelError) {
        executeIfImplemented<ErrorHandlerInterface> { it.showError(error) }
    }

    override fun showLoadingDialog(message: String?) {
        executeIfImplemented<LoadingDialogInterface> { it.showLoadingDialog(message) }
    }

    override fun dismissLoadingDialog() {
        executeIfImplemented<LoadingDialogInterface> { it.dismissLoadingDialog() }
    }

    override fun showToast(error: MibevelError) {
        executeIfImplemented<MibevelToastInterface> { it.showToast(error) }
    }

    override fun showToast(errors: List<MibevelError>) {
        executeIfImplemented<MibevelToastInterface> { it.showToast(errors) }
    }

    fun expandWidth() {
        val window = window
        // Without a window there is nothing to lay out, so the call does nothing.
        if (window != null) {
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = manager.defaultDisplay
            val point = Point()
            display.getSize(point)

            // The width is four fifths of the screen width in integer pixels. For example, 1080
            // becomes 4320 / 5 = 864.
            window.setLayout((point.x * 4) / 5, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    fun expandWidthToMax() {
        val window = window
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Because T is reified, the is-check tests the real interface at run time. A null activity
     * fails that check and is logged with "null" as its name.
     */
    private inline fun <reified T : Any> executeIfImplemented(action: (T) -> Unit) {
        val activity = getActivity(context)
        when (activity) {
            is T -> action(activity)
            else -> Log.e(javaClass.simpleName, "Activity (${activity?.javaClass?.simpleName}) does not implement ${T::class.java}")
        }
    }
}
