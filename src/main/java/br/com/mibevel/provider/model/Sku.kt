/*
 * Holds one SKU read from JSON by Gson under the SerializedName keys. Gson fills the private
 * nullable iSellers and iImages lists, and the public sellers and images properties read them,
 * giving an empty list when the JSON had no array. Availability is computed from seller
 * quantities, not stored.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName
import java.util.HashMap

class Sku {
    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("SkuName")
    var skuName: String? = null

    @SerializedName("ComplementName")
    var complementName: String? = null

    @SerializedName("Measurement")
    var measurement: String? = null

    @SerializedName("MeasurementUnit")
    var measurementUnit: String? = null

    @SerializedName("MeasurementPrice")
    var measurementPrice: Float = 0.toFloat()

    /**
     * Has no backing field, so Gson only sees iSellers; a missing or null Sellers array reads here
     * as an empty list.
     */
    var sellers: List<Seller>
        get() = if (iSellers != null) iSellers!! else emptyList()
        set(value) {
            iSellers = value
        }

    var images: List<Image>
        get() = if (iImages != null) iImages!! else emptyList()
        set(value) {
            iImages = value
        }

    @SerializedName("Sellers")
    private var iSellers: List<Seller>? = null

    @SerializedName("Images")
    private var iImages: List<Image>? = null

    @SerializedName("Selected")
    var selected: Boolean = false

    @SerializedName("UnitMultiplier")
    var unitMultiplier: Float = 1.0f

    @SerializedName("Variations")
    var variations: HashMap<String, List<String>>? = null

    @SerializedName("EAN")
    var ean: String? = null

    @SerializedName("ReferenceId")
    var referenceId: List<ReferenceId>? = null

    /**
     * Returns true as soon as any seller has a Quantity above zero, so quantities 0 and 3 give
     * true; a null or empty seller list gives false.
     */
    fun isAvailable(): Boolean {
        iSellers?.forEach { seller ->
            if (seller.Quantity > 0) {
                return true
            }
        }
        return false
    }

    override fun toString(): String {
        return "Sku{" +
                "Id='" + id + '\'' +
                ", Name='" + name + '\'' +
                ", SkuName='" + skuName + '\'' +
                ", ComplementName=" + complementName +
                ", Sellers=" + sellers +
                ", Images=" + images +
                ", Selected=" + selected +
                ", Variations=" + variations +
                ", ReferenceId=" + referenceId +
                '}'
    }
}
