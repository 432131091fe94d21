/*
 * Module service that keeps a list of watchers, sends requests through an ImSdkCore transport and
 * passes incoming messages to every watcher. addWatcher and removeWatcher change the list under
 * the instance lock, and dispatchMessage copies it under that same lock before calling each
 * watcher's onEvent. deliverData hands raw payloads to the protected dataCallback field. Nothing
 * in this class assigns that field, so deliverData does nothing until a subclass or other package
 * code sets it.
 */
package com.im.module;

import com.duowan.mobile.utils.Logger;
import com.im.core.ImSdkCore;
import com.im.protobase.ImMessage;
import com.im.protobase.ImRequest;
import com.im.protobase.ImWatcher;

import java.util.ArrayList;

public class ImModuleImpl implements ImModuleService {
    protected ImDataCallback dataCallback;
    private ArrayList<ImWatcher> watchers;
    protected ImSdkCore transport;

    public ImModuleImpl(ImSdkCore transport) {
        this.watchers = new ArrayList<ImWatcher>();
        this.transport = transport;
    }

    @Override
    public void addWatcher(ImWatcher watcher) {
        // A null watcher and one already in the list are both ignored, so each watcher is notified
        // at most once per message.
        if (watcher != null) {
            synchronized (this) {
                if (watcher != null && !this.watchers.contains(watcher)) {
                    this.watchers.add(watcher);
                }
            }
        }
    }

    @Override
    public void removeWatcher(ImWatcher watcher) {
        synchronized (this) {
            if (watcher != null && this.watchers.contains(watcher)) {
                this.watchers.remove(watcher);
            }
        }
    }

    @Override
    public int send(ImRequest req) {
        if (req == null) {
            Logger.debug("ImModuleTestLog", "req=null");
        } else {
            Logger.debugf("ImImplBase", "sendRequest  modType=%d, reqType=%d", req.getModType(), req.getReqType());
            this.transport.send(req);
        }

        // Returns 0 whether or not the request was null, so the result tells nothing about the
        // transport send.
        return 0;
    }

    public void dispatchMessage(ImMessage msg) {
        if (msg != null) {
            if (this.watchers != null && !this.watchers.isEmpty()) {
                // Copy under the lock and notify outside it. This lets a watcher add or remove
                // watchers from onEvent without a ConcurrentModificationException, and lets a
                // slow watcher run without holding the lock.
                ArrayList<ImWatcher> list = new ArrayList<ImWatcher>();

                synchronized (this) {
                    for (ImWatcher watcher : this.watchers) {
                        list.add(watcher);
                    }
                }

                for (ImWatcher watcher : list) {
                    watcher.onEvent(msg);
                }
            } else {
                Logger.warn("ImModule", "no watcher");
            }
        }
    }

    @Override
    public void deliverData(int code, int modType, byte[] data) {
        // The code argument is not used; only modType and data reach the callback.
        if (this.dataCallback != null) {
            this.dataCallback.onData(modType, data);
        }
    }
}
