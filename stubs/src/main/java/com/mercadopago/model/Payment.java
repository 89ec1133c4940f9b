// Stand-in for the Mercado Pago SDK (com.mercadopago.model): a payment as the checkout returns it in JSON.
package com.mercadopago.model;

public class Payment {

    private String status;

    public String getStatus() {
        return status;
    }
}
