/*
 * Supplies home data to a ServiceObserver, first from Cache and otherwise from the
 * storepreference/home endpoint. A usable cached Home is sent through a posted Handler message, so
 * the callback still arrives after getHome returns. A network result is saved back to Cache when
 * caching is on, then passed on. Every caller shares the one instance created eagerly in the
 * companion.
 */
package br.com.mibevel.home.manager

import android.content.Context
import android.os.Handler

import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.MibevelServiceConfig

class HomeRepository : HomeManager {

    override fun getHome(id: String?, cache: Boolean, callback: ServiceObserver<Home>?) {
        if (cache) {
            val home = Cache().getHome(id)
            // A cached Home counts only when it has at least one element; otherwise the request
            // goes to the network.
            if (home != null && home.elements != null && !home.elements.isEmpty()) {
                Handler().post {
                    callback?.onSuccess(home)
                }
                return
            }
        }
        // With id "7" this gives base + "/storepreference/home?id=7"; a null id leaves the query
        // off.
        val url = "${getBaseUrl()}/storepreference/home${if (id == null) "" else "?id=${id}"}"
        val observer = object : ServiceObserver<Home>(
                Home::class.java
            ) {
                override fun onSuccess(result: Home) {
                    // Skipped when the caller asked to bypass the cache, so a forced fetch does
                    // not replace the stored Home.
                    if (cache) {
                        Cache().saveHome(result, id)
                    }

                    callback?.onSuccess(result)
                }

                override fun onError(error: MibevelError) {
                    callback?.onError(error)
                }
            }
        // Forwards the raw service response to the observer, which parses it into a Home
        Service.getInstance().get(url,
            object : ServiceCallback {
                override fun returnSuccess(stringReturn: String) {
                    observer.returnSuccess(stringReturn)
                }

                override fun returnError(error: MibevelError) {
                    observer.onError(error)
                }
            })

    }

    private fun getBaseUrl(): String
            = MibevelServiceConfig.url

    private fun getContext(): Context
            = MibevelApplication.getInstance() as Context


    companion object {

        private val instance = HomeRepository()

        fun getInstance() : HomeRepository
                = this.instance
    }
}
