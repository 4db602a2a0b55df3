// Stand-in for the host framework's module com.zoho.yali.config.base.
package com.zoho.yali.config.base;

import java.util.Map;

/** Computes a config value of type R from the configured value of type T. */
public interface ValueSupplier<T, R> {
    R getValue(T originalValue, Map<String, Object> params);
}
