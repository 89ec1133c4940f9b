package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A product of an order, with the extended warranty bought for it, if any.
 */
class ProductWithExtendedWarranty : Product() {
    @SerializedName("ExtendedWarranty")
    var extendedWarranty: ExtendedWarranty? = null

    class ExtendedWarranty {
        @SerializedName("Name")
        var name: String? = null

        @SerializedName("Price")
        var price: Float = 0f
    }
}
