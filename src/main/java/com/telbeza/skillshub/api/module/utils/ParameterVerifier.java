package com.telbeza.skillshub.api.module.utils;

import android.text.TextUtils;

/**
 * Utility class to perform parameter verification tasks.
 *
 */
public class ParameterVerifier {

    /**
     * Verify passed value and throw exception if parameter is null.
     *
     * @param object
     */
    public static void verifyNotNull(Object object, String errorMsg) {
        // This checks only for null, so empty strings or collections pass.
        verify(object != null, errorMsg);
    }

    /**
     * Verify passed value and throw exception if parameter is null or empty.
     *
     * @param string
     */
    public static void verifyNonEmptyString(String string, String errorMsg) {
        // TextUtils.isEmpty rejects null and "" but accepts whitespace-only strings such as " ".
        verify(!TextUtils.isEmpty(string), errorMsg);
    }

    /**
     * Verify passed value and throw exception if smply boolean condition is not
     * satisfied.
     *
     * @param requirements
     */
    public static void verifyBooleanTrue(boolean requirements, String errorMsg) {
        verify(requirements, errorMsg);
    }

    /**
     * Verify passed value and throw exception if smply boolean condition is not
     * satisfied.
     *
     * @param requirements
     */
    private static void verify(boolean requirements, String error) {
        if (!requirements) {
            // Every public check ends here, so all failures surface as an unchecked
            // IllegalArgumentException carrying the caller's message.
            throw new IllegalArgumentException(error);
        }
    }
}
