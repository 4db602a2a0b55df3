// Stand-in for the host framework's module com.zoho.yali.core.ds.querytemplate.
module com.zoho.yali.core.ds.querytemplate {
    requires transitive com.zoho.yali.core.view;
    exports com.zoho.yali.core.ds.querytemplate;
}
