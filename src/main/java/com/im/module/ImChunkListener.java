/*
 * Callback that receives a byte payload tagged with module and response types.
 */
package com.im.module;

public interface ImChunkListener {
    public void onChunk(int modType, int respType, byte[] data);
}
