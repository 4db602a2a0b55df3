// Stand-in for the host framework's module com.zoho.yali.config.base.
package com.zoho.yali.config.base.exception;

public class MissingConfigurationException extends RuntimeException {
    public MissingConfigurationException(String message) {
        super(message);
    }
}
