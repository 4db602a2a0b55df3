// Stand-in for the host framework's module com.zoho.yali.config.base.
package com.zoho.yali.config.base.globalconfig;

import java.util.Properties;

/** The global settings, read from properties. */
public class GlobalYConfig {
    private final Properties properties;

    public GlobalYConfig(Properties properties) {
        this.properties = properties;
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    /** Null when the key is absent. */
    public Boolean getBoolean(String key) {
        return has(key) ? Boolean.valueOf(getString(key).trim()) : null;
    }

    public boolean has(String key) {
        return properties.containsKey(key);
    }
}
