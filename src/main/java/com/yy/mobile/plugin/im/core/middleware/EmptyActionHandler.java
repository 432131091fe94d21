/*
 * Handler that declines every action: accepts always returns false, and handle returns null
 * instead of an Observable.
 */
package com.yy.mobile.plugin.im.core.middleware;

import com.yy.mobile.model.Action;
import com.yy.mobile.model.ActionHandler;

import io.reactivex.Observable;

public class EmptyActionHandler implements ActionHandler {

    @Override
    public boolean accepts(Action action) {
        return false;
    }

    @Override
    public Observable<? extends Action> handle(Action action) {
        return null;
    }

}
