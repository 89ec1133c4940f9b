package br.com.mibevel.base.widget

import br.com.mibevel.provider.model.Redirect

/**
 * A home element made of banners.
 */
interface MibevelBannerElement {

    /**
     * Receives the tap on a banner, with the banner's redirect (null when it has none).
     */
    interface Listener {
        fun onBannerClick(redirect: Redirect?)
    }
}
