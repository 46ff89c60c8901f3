/*
 * Unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.telbeza.skillshub.api.module.exceptions;

public class APIConnectionException extends RuntimeException {

    public APIConnectionException(String msg) {
        super(msg);
    }
}
