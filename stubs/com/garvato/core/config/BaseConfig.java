// Stand-in for the host app's module config base (com.garvato.core.config): parses its module's key-values and tells its listeners.
package com.garvato.core.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseConfig implements Config {

    private final List<ConfigListener> listeners = new ArrayList<>();

    public abstract BssCode.MaxEnum getMaxEnum();

    public abstract Config.Data getConfigData();

    public abstract String getModuleName();

    public void addConfigListener(ConfigListener listener) {
        listeners.add(listener);
    }

    void apply(Map<String, String> values, Map<String, String> defaults) {
        getConfigData().parseFrequencies(values, defaults);
        for (ConfigListener l : new ArrayList<>(listeners)) {
            l.onUpdate(this);
        }
    }
}
