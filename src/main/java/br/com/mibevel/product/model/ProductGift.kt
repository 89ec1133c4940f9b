/*
 * Gson model pairing a gift's Description text with its Image value.
 */
package br.com.mibevel.product.model

import com.google.gson.annotations.SerializedName

data class ProductGift(
        @SerializedName("Description")
        var description: String,

        @SerializedName("Image")
        var image: String
)
