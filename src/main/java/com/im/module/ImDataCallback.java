/*
 * Callback that receives a byte payload tagged with a module type; ImModuleImpl.deliverData
 * forwards to it.
 */
package com.im.module;

public interface ImDataCallback {
    public void onData(int modType, byte[] data);
}
