/*
 * Models a payment payload read by Gson, where the first special gift card is merged into the
 * payment method collections when they are read rather than during parsing. Both collection
 * getters build a PaymentMethod from that card's caption with type GiftCardProvider. The selected
 * list gains it only while the card is in use and only once, whereas the available map has its
 * GiftCardProvider entry overwritten on every read. Because these getters mutate their backing
 * fields, the stored state depends on whether the getters were read.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Payment {
    @SerializedName("SelectedPaymentMethods")
    @Expose
    var selectedPaymentMethods: MutableList<PaymentMethod>? = null
        get() {
            // Only the first special gift card is considered; any later ones are ignored.
            if (this.specialGiftCards != null && !this.specialGiftCards!!.isEmpty()) {
                val giftCard = this.specialGiftCards!![0]
                val paymentMethod = PaymentMethod()
                paymentMethod.name = giftCard.caption
                paymentMethod.type = PaymentType.GiftCardProvider
                if (giftCard.isInUse) {
                    // A null list becomes an empty mutable one so the card can be added, so
                    // reading this property can turn null into a non-null list.
                    if (field == null) {
                        field = mutableListOf()
                    }
                    // The check on type and name keeps repeated reads from appending the same card
                    // again; a card that later goes out of use is not removed from the list.
                    if (field?.none { it.type == PaymentType.GiftCardProvider && it.name == paymentMethod.name } == true) {
                        field?.add(paymentMethod)
                    }
                }
            }
            return field
        }

    @SerializedName("AvailablePaymentMethods")
    @Expose
    var availablePaymentMethods: MutableMap<String, List<PaymentMethod>>? = null
        get() {
            if (this.specialGiftCards != null && !this.specialGiftCards!!.isEmpty()) {
                val giftCard = this.specialGiftCards!![0]
                val paymentMethod = PaymentMethod()
                paymentMethod.name = giftCard.caption
                paymentMethod.type = PaymentType.GiftCardProvider
                // The key is "-2" from Int.toString; put replaces any list under that key on each
                // read and does nothing when the map is null.
                field?.put(PaymentType.GiftCardProvider.toString(), listOf(paymentMethod))
            }

            return field
        }

    @SerializedName("CreditCards")
    @Expose
    var creditCards: List<CreditCard>? = null

    @SerializedName("GiftCards")
    @Expose
    var giftCards: List<GiftCard>? = null

    @SerializedName("SpecialGiftCards")
    @Expose
    var specialGiftCards: List<GiftCard>? = null
        /**
         * The private setter stops outside code from assigning this list; Gson writes the field
         * directly during parsing.
         */
        private set

    /**
     * The codes are plain Int constants, and TwoCreditCard and GiftCardProvider take negative
     * values.
     */
    object PaymentType {
        const val GiftCard = 1
        const val CreditCard = 2
        const val TwoCreditCard = -1
        const val GiftCardProvider = -2
        const val BankInvoice = 4
        const val MercadoPago = 6
        const val BrazilianLottery = 7
        const val HomePayment = 10
        const val BankDeposit = 11
        const val Promissoria = 12
        const val CreditControl = 13
        const val TendaCard = 15
        const val PayPalTransparent = 17

        fun toString(type: Int): String {
            return type.toString()
        }

        /**
         * Integer.valueOf throws NumberFormatException for text that is not a decimal integer.
         */
        fun fromString(text: String): Int {
            return Integer.valueOf(text)
        }
    }
}
