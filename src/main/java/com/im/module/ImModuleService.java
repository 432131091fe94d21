/*
 * Module-level service contract that re-declares ImService's watcher and send methods and adds
 * deliverData, which passes raw payloads tagged with a code and a module type.
 */
package com.im.module;

import com.im.protobase.ImRequest;
import com.im.protobase.ImService;
import com.im.protobase.ImWatcher;

public interface ImModuleService extends ImService {
    @Override
    public void addWatcher(ImWatcher watcher);

    @Override
    public void removeWatcher(ImWatcher watcher);

    @Override
    public int send(ImRequest req);

    void deliverData(int code, int modType, byte[] data);
}
