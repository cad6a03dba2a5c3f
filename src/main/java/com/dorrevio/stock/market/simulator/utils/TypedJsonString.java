package com.dorrevio.stock.market.simulator.utils;

import retrofit.mime.TypedString;

/**
 * A request body that Retrofit sends as application/json.
 */
public class TypedJsonString extends TypedString {

    public TypedJsonString(String body) {
        super(body);
    }

    @Override
    public String mimeType() {
        return "application/json";
    }
}
