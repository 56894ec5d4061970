package com.talvaza.greylinefitness.other;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its callers call JSONParseVolley outside their try blocks and then
 * read keys inside them, catching only JSONException.
 */
public class JSONParserVolley {

    private final String response;

    public JSONParserVolley(String response) {
        this.response = response;
    }

    /**
     * The response as a JSON object; an empty object when it is not one, so that reading a key
     * throws JSONException in the caller.
     */
    public JSONObject JSONParseVolley() {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
