/*
 * A contract for sending requests and for adding or removing event watchers.
 */
package com.im.protobase;

public interface ImService {
    public void addWatcher(ImWatcher watcher);

    public void removeWatcher(ImWatcher watcher);

    public int send(ImRequest req);
}
