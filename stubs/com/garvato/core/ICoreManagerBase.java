// Stand-in for the host app's core manager (host framework): core lookup, client registration and client callbacks.
package com.garvato.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvato.core.auth.IAuthCore;
import com.garvato.core.channel.IChannelLinkCore;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.user.IUserCore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cores come from CoreFactory's registry. A client is any object with methods annotated
 * {@link CoreEvent}; notifyClients calls, on each registered client, the methods of that name whose
 * CoreEvent names the given client interface and that take as many parameters as there are
 * arguments. Calls made off the main thread are delivered on the main looper.
 */
public class ICoreManagerBase {
    /** The host's application context; set with AppConfig's. */
    public static Context appContext;
    private static final List<Object> clients = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, List<Method>> eventMethods = new ConcurrentHashMap<>();

    public static <T extends IBaseCore> T getCore(Class<T> iface) {
        return CoreFactory.getCore(iface);
    }

    public static void preloadCore(Class<? extends IBaseCore> iface) {
        CoreFactory.getCore(iface);
    }

    public static IAuthCore getAuthCore() {
        return getCore(IAuthCore.class);
    }

    public static IUserCore getUserCore() {
        return getCore(IUserCore.class);
    }

    public static IMediaCore getMediaCore() {
        return getCore(IMediaCore.class);
    }

    public static IChannelLinkCore getChannelLinkCore() {
        return getCore(IChannelLinkCore.class);
    }

    public static IChannelLinkCore getChannelCore() {
        return getCore(IChannelLinkCore.class);
    }

    public static IChannelLinkCore getChannelApi() {
        return getCore(IChannelLinkCore.class);
    }

    public static void addClient(Object client) {
        if (client != null && !clients.contains(client)) {
            clients.add(client);
        }
    }

    public static void register(Object client) {
        addClient(client);
    }

    public static void registerCoreClient(Object client) {
        addClient(client);
    }

    public static void registerListener(Object client) {
        addClient(client);
    }

    public static void removeClient(Object client) {
        clients.remove(client);
    }

    public static void unregisterCoreClient(Object client) {
        clients.remove(client);
    }

    public static void notifyClients(final Class<? extends ICoreClient> clientClass, final String methodName, final Object... args) {
        final Object[] arguments = args == null ? new Object[]{null} : args;
        for (final Object client : clients) {
            for (final Method method : eventMethodsOf(client.getClass())) {
                if (method.getName().equals(methodName) && eventClassOf(method) == clientClass
                        && method.getParameterTypes().length == arguments.length) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        invoke(client, method, arguments);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (clients.contains(client)) {
                                    invoke(client, method, arguments);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private static void invoke(Object client, Method method, Object[] args) {
        try {
            method.invoke(client, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    private static Class<?> eventClassOf(Method method) {
        CoreEvent event = method.getAnnotation(CoreEvent.class);
        return event.value() != Void.class ? event.value()
                : event.coreClientClass() != Void.class ? event.coreClientClass() : event.clientClass();
    }

    /** The CoreEvent methods of a class and its superclasses; an overridden method counts once. */
    private static List<Method> eventMethodsOf(Class<?> cls) {
        List<Method> methods = eventMethods.get(cls);
        if (methods == null) {
            methods = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(CoreEvent.class)
                            && seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                        method.setAccessible(true);
                        methods.add(method);
                    }
                }
            }
            eventMethods.put(cls, methods);
        }
        return methods;
    }
}
