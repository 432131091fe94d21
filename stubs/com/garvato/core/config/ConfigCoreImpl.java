// Stand-in for the host app's config core: makes each module's config; the config server sends no values, so no config is ever loaded.
package com.garvato.core.config;

import com.garvato.core.AbstractBaseCore;

import java.util.HashMap;
import java.util.Map;

public class ConfigCoreImpl extends AbstractBaseCore implements IConfigCore {

    private final Map<Class<?>, BaseConfig> configs = new HashMap<>();

    /** No config holds server values. */
    @Override
    public Config getCachedConfig(Class<? extends BaseConfig> type) {
        return null;
    }

    /** The config server has no values to apply. */
    @Override
    public void updateConfig(Config config) {
    }

    @Override
    public synchronized Config createConfig(Class<? extends BaseConfig> type) {
        BaseConfig c = configs.get(type);
        if (c == null) {
            try {
                c = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            configs.put(type, c);
        }
        return c;
    }
}
