// Stand-in for the host framework's module com.zoho.yali.config.base.
module com.zoho.yali.config.base {
    exports com.zoho.yali.config.base;
    exports com.zoho.yali.config.base.exception;
    exports com.zoho.yali.config.base.globalconfig;
}
