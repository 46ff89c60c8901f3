package com.telbeza.skillshub.runtime.module.utils;

import java.nio.charset.Charset;

public abstract class StringUtils {

    private static final String URL_CHARACTERS = "-._~:/?#[]@!$&'()*+,;=";

    /**
     * Percent-escapes every character that may not stand in a URL (spaces, quotes, non-ASCII, '%'),
     * as UTF-8; letters, digits and the URL's own delimiters such as "://" and "/" stay.
     */
    public static String stringByAddingPercentEscapesUsingEncoding(String url) {
        StringBuilder escaped = new StringBuilder();
        for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || URL_CHARACTERS.indexOf(c) >= 0) {
                escaped.append(c);
            } else {
                escaped.append(String.format("%%%02X", b & 0xff));
            }
        }
        return escaped.toString();
    }
}
