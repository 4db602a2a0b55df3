/*
 * Defines the jOOQ datasource error codes as shared constants. Each one pairs a code, built from a
 * fixed prefix and a three-digit suffix, with a message for the user. The other classes use them
 * to reject a missing or unknown db.type and to gate or warn about the default connection
 * supplier.
 */
package com.zoho.yali.core.ds.jooq;

import com.zoho.yali.core.exception.YErrorCode;

public class JooqErrorCode extends YErrorCode {
    /**
     * Shared by every code below, so for example the first constant's code becomes JOOQDS001.
     */
    private static final String ERROR_PREFIX = "JOOQDS";

    public static final JooqErrorCode DB_TYPE_NOT_CONFIGURED = new JooqErrorCode(ERROR_PREFIX + "001",
            "db.type for jOOQ datasource in global configuration cannot be null or empty. \n" +
                    "For more info, refer this document: http://docs.example/datasources/jooq/#global-configurations-options");

    public static final JooqErrorCode INVALID_DB_TYPE_CONFIGURED = new JooqErrorCode(ERROR_PREFIX + "002",
            "db.type  for jOOQ datasource in global configuration can either be \"postgres\" or \"mysql\"\n" +
                    "For more info, refer this document: http://docs.example/datasources/jooq/#database-specific-sql-queries");

    public static final JooqErrorCode CANNOT_USE_DEFAULT_CONNECTION_SUPPLIER_IN_PRODUCTION = new JooqErrorCode(ERROR_PREFIX + "003",
            "DefaultConnectionSupplier is given for developer convenience. Hence it is possible to use it only in development mode.");

    /**
     * This code is a warning, not a rejection: DefaultConnectionSupplier logs it on each
     * connection it hands out in development mode, and throws 003 outside that mode.
     */
    public static final JooqErrorCode WARN_DEFAULT_CONNECTION_SUPPLIER_INSECURE = new JooqErrorCode(ERROR_PREFIX + "004",
            "DefaultConnectionSupplier does not handle credentials securely. Consider writing a more secure ConnectionSupplier implementation.\n" +
                    "Ref: http://docs.example/datasources/jooq#connectionsupplier");

    public JooqErrorCode(String code, String message) {
        super(code, message);
    }
}
