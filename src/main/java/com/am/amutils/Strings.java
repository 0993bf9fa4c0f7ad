package com.am.amutils;

public class Strings {

    public static boolean isStringEmptyOrNull(String value) {
        return value == null || value.isEmpty();
    }
}
