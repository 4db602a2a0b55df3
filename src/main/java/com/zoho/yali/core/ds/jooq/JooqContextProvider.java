/*
 * Creates a JooqContext for each view request. It takes the SQL from the data source config,
 * replaces its templates using the view context, and gets a new connection from a supplier class
 * named in global config.
 */
package com.zoho.yali.core.ds.jooq;

import com.zoho.yali.config.base.YaliConfig;
import com.zoho.yali.config.base.globalconfig.GlobalYConfigFactory;
import com.zoho.yali.config.defs.SingleDsConfig;
import com.zoho.yali.core.ds.jooq.connection.ConnectionSupplier;
import com.zoho.yali.core.ds.querytemplate.TemplateAPI;
import com.zoho.yali.core.view.DSContext;
import com.zoho.yali.core.view.DSContextProvider;
import com.zoho.yali.core.view.ViewContext;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

public class JooqContextProvider implements DSContextProvider {

    public DSContext getDSContext(ViewContext viewContext, YaliConfig dsConfig) {
        SingleDsConfig singleDsConfig = (SingleDsConfig) dsConfig;
        return new JooqContext(singleDsConfig, getQueryAndReplaceTemplates(dsConfig, viewContext), getConnectionFromSupplier());
    }

    protected Connection getConnectionFromSupplier() {
        // Fully qualified class name of the ConnectionSupplier to load, read from
        // db.connection.supplier.name.
        String connectionSupplierName = GlobalYConfigFactory.getGlobalConfig().getString("db.connection.supplier.name");
        try {
            return getConnection(connectionSupplierName);
        } catch (Exception e) {
            // Loading, construction and connection errors are all wrapped unchecked, so
            // getDSContext fails without a context.
            throw new RuntimeException(e);
        }
    }

    private Connection getConnection(String connectionSupplierName) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException, SQLException {
        // Loads the class through the thread's context class loader and creates a new instance
        // with its no-arg constructor on every call; the class must implement ConnectionSupplier.
        ConnectionSupplier supplier = (ConnectionSupplier) Thread.currentThread()
                .getContextClassLoader()
                .loadClass(connectionSupplierName)
                .getDeclaredConstructor()
                .newInstance();
        return supplier.getConnection();
    }

    protected String getQueryAndReplaceTemplates(YaliConfig dsConfig, ViewContext viewContext) {
        SingleDsConfig singleDsConfig = (SingleDsConfig) dsConfig;
        String sqlString = singleDsConfig.jooqQuery().sql();
        return getTemplateReplacedSql(viewContext, singleDsConfig, sqlString);
    }

    private String getTemplateReplacedSql(ViewContext viewCtx, SingleDsConfig singleDsConfig, String sql) {
        // Template placeholders are resolved against the view context before the SQL reaches
        // JooqContext's parsers.
        return TemplateAPI.getTemplateReplacedString(sql, singleDsConfig.templateHandler(), viewCtx);
    }
}
