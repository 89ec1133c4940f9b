/*
 * Contract for loading a Home, cached by default, whose getInstance returns the shared
 * HomeRepository.
 */
package br.com.mibevel.home.manager

import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.utils.ServiceObserver

interface HomeManager {

    fun getHome(id: String? = null, cache: Boolean = true, callback: ServiceObserver<Home>?)

    companion object {

            fun getInstance(): HomeManager =
                HomeRepository.getInstance()
    }
}
