package com.am.analytics.lite.exceptions;

public class InvalidManifestException extends Exception {

    public InvalidManifestException(String message) {
        super(message);
    }
}
