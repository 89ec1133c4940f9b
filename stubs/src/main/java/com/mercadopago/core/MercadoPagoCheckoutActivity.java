// Stand-in screen of the Mercado Pago SDK (com.mercadopago.core): the checkout screen, which shows nothing and at once hands back the payment with status "rejected".
package com.mercadopago.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

public class MercadoPagoCheckoutActivity extends Activity {

    /** The status handed back: "rejected", nothing is paid. Only a test sets another. */
    public static String status = "rejected";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JsonObject payment = new JsonObject();
        payment.addProperty("status", status);
        setResult(MercadoPagoCheckout.PAYMENT_RESULT_CODE, new Intent().putExtra("payment", payment.toString()));
        finish();
    }
}
