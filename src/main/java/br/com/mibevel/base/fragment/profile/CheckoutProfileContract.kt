/*
 * Defines the checkout profile view, which shows errors and loading and receives company data, and
 * its presenter. Callers must invoke init before populateInfo has any effect.
 */
package br.com.mibevel.base.fragment.profile

import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface CheckoutProfileContract {

    interface View : ErrorHandlerInterface, LoadingDialogInterface {

        fun fillCompanyInformation(
            enabled: Boolean,
            document: String?,
            realName: String?,
            tradeMarkName: String?,
            stateInscription: String?
        )

    }

    interface Presenter {

        fun init()

        fun populateInfo()

    }
}
