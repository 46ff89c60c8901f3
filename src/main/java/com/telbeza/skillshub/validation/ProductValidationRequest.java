/*
 * Collects the fields of a licence validation request in one JSON object, one key per setter, and
 * turns it into text for the task that posts it. Calling a setter again with the same key replaces
 * the earlier value.
 */
package com.telbeza.skillshub.validation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the licence server is asked to validate: the customer, the device and the product.
 */
public class ProductValidationRequest {

    private final JSONObject mRequest = new JSONObject();

    public void setUserEmail(String userEmail) {
        put("UserEmail", userEmail);
    }

    public void setDeviceId(String deviceId) {
        put("DeviceId", deviceId);
    }

    public void setCustomerInfo(JSONObject customerInfo) {
        put("CustomerInfo", customerInfo);
    }

    public void setAppConfiguration(JSONObject appConfiguration) {
        put("AppConfiguration", appConfiguration);
    }

    public void setCustomerId(String customerId) {
        put("CustomerId", customerId);
    }

    public void setProductCode(String productCode) {
        put("ProductCode", productCode);
    }

    /**
     * Package-private: ProductValidationTask calls it to build the POST body, so the text holds
     * only the setters called so far.
     */
    String toJson() {
        return mRequest.toString();
    }

    /**
     * A JSONException is printed and swallowed, so a setter never throws and that key keeps
     * whatever state it had before.
     */
    private void put(String key, Object value) {
        try {
            mRequest.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
