// Stand-in for the host app's event bus (host framework): one default bus over an RxJava PublishSubject; create() makes a separate one.
package com.yy.mobile;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** Posting under any of its names hands the event to every current observer of its type. */
public class EventCenter {
    private static final EventCenter defaultBus = new EventCenter();
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public static EventCenter getDefault() {
        return defaultBus;
    }

    public static EventCenter getInstance() {
        return defaultBus;
    }

    /** A bus of its own; the host's capacity and name are sizing and naming hints only. */
    public static EventCenter create(int capacity, String name) {
        return new EventCenter();
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public void notifyEvent(Object event) {
        post(event);
    }

    public void sendEvent(Object event) {
        post(event);
    }

    public <T> Observable<T> ofType(Class<T> eventType) {
        return subject.ofType(eventType);
    }

    public <T> Observable<T> register(Class<T> eventType) {
        return ofType(eventType);
    }

    public <T> Observable<T> observe(Class<T> eventType) {
        return ofType(eventType);
    }

    public <T> Observable<T> observeEvent(Class<T> eventType) {
        return ofType(eventType);
    }

    public <T> Observable<T> on(Class<T> eventType) {
        return ofType(eventType);
    }
}
