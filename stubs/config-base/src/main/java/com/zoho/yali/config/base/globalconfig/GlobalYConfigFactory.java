// Stand-in for the host framework's module com.zoho.yali.config.base.
package com.zoho.yali.config.base.globalconfig;

import java.util.Properties;

/** Holds the process's global settings, which the host installs; empty until then. */
public final class GlobalYConfigFactory {
    private static volatile GlobalYConfig globalConfig = new GlobalYConfig(new Properties());

    private GlobalYConfigFactory() {
    }

    public static GlobalYConfig getGlobalConfig() {
        return globalConfig;
    }

    public static void setGlobalConfig(GlobalYConfig config) {
        globalConfig = config;
    }
}
