// Stand-in for the host framework's module com.zoho.yali.core.view.
package com.zoho.yali.core.view;

import com.zoho.yali.config.base.YaliConfig;

public interface DSContextProvider {
    DSContext getDSContext(ViewContext viewContext, YaliConfig dsConfig);
}
