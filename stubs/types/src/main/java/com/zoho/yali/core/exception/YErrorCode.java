// Stand-in for the host framework's module com.zoho.yali.core.types.
package com.zoho.yali.core.exception;

/** An error code and its message; toString() is the text of the exceptions thrown with it. */
public class YErrorCode {
    private final String code;
    private final String message;

    public YErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
