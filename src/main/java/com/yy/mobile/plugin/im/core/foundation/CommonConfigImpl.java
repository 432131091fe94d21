/*
 * Supplies the IM configuration. When the core is built it loads the cached ImConfig from the
 * config core; if none is cached, it registers one listener that stores the config when an update
 * arrives. Both getters return the stored config when present. While it is still missing, they
 * retry loading and fall back to a fresh default ImConfig, which is not stored.
 */
package com.yy.mobile.plugin.im.core.foundation;

import com.yy.mobile.plugin.im.core.config.ImConfig;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;

public class CommonConfigImpl extends AbstractBaseCore implements CommonConfig {

    private ImConfig config;

    /**
     * Guards against registering a second update listener when initConfig runs again from the
     * getters.
     */
    private boolean listenerAdded;

    public CommonConfigImpl() {
        initConfig();
    }

    private void initConfig() {
        // A cached config is used right away and passed to updateConfig. Otherwise a fresh config
        // is created once, and the field is set only when an ImConfig update arrives.
        config = (ImConfig) ICoreManagerBase.getCore(IConfigCore.class).getCachedConfig(ImConfig.class);
        if (config != null) {
            ICoreManagerBase.getCore(IConfigCore.class).updateConfig(config);
        } else if (!listenerAdded) {
            listenerAdded = true;
            ((ImConfig) ICoreManagerBase.getCore(IConfigCore.class).createConfig(ImConfig.class)).addConfigListener(new ConfigListener() {

                public void onUpdate(Config config) {
                    if (config != null && (config instanceof ImConfig)) {
                        CommonConfigImpl.this.config = (ImConfig) config;
                        Logger.info("CommonConfigImp", "onUpdate: " + CommonConfigImpl.this.config);
                    }
                }
            });
        }
    }

    @Override
    public final ImConfig getConfig() {
        if (config != null)
            return config;
        // initConfig may set the field from the cache, but this call still returns a default
        // instance; only later calls see the loaded config.
        initConfig();
        return new ImConfig();
    }

    @Override
    public final ImConfig.ImConfigData getConfigItem() {

        if (config != null)
            return config.getImConfigData();
        else {
            initConfig();
            ImConfig imConfig = new ImConfig();
            return imConfig.getImConfigData();
        }
    }
}
