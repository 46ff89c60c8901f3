package com.telbeza.skillshub.utils;

/**
 * Checks a text field before it is sent.
 */
public class InputValidator {

    /** True when the text holds something other than spaces. */
    public static Boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }
}
