package com.zoho.yali.core.ds.jooq.connection;

import com.zoho.yali.config.base.globalconfig.GlobalYConfig;
import com.zoho.yali.config.base.globalconfig.GlobalYConfigFactory;
import com.zoho.yali.core.ds.jooq.JooqErrorCode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * This class is provided for developer convenience. It reads the username, password, url params from the global configuration and returns a java.sql.Connection
 * It can only be used in development mode, and it is not recommended for production due to security risks.
 */
public class DefaultConnectionSupplier implements ConnectionSupplier {

    private static final Logger LOG = Logger.getLogger(DefaultConnectionSupplier.class.getName());

    @Override
    public Connection getConnection() throws SQLException {
        GlobalYConfig globalConfig = GlobalYConfigFactory.getGlobalConfig();

        // A missing development.mode key counts as false, so only an explicit true allows this
        // supplier.
        Boolean isDevMode = Optional.ofNullable(GlobalYConfigFactory.getGlobalConfig().getBoolean("development.mode")).orElse(false);
        if(!isDevMode){
            throw new UnsupportedOperationException(JooqErrorCode.CANNOT_USE_DEFAULT_CONNECTION_SUPPLIER_IN_PRODUCTION.toString());
        }else{
            // Logged on every call, not once per process.
            LOG.warning(JooqErrorCode.WARN_DEFAULT_CONNECTION_SUPPLIER_INSECURE.toString());
        }

        // These values are passed unchanged to DriverManager.
        String userName = globalConfig.getString("db.connection.supplier.defaultimpl.username");
        String password = globalConfig.getString("db.connection.supplier.defaultimpl.password");
        String url = globalConfig.getString("db.connection.supplier.defaultimpl.url");
        // The driver key is optional. Loading the class by name registers a JDBC driver that is
        // not found automatically. A missing class surfaces as an unchecked RuntimeException
        // wrapping ClassNotFoundException.
        if(globalConfig.has("db.connection.supplier.defaultimpl.driver")){
            String driverClass = globalConfig.getString("db.connection.supplier.defaultimpl.driver");
            try {
                Class.forName(driverClass);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return DriverManager.getConnection(url, userName, password);
    }
}
