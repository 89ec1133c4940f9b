/*
 * Gets an order's bank slip and shows it once storage permissions are held. The public download
 * stores the order and either requests permissions with the caller's code or continues at once,
 * and the host calls onPermissionResult after the user answers. The private download then opens a
 * web url, fetches the pdf url into a per-order file, opens a saved file, or has the server
 * generate the slip once and retries.
 */
package br.com.mibevel.orders.utils

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.widget.Toast
import br.com.mibevel.orders.R
import br.com.mibevel.orders.manager.OrderManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.ServiceFile
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.FileUtil
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import java.io.File

class BankSlipDownload(
        private val activity: MibevelBaseActivity,
        private val loading: LoadingDialogInterface,
        private val errorHandler: ErrorHandlerInterface) {
    companion object {
        const val REQUEST_PERMISSION = 7254
    }

    /**
     * Set by the public download, so calling onPermissionResult first throws
     * UninitializedPropertyAccessException; it is replaced by the server's result after
     * generation.
     */
    private lateinit var order: Order

    fun download(order: Order, code: Int) {
        this.order = order
        // Both permissions are required; if either is missing, nothing more happens until the host
        // calls onPermissionResult.
        if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), code)
        } else {
            download()
        }
    }

    /**
     * Only read permission is rechecked here; when granted, the flow continues with generation
     * allowed.
     */
    fun onPermissionResult() {
        if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, activity.getString(R.string.permission_check_error), Toast.LENGTH_SHORT).show()
        } else {
            download()
        }
    }

    private fun generateBankSlip() {
        loading.showLoadingDialog()
        OrderManager.generateBankSlip(order, object: ServiceObserver<Order>(Order::class.java) {
            override fun onSuccess(result: Order) {
                // The returned order may now carry a pdf url; passing false makes a still missing
                // slip end the flow instead of generating again.
                order = result
                download(false)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                errorHandler.showError(error)
            }
        })
    }

    private fun download(canGenerateBankSlip: Boolean = true) {
        // For example, order 123 maps to <external storage>/mobfiqpdf/123.pdf, which serves as
        // both the saved copy and the download target.
        val path = Environment.getExternalStorageDirectory().toString() + "/mobfiqpdf/" + order.orderId + ".pdf"
        val file = File(path)
        // Only the first payment entry is read; generation is needed only when there is neither a
        // pdf url nor a saved file.
        if(order.paymentData?.get(0)?.pdfUrl == null && !file.exists()) {
            if(canGenerateBankSlip) {
                generateBankSlip()
            } else {
                // Dismisses the dialog that generateBankSlip showed before this second pass.
                loading.dismissLoadingDialog()
            }

            return
        }

        loading.showLoadingDialog()
        // url bank slip
        if(order.paymentData?.get(0)?.url != null &&
                StoreConfig.getInstance(activity).getConfigurationBoolean(ConfigurationEnum.hasBillet)) {
            activity.dismissLoadingDialog()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(order.paymentData[0].url)

            try {
                activity.startActivity(intent)
            } catch (e: Exception) { }

            return
        }
        // If the folder is absent and cannot be created, the flow ends with an error carrying code
        // -4.
        if (!file.parentFile.exists()) {
            if (!file.parentFile.mkdir()) {
                loading.dismissLoadingDialog()
                val error = MibevelError()
                error.code = -4
                errorHandler.showError(error)
                return
            }
        }

        // A pdf url is always fetched again over any saved file; only without one is the existing
        // file opened directly.
        if(order.paymentData?.get(0)?.pdfUrl != null) {
            val url = order.paymentData[0].pdfUrl
            ServiceFile.get(url, file, object: ServiceFile.Callback {
                override fun onSuccess(file: File) {
                    loading.dismissLoadingDialog()
                    openFile(file)
                }

                override fun onError(error: MibevelError) {
                    loading.dismissLoadingDialog()
                    errorHandler.showError(error)
                }
            })
        } else {
            loading.dismissLoadingDialog()
            openFile(file)
        }
    }

    /**
     * Uses a content uri from FileUtil and grants read access to the chosen viewer; NO_HISTORY
     * keeps the viewer off the back stack.
     */
    fun openFile(file: File) {
        try {
            val fileUri = FileUtil.getFileUriByProvider(activity, file)

            activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(fileUri, "application/pdf")
                flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }, "Abrir boleto"))
        } catch (e: Exception) { }
    }
}
