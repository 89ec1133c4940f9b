// Stand-in for the Mercado Pago SDK (com.mercadopago.core): a checkout that opens its stand-in screen (MercadoPagoCheckoutActivity), which hands back a rejected payment.
package com.mercadopago.core;

import android.app.Activity;
import android.content.Intent;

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
         * Nothing is paid: the checkout screen is started for CHECKOUT_REQUEST_CODE and ends at once, so the
         * activity's onActivityResult gets PAYMENT_RESULT_CODE with a "payment" extra whose status is "rejected".
         */
        public void startForPayment() {
            activity.startActivityForResult(new Intent(activity, MercadoPagoCheckoutActivity.class), CHECKOUT_REQUEST_CODE);
        }
    }
}
