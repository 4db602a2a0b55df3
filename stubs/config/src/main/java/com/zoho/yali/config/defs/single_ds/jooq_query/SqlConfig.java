// Stand-in for the host framework's module com.zoho.yali.config.
package com.zoho.yali.config.defs.single_ds.jooq_query;

/** A view's SQL per database; each may be null. */
public record SqlConfig(String postgres, String mysql, String defaultDb) {
}
