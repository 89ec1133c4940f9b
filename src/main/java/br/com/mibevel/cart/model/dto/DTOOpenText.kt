/*
 * Builds a DTOOpenText from an existing OpenText and a cart id, copying the OpenText's id, code
 * and value.
 */
package br.com.mibevel.cart.model.dto

import br.com.mibevel.provider.model.OpenText

data class DTOOpenText(
        var cartId: String
) : OpenText() {
    companion object {
        fun fromOpenText(openText: OpenText, cartId: String) : DTOOpenText {
            return DTOOpenText(cartId).apply {
                this.id = openText.id
                this.code = openText.code
                this.value = openText.value
            }
        }
    }
}
