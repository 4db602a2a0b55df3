// Stand-in for the host framework's module com.zoho.yali.config.base.
package com.zoho.yali.config.base;

/** A datasource config. */
public interface YaliConfig {
}
