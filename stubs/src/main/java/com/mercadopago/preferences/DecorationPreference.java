// Stand-in for the Mercado Pago SDK (com.mercadopago.preferences): the checkout's base colour.
package com.mercadopago.preferences;

public class DecorationPreference {

    private final int baseColor;

    private DecorationPreference(int baseColor) {
        this.baseColor = baseColor;
    }

    public static class Builder {

        /**
         * The colour is only kept: unlike the SDK's checkout, no screen here is coloured by it.
         */
        private int baseColor;

        public Builder setBaseColor(int baseColor) {
            this.baseColor = baseColor;
            return this;
        }

        public DecorationPreference build() {
            return new DecorationPreference(baseColor);
        }
    }
}
