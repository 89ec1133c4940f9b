/*
 * Supplies a colour theme read by Gson, in which each JSON-filled colour field is private and
 * nullable, and a public getter returns that field or a fixed built-in MibevelColor when the JSON
 * left it out. Callers of those getters therefore never receive a missing colour. The cart badge
 * colour falls back to the primary button colour rather than a constant, so it follows whatever
 * that getter returns. Only the badge and theme colours have setters, placeOrderLoadingColor stays
 * nullable with no fallback, and the discount flag style, id and name are plain fields.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class MibevelTheme {
    @SerializedName("NavigationBarColor") private var iNavigationBarColor: MibevelColor? = null
    /**
     * The fallback is applied on each read, not at parse time: a null field keeps returning the
     * default, and nothing writes the default back.
     */
    val navigationBarColor: MibevelColor
        get() = iNavigationBarColor ?: MibevelColor(255, 195, 18, 1f)
    @SerializedName("NavigationBarItensColor") private var iNavigationBarItensColor: MibevelColor? = null
    val navigationBarItensColor: MibevelColor
        get() = iNavigationBarItensColor ?: MibevelColor(27, 20, 100, 1f)
    @SerializedName("ButtonPrimaryColor") private var iButtonPrimaryColor: MibevelColor? = null
    val buttonPrimaryColor: MibevelColor
        get() = iButtonPrimaryColor ?: MibevelColor(18, 203, 196, 1f)
    @SerializedName("ButtonSecondaryColor") private var iButtonSecondaryColor: MibevelColor? = null
    val buttonSecondaryColor: MibevelColor
        get() = iButtonSecondaryColor ?: MibevelColor(253, 167, 223, 1f)
    @SerializedName("GreetingTextColor") private var iGreetingTextColor: MibevelColor? = null
    val greetingTextColor: MibevelColor
        get() = iGreetingTextColor ?: MibevelColor(237, 76, 103, 1f)
    @SerializedName("SubtitleGreetingTextColor") private var iSubtitleGreetingTextColor: MibevelColor? = null
    val subtitleGreetingTextColor: MibevelColor
        get() = iSubtitleGreetingTextColor ?: MibevelColor(238, 90, 36, 1f)
    @SerializedName("DetailColor") private var iDetailColor: MibevelColor? = null
    val detailColor: MibevelColor
        get() = iDetailColor ?: MibevelColor(153, 128, 250, 1f)
    @SerializedName("FavoriteButtonColor") private var iFavoriteButtonColor: MibevelColor? = null
    val favoriteButtonColor: MibevelColor
        get() = iFavoriteButtonColor ?: MibevelColor(131, 52, 113, 1f)
    @SerializedName("PriceLabelColor") private var iPriceLabelColor: MibevelColor? = null
    val priceLabelColor: MibevelColor
        get() = iPriceLabelColor ?: MibevelColor(234, 32, 39, 1f)
    @SerializedName("DiscountFlagColor") private var iDiscountFlagColor: MibevelColor? = null
    val discountFlagColor: MibevelColor
        get() = iDiscountFlagColor ?: MibevelColor(0, 98, 102, 1f)
    @SerializedName("DiscountFlagTextColor") private var iDiscountFlagTextColor: MibevelColor? = null
    val discountFlagTextColor: MibevelColor
        get() = iDiscountFlagTextColor ?: MibevelColor(196, 229, 56, 1f)
    @SerializedName("BuyButtonColor") private var iBuyButtonColor: MibevelColor? = null
    val buyButtonColor: MibevelColor
        get() = iBuyButtonColor ?: MibevelColor(0, 184, 148, 1f)
    @SerializedName("NavigationBarCartBadgeColor") private var iNavigationBarCartBadgeColor: MibevelColor? = null
    /**
     * Read order is the value set through JSON or the setter, then buttonPrimaryColor, which may
     * itself be its JSON value or its own default.
     */
    var navigationBarCartBadgeColor: MibevelColor
        get() = iNavigationBarCartBadgeColor ?: buttonPrimaryColor
        set(value) {
            iNavigationBarCartBadgeColor = value
        }

    /**
     * Unlike the other colours, this one has no default, so callers must handle null.
     */
    @SerializedName("PlaceOrderLoadingColor") var placeOrderLoadingColor: MibevelColor? = null

    @SerializedName("MibevelColor") private var iMibevelColor: MibevelColor? = null
    var mibevelColor: MibevelColor
        get() = iMibevelColor ?: MibevelColor(64, 140, 171, 1f)
        set(value) {
            iMibevelColor = value
        }

    /**
     * Holds the raw integer from JSON, which is 0 when the key is absent; nothing in this class
     * maps it onto either enum below.
     */
    @SerializedName("DiscountFlagType") var discountFlagType: Int = 0

    @SerializedName("Id") var id: Int = 0

    @SerializedName("Name") var name: String? = null

    /**
     * Declaration order sets the ordinals, from Circular at 0 to Triangular at 6.
     */
    enum class DiscountFlagListType {
        Circular,
        Square,
        SinglePointedHorizontal,
        DoublePointedHorizontal,
        CutedHorizontal,
        Ticket,
        Triangular
    }

    /**
     * The ordinals run from Circular at 0 to Horizontal at 3.
     */
    enum class DiscountFlagType {
        Circular,
        Vertical,
        Diagonal,
        Horizontal
    }
}
