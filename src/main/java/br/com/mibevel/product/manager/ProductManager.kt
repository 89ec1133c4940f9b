/*
 * Posts a gifts request to the configured API and flattens the reply into ProductGift entries for
 * the caller's observer. The DTO is serialized with Gson as the body and the reply is parsed as a
 * list of Gift. Every available item of every gift becomes one ProductGift holding its name and
 * image url, in reply order. Errors from the service pass straight to the observer.
 */
package br.com.mibevel.product.manager

import br.com.mibevel.product.model.DTOGetGifts
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ProductManager {
    /**
     * Read once when the object is first used, so later changes to the configured url are not
     * picked up here.
     */
    private val apiUrl = MibevelServiceConfig.url

    fun getGifts(dtoGetGifts: DTOGetGifts, callback: ServiceObserver<List<ProductGift>>) {
        val connectionUrl = "$apiUrl/sku/gifts"
        val bodyParam = Gson().toJson(dtoGetGifts)

        Service.getInstance().post(connectionUrl, bodyParam, object: ServiceCallback {
            override fun returnSuccess(stringReturn: String) {
                // The TypeToken keeps the generic List<Gift> type so Gson can build the list.
                val type = object : TypeToken<List<Gift>>() {}.type
                val gifts = Gson().fromJson<List<Gift>>(stringReturn, type)
                val productGifts = arrayListOf<ProductGift>()

                gifts.forEach {
                    it.availableItems.forEach {
                        productGifts.add(ProductGift(
                            it.name,
                            it.image.ImageUrl
                        ))
                    }
                }

                callback.onSuccess(productGifts)
            }

            override fun returnError(error: MibevelError) {
                callback.onError(error)
            }
        })
    }
}
