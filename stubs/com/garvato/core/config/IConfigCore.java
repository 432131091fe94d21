// Stand-in for the host app's config core interface (com.garvato.core.config).
package com.garvato.core.config;

import com.garvato.core.IBaseCore;

public interface IConfigCore extends IBaseCore {

    Config getCachedConfig(Class<? extends BaseConfig> type);

    void updateConfig(Config config);

    Config createConfig(Class<? extends BaseConfig> type);
}
