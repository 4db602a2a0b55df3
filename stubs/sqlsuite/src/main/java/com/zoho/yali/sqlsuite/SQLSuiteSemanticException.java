// Stand-in for the host framework's module com.zoho.yali.sqlsuite.
package com.zoho.yali.sqlsuite;

/** The SQL parses, but is not a statement of the kind asked for. */
public class SQLSuiteSemanticException extends Exception {
    public SQLSuiteSemanticException(String message) {
        super(message);
    }
}
