/*
 * Lists the named settings of the store configuration as enum constants, each bound through its
 * constructor to the string key that getKey returns. For every entry the key is identical to the
 * constant's own name, so name() and getKey() yield the same text. Because the key is stored in
 * its own field, renaming a constant leaves its key unchanged. The entries are grouped by the kind
 * of value each key holds: on/off flags, texts, service keys, numbers, maps, JSON objects, the
 * sales channels and a few settings read elsewhere.
 */
package br.com.mibevel.provider.enumeration;

/**
 * The settings of the store configuration. Each entry carries the key the configuration uses for
 * it. The names follow those keys, spelling and letter case included.
 */
public enum ConfigurationEnum {

    // On/off settings.
    canNotBuyWithUnselectedGift("canNotBuyWithUnselectedGift"),
    /**
     * Declaration order sets each constant's ordinal() and the order values() returns, so
     * inserting or moving an entry shifts the ordinals of those after it.
     */
    canShowSingleVariation("canShowSingleVariation"),
    disableAppLocalization("disableAppLocalization"),
    disableGiftCard("disableGiftCard"),
    doNotAskAppRatingForBankSlipCheckout("doNotAskAppRatingForBankSlipCheckout"),
    forceSearchWhenShowingProductDetail("forceSearchWhenShowingProductDetail"),
    HasAddEmployee("HasAddEmployee"),
    hasBillet("hasBillet"),
    hasBuyInShelf("hasBuyInShelf"),
    hasCompanyInfoOnProfile("hasCompanyInfoOnProfile"),
    hasDiscountFlag("hasDiscountFlag"),
    hasDocument("hasDocument"),
    hasEan("hasEan"),
    hasFacebookLogin("hasFacebookLogin"),
    hasFavorite("hasFavorite"),
    hasForgetPassword("hasForgetPassword"),
    hasGoogleLogin("hasGoogleLogin"),
    hasOnlyWithdraw("hasOnlyWithdraw"),
    hasPinLogin("hasPinLogin"),
    hasReferenceId("hasReferenceId"),
    hasSelectQuantity("hasSelectQuantity"),
    hasShowProductComplementName("hasShowProductComplementName"),
    hasTwoCards("hasTwoCards"),
    hasWebviewCheckout("hasWebviewCheckout"),
    hideBuyAgainInOrders("hideBuyAgainInOrders"),
    hideInstallmentOnProducts("hideInstallmentOnProducts"),
    hideLoginButtonOnMainMenu("hideLoginButtonOnMainMenu"),
    hideNotifyMe("hideNotifyMe"),
    hideOrderTrackingPlaceOrder("hideOrderTrackingPlaceOrder"),
    hideProductPriceInOrders("hideProductPriceInOrders"),
    HideRatingAppPopUp("HideRatingAppPopUp"),
    hideShadowInProduct("hideShadowInProduct"),
    openCartAfterAddProductToCart("openCartAfterAddProductToCart"),
    openCartAndWarrantyAfterAddProductToCart("openCartAndWarrantyAfterAddProductToCart"),
    removeAutocompleteClientEmailOnCheckout("removeAutocompleteClientEmailOnCheckout"),
    shouldHideBestInstallmentsInCheckout("shouldHideBestInstallmentsInCheckout"),
    shouldHideFreightInCart("shouldHideFreightInCart"),
    shouldHideInstallmentsInCheckout("shouldHideInstallmentsInCheckout"),
    shouldShowMutableQuantityButton("shouldShowMutableQuantityButton"),
    shouldShowProductRatingOverall("shouldShowProductRatingOverall"),
    shouldShowSearchInNavbar("shouldShowSearchInNavbar"),
    shouldShowTeleSalesLogin("shouldShowTeleSalesLogin"),
    shouldShowWeightOfProduct("shouldShowWeightOfProduct"),
    showDashedStrokeInGift("showDashedStrokeInGift"),
    showPopularListOnSearch("showPopularListOnSearch"),
    showProductBrand("showProductBrand"),
    showSellerName("showSellerName"),
    useAppIconAsProfileIcon("useAppIconAsProfileIcon"),
    UseBarCodeScanner("UseBarCodeScanner"),

    // Texts.
    buttonsDefaultFormat("buttonsDefaultFormat"),
    buyButtonText("buyButtonText"),
    couponTextWhenValid("couponTextWhenValid"),
    couponTextWhenValidWithGift("couponTextWhenValidWithGift"),
    customProductReferenceIdText("customProductReferenceIdText"),
    enableProductRelatedSearch("enableProductRelatedSearch"),
    giftCardName("giftCardName"),
    giftDialogButtonTextWithOptions("giftDialogButtonTextWithOptions"),
    giftDialogButtonTextWithoutOptions("giftDialogButtonTextWithoutOptions"),
    giftDialogDescriptionWithOptions("giftDialogDescriptionWithOptions"),
    giftDialogDescriptionWithoutOptions("giftDialogDescriptionWithoutOptions"),
    region("region"),
    shareText("shareText"),
    ShippingTitle("ShippingTitle"),
    titlePlaceOrder("titlePlaceOrder"),
    UserEmailPlaceholder("UserEmailPlaceholder"),

    // Keys of outside services.
    appsFlyerKey("appsFlyerKey"),
    facebookId("facebookId"),
    mercadoPagoPublicKey("mercadoPagoPublicKey"),

    // Numbers.
    globalCooldown("globalCooldown"),
    /**
     * The string passed here is what getKey returns, letter for letter. Editing it changes the
     * key, while renaming only the constant does not.
     */
    postalCodeLenght("postalCodeLenght"),

    // Maps of key to label.
    orderBy("orderBy"),
    /**
     * Filed under maps, like orderBy; the enum only names the key and holds nothing about the
     * map's content.
     */
    stateCombo("stateCombo"),

    // JSON objects.
    advertisementsBanner("advertisementsBanner"),
    AdjustSdkConfiguration("AdjustSdkConfiguration"),
    bankList("bankList"),
    orderViewsInProdut("orderViewsInProdut"),
    SalesChannelConfig("SalesChannelConfig"),
    sizeImageProduct("sizeImageProduct"),

    // The sales channels.
    SalesChannelType("SalesChannelType"),

    // Settings StoreConfig reads with no key named in the app: the navigation menu (CustomMenu),
    // the shopping list type (ShoppingListEnum) and the product list display (DisplayEnum).
    navigationMenu("navigationMenu"),
    shoppingListType("shoppingListType"),
    /**
     * The semicolon after the last constant is needed because the enum body goes on with a field
     * and a constructor.
     */
    displayType("displayType");

    /**
     * Final and set once per constant, so a key cannot change at run time.
     */
    private final String key;

    /**
     * Enum constructors are implicitly private; only the constants above call it, once each, when
     * the enum class is initialized.
     */
    ConfigurationEnum(String key) {
        this.key = key;
    }

    /**
     * The key of this setting in the store configuration.
     */
    public String getKey() {
        // Returns the stored string unchanged, e.g. globalCooldown.getKey() gives
        // "globalCooldown".
        return key;
    }
}
