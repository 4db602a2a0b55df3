/*
 * Chooses which SQL string a query config supplies, based on the global db.type setting. The
 * setting is trimmed, lowercased and checked against postgres and mysql. Then the matching
 * dialect-specific string is returned, or the config's default string when that dialect has none.
 */
package com.zoho.yali.core.ds.jooq;

import com.zoho.yali.config.base.ValueSupplier;
import com.zoho.yali.config.base.globalconfig.GlobalYConfigFactory;
import com.zoho.yali.config.defs.single_ds.jooq_query.SqlConfig;

import java.util.Map;

public class JooqSQLValueSupplier implements ValueSupplier<SqlConfig, String> {
    @Override
    public String getValue(final SqlConfig originalValue, final Map<String, Object> params) {
        // Read from the global configuration on every call, so a changed setting applies to the
        // next lookup.
        final String dbType = GlobalYConfigFactory.getGlobalConfig().getString("db.type");
        String validatedDbType = validateAndGetDbType(dbType);

        switch (validatedDbType){
            case "postgres":
                if(originalValue.postgres() != null){
                    return originalValue.postgres();
                }
                return originalValue.defaultDb();
            case "mysql":
                // With no mysql string this case falls through into default, so for example
                // db.type " MySQL " with mysql() null yields defaultDb().
                if(originalValue.mysql() != null){
                    return originalValue.mysql();
                }
            default:
                return originalValue.defaultDb();
        }
    }

    /**
     * Throws rather than returning null, so an unset or unknown type fails at lookup time. For
     * example, " Postgres " becomes postgres, while "oracle" raises the invalid-type error.
     */
    private static String validateAndGetDbType(String dbType) {
        if(dbType == null || dbType.trim().isEmpty()){
            throw new IllegalArgumentException(JooqErrorCode.DB_TYPE_NOT_CONFIGURED.toString());
        }
        String dbTypeLowerCase = dbType.trim().toLowerCase();
        if(dbTypeLowerCase.equals("postgres") || dbTypeLowerCase.equals("mysql")){
            return dbTypeLowerCase;
        }else{
            throw new IllegalArgumentException(JooqErrorCode.INVALID_DB_TYPE_CONFIGURED.toString());
        }
    }
}
