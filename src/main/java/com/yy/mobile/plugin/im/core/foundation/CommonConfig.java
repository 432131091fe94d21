/*
 * Core service contract that gives access to the IM configuration object and to its data section.
 */
package com.yy.mobile.plugin.im.core.foundation;

import com.yy.mobile.plugin.im.core.config.ImConfig;
import com.garvato.core.IBaseCore;

public interface CommonConfig extends IBaseCore {
    ImConfig getConfig();

    ImConfig.ImConfigData getConfigItem();
}
