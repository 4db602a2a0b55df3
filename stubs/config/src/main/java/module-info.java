// Stand-in for the host framework's module com.zoho.yali.config.
module com.zoho.yali.config {
    requires transitive com.zoho.yali.config.base;
    requires transitive com.zoho.yali.core.view;
    exports com.zoho.yali.config.defs;
    exports com.zoho.yali.config.defs.single_ds;
    exports com.zoho.yali.config.defs.single_ds.jooq_query;
}
