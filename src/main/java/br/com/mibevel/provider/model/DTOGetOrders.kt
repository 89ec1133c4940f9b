package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Request body of the order list: the client token and the page to load.
 */
data class DTOGetOrders(
        @SerializedName("ClientToken")
        var clientToken: String,

        @SerializedName("Page")
        var page: Int
)
