// Stand-in for the host app's core registry (host framework): one instance of each registered core, created on first use.
package com.garvato.core;

import com.yy.mobile.util.log.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class CoreFactory {
    private static final String TAG = "CoreFactory";
    private static final Map<Class<?>, Class<?>> impls = new HashMap<>();
    private static final Map<Class<?>, Object> cores = new HashMap<>();

    static {
        HostCores.register();
    }

    public static synchronized <T> void register(Class<T> iface, Class<? extends T> impl) {
        impls.put(iface, impl);
    }

    public static <T extends IBaseCore> T get(Class<T> iface) {
        return getCore(iface);
    }

    /** The core registered for iface, created with its no-arg constructor on the first call; null if none is registered. */
    public static synchronized <T extends IBaseCore> T getCore(Class<T> iface) {
        Object core = cores.get(iface);
        if (core == null) {
            Class<?> impl = impls.get(iface);
            if (impl == null) {
                Logger.error(TAG, "no core registered for " + iface.getName());
                return null;
            }
            try {
                Constructor<?> constructor = impl.getDeclaredConstructor();
                constructor.setAccessible(true);
                core = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + impl.getName(), e);
            }
            cores.put(iface, core);
        }
        return iface.cast(core);
    }
}
