package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftItem
import br.com.mibevel.provider.model.GiftRequest
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * addGift takes (giftId, items) pairs; addGifts takes ready GiftRequest objects.
 */
interface CartGiftManager {
    /**
     * Método para adicionar presentes ao carrinho
     * @param gifts Pair<giftId, itens do presente>
     */
    fun addGift(
            gifts: List<Pair<String, List<GiftItem>>>,
            callback: ServiceObserver<Cart>?
    )

    /**
     * Método para adicionar presentes ao carrinho
     * @param gifts GiftRequest
     */
    fun addGifts(
            gifts: List<GiftRequest>,
            callback: ServiceObserver<Cart>?
    )

    companion object {
        // Returns the shared CartGiftRepository, not CartManager like the other managers.
        fun getInstance(): CartGiftManager {
            return CartGiftRepository.getInstance()
        }
    }
}
