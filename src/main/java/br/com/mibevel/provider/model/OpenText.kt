package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A free text attached to the cart. Open so that DTOOpenText can extend it with the cart id.
 */
open class OpenText {
    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Code")
    var code: String? = null

    @SerializedName("Value")
    var value: String? = null
}
