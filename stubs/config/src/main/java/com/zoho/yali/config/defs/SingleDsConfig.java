// Stand-in for the host framework's module com.zoho.yali.config.
package com.zoho.yali.config.defs;

import com.zoho.yali.config.base.YaliConfig;
import com.zoho.yali.config.defs.single_ds.FieldMetaConfig;
import com.zoho.yali.config.defs.single_ds.JooqQueryConfig;
import com.zoho.yali.core.view.ViewContext;

import java.util.Map;
import java.util.function.BiFunction;

/**
 * The config of a view on one datasource: its query, the field meta of its columns by identifier,
 * and the template handler, which gives a template's value for a view context.
 */
public record SingleDsConfig(JooqQueryConfig jooqQuery, Map<String, FieldMetaConfig> fieldMetas,
                             BiFunction<String, ViewContext, String> templateHandler) implements YaliConfig {

    /** Null when the column has no field meta. */
    public FieldMetaConfig fieldMeta(String fieldIdentifier) {
        return fieldMetas.get(fieldIdentifier);
    }
}
