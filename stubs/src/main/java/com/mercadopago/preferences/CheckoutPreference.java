// Stand-in for the Mercado Pago SDK (com.mercadopago.preferences): the id of the checkout preference to pay.
package com.mercadopago.preferences;

public class CheckoutPreference {

    private final String id;

    public CheckoutPreference(String id) {
        this.id = id;
    }
}
