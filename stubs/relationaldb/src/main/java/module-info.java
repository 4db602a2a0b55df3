// Stand-in for the host framework's module com.zoho.yali.core.ds.relationaldb.
module com.zoho.yali.core.ds.relationaldb {
    requires transitive java.sql;
    requires transitive com.zoho.yali.config;
    requires transitive com.zoho.yali.core.view;
    requires transitive com.zoho.yali.core.ds.twodimensional;
    exports com.zoho.yali.core.ds.relationaldb;
}
