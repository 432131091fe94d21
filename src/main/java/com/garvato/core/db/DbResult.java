/*
 * A mutable holder that a DbCommand's execute fills in before onSuccess.
 */
package com.garvato.core.db;

public class DbResult<T> {
    public T value;
}
