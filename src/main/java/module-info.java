/**
 * Declares the module's needs: JDBC, jOOQ, the record library and the yali modules, with Lombok
 * needed only at compile time. It exports the jooq package and its connection subpackage.
 */
module com.zoho.yali.core.ds.jooq {
    requires java.sql;
    requires org.jooq;
    requires static lombok; //As it is a compile time dependency, we make the requirement static

    requires AdvPersWithRecords;

    requires com.zoho.yali.sqlsuite;
    requires com.zoho.yali.config.base;
    requires com.zoho.yali.core.ds.relationaldb;
    requires com.zoho.yali.core.ds.twodimensional;
    requires com.zoho.yali.core.ds.querytemplate;

    requires com.zoho.yali.core.types;
    requires com.zoho.yali.core.view.uicontrol.chain;
    requires com.zoho.yali.core.view;
    requires com.zoho.yali.config;

    exports com.zoho.yali.core.ds.jooq;
    exports com.zoho.yali.core.ds.jooq.connection;
}
