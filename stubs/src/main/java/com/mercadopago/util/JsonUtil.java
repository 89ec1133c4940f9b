// Stand-in for the Mercado Pago SDK (com.mercadopago.util): reads the checkout's JSON results with Gson.
package com.mercadopago.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();

    private final Gson gson = new Gson();

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    /** Returns null for null JSON. */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
