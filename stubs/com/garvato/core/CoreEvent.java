// Stand-in for the host app's core-event annotation (host framework): marks a method that receives a client callback.
package com.garvato.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The client interface is written under any one of three names; the others keep Void.class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CoreEvent {
    Class<?> value() default Void.class;
    Class<?> coreClientClass() default Void.class;
    Class<?> clientClass() default Void.class;
}
