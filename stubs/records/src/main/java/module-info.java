// Stand-in for the host framework's module AdvPersWithRecords.
module AdvPersWithRecords {
    requires transitive java.sql;
    exports com.zoho.mickey.ds;
}
