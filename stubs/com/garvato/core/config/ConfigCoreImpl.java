// Stand-in for the host app's config core: holds each module's key-values from the config server and applies them to that module's config.
package com.garvato.core.config;

import com.garvato.core.AbstractBaseCore;

import java.util.HashMap;
import java.util.Map;

public class ConfigCoreImpl extends AbstractBaseCore implements IConfigCore {

    private final Map<String, Map<String, String>> serverValues = new HashMap<>();
    private final Map<Class<?>, BaseConfig> configs = new HashMap<>();
    private final Map<Class<?>, Boolean> loaded = new HashMap<>();

    /** The config of type once it holds server values, else null. */
    @Override
    public synchronized Config getCachedConfig(Class<? extends BaseConfig> type) {
        return loaded.containsKey(type) ? configs.get(type) : null;
    }

    @Override
    public synchronized void updateConfig(Config config) {
        BaseConfig c = (BaseConfig) config;
        Map<String, String> values = serverValues.get(c.getModuleName());
        if (values != null) {
            loaded.put(c.getClass(), true);
            c.apply(values, new HashMap<String, String>());
        }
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
