// Stand-in for the host app's JS bridge registry (com.yy.mobile.util.javascript.apiModule): plug-ins register their JS methods by module; a web page's call is dispatched here.
package com.yy.mobile.util.javascript.apiModule;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ApiModuleManager {

    private static final Map<String, Map<String, IApiModule.IApiMethod>> modules = new HashMap<>();

    public static synchronized void register(String moduleName, Map<String, IApiModule.IApiMethod> methods) {
        Map<String, IApiModule.IApiMethod> module = modules.get(moduleName);
        if (module == null) {
            module = new HashMap<>();
            modules.put(moduleName, module);
        }
        module.putAll(methods);
    }

    /** Runs moduleName.methodName(args) as a page's JS call; null when no such method is registered. */
    public static String invoke(String moduleName, String methodName, String args, IApiModule.IJSCallback callback, Context context) {
        IApiModule.IApiMethod method;
        synchronized (ApiModuleManager.class) {
            Map<String, IApiModule.IApiMethod> module = modules.get(moduleName);
            method = module == null ? null : module.get(methodName);
        }
        return method == null ? null : method.invoke(args, callback, context);
    }
}
