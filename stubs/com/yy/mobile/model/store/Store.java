// Stand-in for the host app's state store (host framework): reducers make each next state; applied actions go out on a stream.
package com.yy.mobile.model.store;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.model.Action;
import com.yy.mobile.model.EventWrapper;
import com.yy.mobile.model.Reducer;
import com.yy.mobile.model.StateChangedListener;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class Store<S extends State> {
    private final Subject<EventWrapper<S>> events = PublishSubject.<EventWrapper<S>>create().toSerialized();
    private List<Reducer> reducers;
    private volatile S state;

    protected Store() {
    }

    protected void init(S initialState, Reducer... reducers) {
        this.state = initialState;
        this.reducers = Arrays.asList(reducers);
    }

    public S getState() {
        return state;
    }

    /** Applies the action now: every reducer of its class, in the order given to init, then tells observers. */
    @SuppressWarnings("unchecked")
    public void dispatch(Action action) {
        synchronized (this) {
            S next = state;
            for (Reducer reducer : reducers) {
                if (reducer.getActionClass().isInstance(action)) {
                    next = (S) reducer.reduce(action, next);
                }
            }
            state = next;
        }
        events.onNext(new EventWrapper<S>(action));
    }

    /** Applies the action later, on the main thread. */
    public void post(final Action action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatch(action);
            }
        });
    }

    public Disposable subscribe(final StateChangedListener<S> listener) {
        return events.filter(new Predicate<EventWrapper<S>>() {
            @Override
            public boolean test(EventWrapper<S> wrapper) {
                return listener.getInterestedActions().contains(wrapper.action.getClass());
            }
        }).subscribe(new Consumer<EventWrapper<S>>() {
            @Override
            public void accept(EventWrapper<S> wrapper) {
                listener.onStateChanged(wrapper);
            }
        });
    }

    public Observable<EventWrapper<S>> getObservable() {
        return events;
    }

    public Observable<EventWrapper<S>> getActionEvents() {
        return events;
    }
}
