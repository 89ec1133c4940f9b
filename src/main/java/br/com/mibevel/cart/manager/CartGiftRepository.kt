/*
 * Sends gift requests for the current cart to the service. addGift turns each giftId and item-list
 * pair into a GiftRequest stamped with the stored cart's id, then hands the list to addGifts.
 * addGifts posts the list as JSON to the configured base URL and lets
 * CartManager.defaultCartReturn handle the reply. The base URL, cart repository and context are
 * read again on each access, and one shared instance is exposed through getInstance.
 */
package br.com.mibevel.cart.manager

import android.content.Context

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftItem
import br.com.mibevel.provider.model.GiftRequest
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.service.singleton.MibevelServiceConfig

import com.google.gson.Gson

class CartGiftRepository : CartGiftManager {

    override fun addGifts(gifts: List<GiftRequest>, callback: ServiceObserver<Cart>?) {
        val url = "$baseUrl/cart/gifts/add"

        Service.getInstance().post(url, Gson().toJson(gifts), CartManager.defaultCartReturn(callback))
    }

    override fun addGift(gifts: List<Pair<String, List<GiftItem>>>, callback: ServiceObserver<Cart>?) {
        val cart = cartManager.getCart()

        // Without a stored cart there is no id to put on the requests, so the callback gets
        // MibevelError(-1) and nothing is posted.
        if(cart == null) {
            callback?.onError(MibevelError(-1))
            return
        }
        val giftList = gifts.map {
            GiftRequest().apply {
                cartId = cart.id
                giftId = it.first
                items = it.second
            }
        }

        addGifts(giftList, callback)
    }

    private val baseUrl: String
        get() = MibevelServiceConfig.url

    private val cartManager: CartRepository
        get() = CartRepository.getInstance(context)

    private val context: Context
        get() = MibevelApplication.getInstance() as Context

    companion object {
        private val instance: CartGiftRepository = CartGiftRepository()

        fun getInstance(): CartGiftRepository {
            return instance
        }
    }
}
