// Stand-in for the host app's message handler (host framework): calls the method annotated with a message's id.
package com.yy.mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A message whose {@code what} is the id of a method annotated with {@link MessageHandler} (in this
 * class or a superclass up to YYHandler) is handled by calling that method with the message's
 * {@code Object[]} obj as its arguments.
 */
public class YYHandler extends Handler {
    /** The id is written under any one of four names; the others keep their default -1. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MessageHandler {
        int message() default -1;
        int value() default -1;
        int what() default -1;
        int protocolID() default -1;
    }

    private final Map<Integer, Method> handlers = new HashMap<>();

    public YYHandler(Looper looper) {
        super(looper);
        for (Class<?> c = getClass(); c != YYHandler.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                MessageHandler annotation = method.getAnnotation(MessageHandler.class);
                if (annotation != null) {
                    int id = annotation.message() != -1 ? annotation.message()
                            : annotation.value() != -1 ? annotation.value()
                            : annotation.what() != -1 ? annotation.what() : annotation.protocolID();
                    if (!handlers.containsKey(id)) {
                        method.setAccessible(true);
                        handlers.put(id, method);
                    }
                }
            }
        }
    }

    public boolean canHandleMessage(int what) {
        return handlers.containsKey(what);
    }

    @Override
    public void handleMessage(Message msg) {
        Method method = handlers.get(msg.what);
        if (method == null) {
            return;
        }
        try {
            method.invoke(this, (Object[]) msg.obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
