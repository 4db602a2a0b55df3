// Stand-in for the host framework's module com.zoho.yali.core.view.
module com.zoho.yali.core.view {
    requires transitive com.zoho.yali.config.base;
    requires transitive AdvPersWithRecords;
    exports com.zoho.yali.core.view;
    exports com.zoho.yali.core.view.ds;
}
