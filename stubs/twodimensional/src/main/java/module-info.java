// Stand-in for the host framework's module com.zoho.yali.core.ds.twodimensional.
module com.zoho.yali.core.ds.twodimensional {
    exports com.zoho.yali.core.ds.twodimensional;
}
