package br.com.mibevel.gift.presentation.choose

import br.com.mibevel.provider.model.Gift
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface ChooseGiftContract {

    interface View : ErrorHandlerInterface, LoadingDialogInterface {

        fun close()

        fun onSelectSuccess()

        /**
         * Redraws one item of a group from its selection state.
         */
        fun notifyGiftChanged(group: Int, gift: Int)

        fun showAllGiftsAreSelected()

        /**
         * choices is how many items must be selected in all, total how many are offered.
         */
        fun setAvailable(choices: Int, total: Int)

        /**
         * A locked group takes no further selections.
         */
        fun lockGroup(group: Int, lock: Boolean)

        fun setButtonEnabled(enabled: Boolean)

    }

    interface Presenter {

        fun init(gifts: List<Gift>)

        fun changeGiftSelection(group: Int, gift: Int, checked: Boolean)

        fun saveGifts()

    }
}
