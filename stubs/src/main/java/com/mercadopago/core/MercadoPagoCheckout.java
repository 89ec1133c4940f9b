// Stand-in for the Mercado Pago SDK (com.mercadopago.core): a checkout that opens nothing and hands back a rejected payment.
package com.mercadopago.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mercadopago.preferences.CheckoutPreference;
import com.mercadopago.preferences.DecorationPreference;

public class MercadoPagoCheckout {

    public static final int CHECKOUT_REQUEST_CODE = 1100;
    public static final int PAYMENT_DATA_RESULT_CODE = 1101;
    public static final int PAYMENT_RESULT_CODE = 1102;

    private MercadoPagoCheckout() {
    }

    public static class Builder {

        private Activity activity;
        private String publicKey;
        private CheckoutPreference checkoutPreference;
        private DecorationPreference decorationPreference;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPublicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder setCheckoutPreference(CheckoutPreference checkoutPreference) {
            this.checkoutPreference = checkoutPreference;
            return this;
        }

        public Builder setDecorationPreference(DecorationPreference decorationPreference) {
            this.decorationPreference = decorationPreference;
            return this;
        }

        /**
         * Nothing is paid: the activity's onActivityResult gets CHECKOUT_REQUEST_CODE /
         * PAYMENT_RESULT_CODE with a "payment" extra whose status is "rejected".
         */
        public void startForPayment() {
            JsonObject payment = new JsonObject();
            payment.addProperty("status", "rejected");
            Intent data = new Intent().putExtra("payment", payment.toString());
            PendingIntent result = activity.createPendingResult(CHECKOUT_REQUEST_CODE, data, PendingIntent.FLAG_ONE_SHOT);
            // null where no activity manager answers (e.g. under Robolectric): then nothing comes back.
            if (result == null) {
                return;
            }
            try {
                result.send(PAYMENT_RESULT_CODE);
            } catch (PendingIntent.CanceledException e) {
                // The activity is gone: nobody waits for the result.
            }
        }
    }
}
