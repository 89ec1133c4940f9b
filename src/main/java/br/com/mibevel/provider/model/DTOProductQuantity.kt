package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Request body of the stock query: the SKU ids to look up.
 */
data class DTOProductQuantity(
        @SerializedName("SkuIds")
        var skuIds: List<String>
)
