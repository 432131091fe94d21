// Stand-in for the host app's API bridge (ylink CoreApiManager): one registry of API implementations by interface; holds the host's own.
package com.yy.mobile.ylink.bridge;

import com.yy.mobile.ylink.bridge.coreapi.HostNavigationApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.ylink.bridge.coreapi.PhotoPickerApi;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreApiManager {

    private static final CoreApiManager INSTANCE = new CoreApiManager();

    private final Map<Class<?>, Object> apis = new ConcurrentHashMap<>();

    private CoreApiManager() {
        HostNavigationApi host = new HostNavigationApi();
        apis.put(NavigationUtilApi.class, host);
        apis.put(PhotoPickerApi.class, host);
        apis.put(WebViewFragmentApi.class, host);
        apis.put(com.garvato.core.paosao.PaoSaoApi.class, new com.garvato.core.paosao.PaoSaoApiImpl());
    }

    public static CoreApiManager getInstance() {
        return INSTANCE;
    }

    public <T> void putApi(Class<T> api, T impl) {
        apis.put(api, impl);
    }

    @SuppressWarnings("unchecked")
    public <T> T getApi(Class<T> api) {
        return (T) apis.get(api);
    }
}
