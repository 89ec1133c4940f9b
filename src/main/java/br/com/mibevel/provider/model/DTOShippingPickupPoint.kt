/*
 * Holds one shipping pickup point that Gson reads from the JSON keys Id, Address, Name and
 * Description; any of these fields may be null.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class DTOShippingPickupPoint (
    @SerializedName("Id") var id : String?,
    @SerializedName("Address") var address: ClientAddress?,
    @SerializedName("Name") var name: String?,
    @SerializedName("Description") var description: String?

)
