/*
 * Adds an email field and a message field to a generic information dialog, validates them, and
 * sends a bug report to the environment service. The report carries device, app and cart details.
 * Sending starts only from the OK button and only when both fields pass validation, with a loading
 * indicator shown during the call. On success it shows a confirmation, closes itself and finishes
 * the owning activity. On failure it shows the error and stays open.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import android.os.Build
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.environmentpresenter.EnvironmentCallback
import br.com.mibevel.environmentpresenter.EnvironmentService
import br.com.mibevel.provider.model.BugReport
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.DeviceUtil
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.validate

class ReportBugDialog(context: Context) : MibevelDialog(context, MibevelDialog.Type.INFORMATION) {

    private val email: EditText
    private val message: EditText

    init {
        // The description's parent is the container. The inflated view is not attached on
        // inflation and is inserted right after the description, so the inputs appear between the
        // description text and the buttons.
        val group = description.parent as ViewGroup

        val view = LayoutInflater.from(context).inflate(R.layout.widget_report_bug_text_view, group, false)
        group.addView(view, group.indexOfChild(description) + 1)

        email = view.findViewById(R.id.report_bug_email)
        message = view.findViewById(R.id.report_bug_text)
        icon.gone()

        setTitle("Reletar problema")
        setDescription(R.string.title_please_describe_problem)

        setCancelText(R.string.label_cancel)
        setOnCancelClickListener(View.OnClickListener {
            dismiss()
        })

        setOkText(R.string.label_send)
        setOnOkClickListener(View.OnClickListener {
            sendReport()
        })
    }

    /**
     * Email rules run in order, non-empty first and then the email pattern. Each error string sits
     * at the same index as its rule. The email result is passed into the message check, so the
     * returned value covers both fields.
     */
    private fun isValid(): Boolean {


        var valid = email.validate(
            arrayOf(
                { it.isNotEmpty() },
                { Patterns.EMAIL_ADDRESS.matcher(it).matches() }
            ),
            true,
            arrayOf(R.string.error_email_not_informed, R.string.error_invalid_email_format)
        )

        return message.validate(
            { it.isNotEmpty() },
            valid,
            R.string.error_specify_error_found
        )
    }

    private fun sendReport() {

        // If validation fails, no request is made and the dialog stays open for correction.
        if (!isValid()) return

        val emailBugReport = email.text.toString()
        val playerId = DeviceUtil.getDeviceInfo(context, DeviceUtil.InfoType.OneSignalPlayerId)
        val deviceId = DeviceUtil.getDeviceId(context)
        val soVersion = Build.VERSION.RELEASE
        val appName = context.getString(R.string.app_name)
        val appVersionName = MibevelServiceConfig.versionName
        val appVersionCode = MibevelServiceConfig.buildHash
        val cartId = CartRepository.getInstance(context).getCartId()

        // The body has one bold label per line, and the free-text description comes last on its
        // own line.
        val messageBody = "**Email: ** $emailBugReport" +
            "\n**Player Id: ** $playerId" +
            "\n**Device Id: ** $deviceId" +
            "\n**Platform: ** Android" +
            "\n**SO Version: ** $soVersion" +
            "\n**App Name: ** $appName" +
            "\n**App Version: ** $appVersionName" +
            "\n**App Build: ** $appVersionCode" +
            "\n**CartId: ** $cartId" +
            "\n**Descrição: ** \n${message.text}"

        val report = BugReport()
        report.subject = context.getString(R.string.label_report_bug)
        report.message = messageBody
        report.email = email.text.toString()
        report.store = "${context.getString(R.string.app_name)} ${MibevelServiceConfig.versionName}"

        // The loading indicator is shown before the asynchronous call, and both callbacks dismiss
        // it.
        showLoadingDialog()

        EnvironmentService.getInstance(context)
            .bugReport(report, object : EnvironmentCallback.MessageReturn {
                override fun returnSuccess(msg: ReturnMessage) {
                    // The confirmation is a separate dialog, so it stays visible after this one is
                    // dismissed. If ownerActivity is null, no activity is finished.
                    val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION)
                    dialog.setTitle(R.string.label_report_bug)
                    dialog.setDescription(R.string.message_bug_report_success)
                    dialog.show()
                    dismissLoadingDialog()
                    dismiss()
                    ownerActivity?.finish()
                }

                override fun returnError(err: MibevelError) {
                    // This dialog remains open with its inputs intact, so the user can send again.
                    dismissLoadingDialog()
                    showError(err)
                }
            })
    }

}
