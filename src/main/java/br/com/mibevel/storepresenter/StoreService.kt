package br.com.mibevel.storepresenter

import android.content.Context

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The store locations request. The base URL is read on every call.
 */
object StoreService {

    /**
     * Errors from Service are passed on unchanged; code 304 tells the caller that its cached list
     * is still current.
     */
    fun getStores(context: Context, callback: StoreCallback.StoresReturn) {
        val url = "${MibevelServiceConfig.url}/storepreference/stores"

        Service.getInstance().get(url, object : ServiceCallback {
            override fun returnSuccess(stringReturn: String) {
                val listType = object : TypeToken<ArrayList<StoreLocation>>() {}.type
                // Gson gives null for an empty body, which reaches the callback as an empty list.
                val stores = Gson().fromJson<ArrayList<StoreLocation>>(stringReturn, listType) ?: ArrayList()
                callback.returnSuccess(stores)
            }

            override fun returnError(error: MibevelError) {
                callback.returnError(error)
            }
        })
    }
}
