/*
 * Decodes a message whose payload is a map from int keys to PhotoModels.PhotoInfo values. After
 * the base decode runs, each key is rewritten through UidConverter.toUid into a long-keyed
 * TreeMap.
 */
package com.im.proto.resource;

import com.im.module.UidConverter;
import com.im.protocol.PhotoModels;
import com.im.proto.message.BaseProtocol;

import java.util.Map;
import java.util.TreeMap;

public class ResourceProtocol extends BaseProtocol {

    public static class ResourceTable extends BaseProtocol.BaseMessage {
        public Map<Long, PhotoModels.PhotoInfo> entriesById;

        public ResourceTable() { cmdId = 501; }

        @Override
        public void decode(byte[] data) {
            super.decode(data);
            Map<Integer, PhotoModels.PhotoInfo> raw = readMap(Integer.class, PhotoModels.PhotoInfo.class);
            // The TreeMap keeps entriesById sorted ascending by converted key, and a key that
            // converts to one already present overwrites it.
            entriesById = new TreeMap<>();
            for (Map.Entry<Integer, PhotoModels.PhotoInfo> e : raw.entrySet())
                entriesById.put(UidConverter.toUid(e.getKey()), e.getValue());
        }
    }

}
