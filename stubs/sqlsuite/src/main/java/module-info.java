// Stand-in for the host framework's module com.zoho.yali.sqlsuite.
module com.zoho.yali.sqlsuite {
    requires org.jooq;
    exports com.zoho.yali.sqlsuite;
    exports com.zoho.yali.sqlsuite.db;
}
