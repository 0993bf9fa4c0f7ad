package com.samsung.android.sdk;

/**
 * Stand-in for Samsung's SDK (stubs/): thrown when the device has none of a package's features.
 */
public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
