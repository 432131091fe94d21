// Stand-in for the host app's server-side config contract (com.garvato.core.config).
package com.garvato.core.config;

import java.util.Map;

public interface Config {

    interface Data {
        void parseFrequencies(Map<String, String> map, Map<String, String> defaultMap);
    }
}
