/*
 * Describes a checkout session by id, url and a type code from Type, where type defaults to ERROR,
 * which is zero.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class TransparentCheckout(
        @SerializedName("Id") var id: String? = null,
        @SerializedName("Type") var type: Int = Type.ERROR,
        @SerializedName("Url") var url: String? = null) {

    object Type {
        const val ERROR = 0
        const val MERCADO_PAGO = 1
        const val SAFETY_PAY = 2
        const val PAY_PAL = 3
    }
}
