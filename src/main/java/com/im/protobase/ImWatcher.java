/*
 * A callback registered on an ImService through addWatcher to receive ImMessage events.
 */
package com.im.protobase;

public interface ImWatcher {
    public void onEvent(ImMessage msg);
}
