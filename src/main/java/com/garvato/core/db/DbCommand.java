package com.garvato.core.db;

import com.garvato.core.CoreError;

/**
 * A unit of database work: execute() runs on the database thread and fills result; then
 * onSuccess(result.value) or, when execute() throws, onError is called on that thread.
 */
public abstract class DbCommand<T> {

    protected DbResult<T> result = new DbResult<>();

    public abstract void execute() throws Exception;

    public void onSuccess(T value) {
    }

    public void onError(CoreError error) {
    }
}
