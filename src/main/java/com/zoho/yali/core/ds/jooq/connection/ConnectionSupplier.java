package com.zoho.yali.core.ds.jooq.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * An interface for the user to implement to provide java.sql.Connection to jOOQ datasource in a secure manner.
 *
 * Default impl: {@link com.zoho.yali.core.ds.jooq.connection.DefaultConnectionSupplier}
 * Refer the javadoc for DefaultConnectionSupplier for details.
 */
public interface ConnectionSupplier {
    /**
     * Called for each connection the jOOQ datasource needs. Throws SQLException when a connection
     * cannot be opened.
     */
    Connection getConnection() throws SQLException;
}
