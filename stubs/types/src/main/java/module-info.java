// Stand-in for the host framework's module com.zoho.yali.core.types.
module com.zoho.yali.core.types {
    exports com.zoho.yali.core.types;
    exports com.zoho.yali.core.exception;
}
