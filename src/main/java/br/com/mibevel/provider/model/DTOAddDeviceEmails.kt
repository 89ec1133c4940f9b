package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Request body that stores the e-mails typed on this device.
 */
data class DTOAddDeviceEmails(
        @SerializedName("Emails")
        var emails: List<String>
)
