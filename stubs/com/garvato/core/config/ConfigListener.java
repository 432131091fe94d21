// Stand-in for the host app's config update callback (com.garvato.core.config).
package com.garvato.core.config;

public interface ConfigListener {

    void onUpdate(Config config);
}
