// Stand-in for the host framework's module com.zoho.yali.sqlsuite.
package com.zoho.yali.sqlsuite;

/** The SQL cannot be parsed. */
public class SQLSuiteParseException extends Exception {
    public SQLSuiteParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
