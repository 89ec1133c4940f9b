package br.com.mibevel.base.interfaces

import br.com.mibevel.provider.model.Redirect

interface NavigationMenuInterface {
    /**
     * True when the screen is the one that redirect opens, so the menu marks it as current.
     */
    fun isOpenByThatRedirect(redirect: Redirect): Boolean
}
