/*
 * Keeps gift selection state for the choose-gift view and reports changes back to it. init stores
 * the groups, reports how many items must be picked against how many are offered, and sets the
 * button state. changeGiftSelection flips the isSelected flags on the given Gift objects, using
 * group locks to enforce each group's availableQuantity. saveGifts compares those flags with the
 * cart and sends only differing groups to CartGiftManager, showing a loading dialog while the
 * request runs.
 */
package br.com.mibevel.gift.presentation.choose

import android.content.Context

import br.com.mibevel.cart.manager.CartGiftManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.provider.model.GiftItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication

class ChooseGiftPresenter(private val view: ChooseGiftContract.View) : ChooseGiftContract.Presenter {

    private val context get() = MibevelApplication.getInstance() as Context
    private val cartManager get() = CartRepository.getInstance(context)
    private val cartGiftManager get() = CartGiftManager.getInstance()

    var gifts: List<Gift> = listOf()

    override fun init(gifts: List<Gift>) {
        this.gifts = gifts
        var selected = 0
        var total = 0

        gifts.forEach {
            // min caps a group whose quantity exceeds its item count: quantity 3 with 2 items
            // counts 2.
            selected += Math.min(it.availableQuantity, it.availableItems.size)
            total += it.availableItems.size
        }

        view.setAvailable(selected, total)
        view.setButtonEnabled(isAllGiftsSelecteds())
    }

    override fun changeGiftSelection(group: Int, gift: Int, checked: Boolean) {
        // group and gift are positions in the list passed to init and must be in range.
        val giftGroup = gifts[group]
        val selected = giftGroup.availableItems
                .count { it.isSelected }

        when {
            // The group is already full, so the tap is rejected: the flag stays unchanged and the
            // item is redrawn so its checkbox reverts.
            selected == giftGroup.availableQuantity && checked -> {
                view.notifyGiftChanged(group, gift)
                view.showAllGiftsAreSelected()
                return
            }
            // This pick fills the group (quantity 2, one already selected), so the group is
            // locked; unchecking or picking with room left unlocks it.
            selected + 1 == giftGroup.availableQuantity && checked -> view.lockGroup(group, true)
            else -> view.lockGroup(group, false)
        }

        giftGroup.availableItems[gift].isSelected = checked
        view.notifyGiftChanged(group, gift)
        view.setButtonEnabled(isAllGiftsSelecteds())
    }

    override fun saveGifts() {
        // Without a cart nothing is sent and the dialog stays open.
        val cart = cartManager.getCart() ?: return

        // Only gifts that are missing from the cart or whose selection differs from it are sent
        val selectedGifts = mutableListOf<Gift>()

        gifts.forEach { gift ->
            gift.availableItems ?: return@forEach

            val selectedGift = cart.gifts
                    ?.firstOrNull { it.id == gift.id }
                    ?: run {
                        // A group absent from the cart is sent whole.
                        selectedGifts.add(gift)
                        return@forEach
                    }

            // The first item that is missing from the cart or differs from it adds the group once
            // and skips to the next group; return@out only moves to the next item.
            gift.availableItems.forEach out@{ item ->
                selectedGift.availableItems
                        ?.firstOrNull { it.id == item.id && it.sellerId == item.sellerId }
                        ?.let {
                            if (item.isSelected != it.isSelected) {
                                selectedGifts.add(gift)
                                return@forEach
                            } else {
                                return@out
                            }
                        }
                        ?: run {
                            selectedGifts.add(gift)
                            return@forEach
                        }
            }
        }

        if (selectedGifts.isEmpty()) {
            // Nothing changed, so success is reported without a request.
            view.onSelectSuccess()
        } else {
            this.view.showLoadingDialog()
            cartGiftManager.addGift(
                    selectedGifts.map {
                        // Each group is sent as its id paired with only its selected items,
                        // identified by id and seller.
                        Pair(it.id, it.availableItems.filter { it.isSelected }.map { item ->
                            GiftItem().apply {
                                this.id = item.id
                                this.sellerId = item.sellerId
                            }
                        })
                    },
                    object : ServiceObserver<Any>(Cart::class.java) {
                        override fun onSuccess(result: Any) {
                            this@ChooseGiftPresenter.view.dismissLoadingDialog()
                            this@ChooseGiftPresenter.view.onSelectSuccess()
                        }

                        override fun onError(error: MibevelError) {
                            // On failure the dialog stays open so the user can retry.
                            this@ChooseGiftPresenter.view.dismissLoadingDialog()
                            this@ChooseGiftPresenter.view.showError(error)
                        }
                    })
        }
    }

    /**
     * True only when every group has exactly min(quantity, item count) selected; an empty list
     * gives true.
     */
    private fun isAllGiftsSelecteds() = this.gifts.all {
        it.availableItems.count { it.isSelected } == Math.min(it.availableQuantity, it.availableItems.size)
    }
}
