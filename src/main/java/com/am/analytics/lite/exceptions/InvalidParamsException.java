package com.am.analytics.lite.exceptions;

public class InvalidParamsException extends Exception {

    public InvalidParamsException(String message) {
        super(message);
    }
}
