/*
 * Gson model with Id, Quantity and SellerId keys, describing one gift entry to request.
 */
package br.com.mibevel.product.model

import com.google.gson.annotations.SerializedName

data class DTOGetGifts(
        @SerializedName("Id")
        var id: String,

        @SerializedName("Quantity")
        var quantity: Int,

        @SerializedName("SellerId")
        var sellerId: String
)
