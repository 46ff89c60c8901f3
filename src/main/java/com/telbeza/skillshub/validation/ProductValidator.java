/*
 * Turns the reply text into listener calls: onValidationResult with the status, message and
 * granted product names, then onExpiryResult. When the text does not parse, only
 * onValidationResult is called, with false and the default message.
 */
package com.telbeza.skillshub.validation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the licence server's answer: {"status", "message", "products": [...], "expired",
 * "expiryMessage"}. Anything else, or no answer, is a refusal.
 */
public class ProductValidator {

    public interface Listener {
        void onValidationResult(boolean success, String productDescription, ArrayList<String> products);

        void onExpiryResult(boolean expired, String message);
    }

    private static final String DEFAULT_REFUSAL = "The product could not be validated.";
    private final Listener mListener;

    public ProductValidator(Listener listener) {
        mListener = listener;
    }

    public void validate(String productValidationResponseData) {
        ArrayList<String> products = new ArrayList<String>();
        try {
            JSONObject response = new JSONObject(productValidationResponseData);
            JSONArray granted = response.optJSONArray("products");
            // A missing "products" key gives null, which the guard treats as an empty list.
            for (int i = 0; granted != null && i < granted.length(); i++) {
                products.add(granted.getString(i));
            }
            // Only a status of exactly "success" counts. A missing message falls back to
            // DEFAULT_REFUSAL.
            mListener.onValidationResult("success".equals(response.optString("status")),
                    response.optString("message", DEFAULT_REFUSAL), products);
            mListener.onExpiryResult(response.optBoolean("expired"), response.optString("expiryMessage"));
        } catch (Exception e) {
            // products holds any names read before the failure; for "" it is empty.
            mListener.onValidationResult(false, DEFAULT_REFUSAL, products);
        }
    }
}
