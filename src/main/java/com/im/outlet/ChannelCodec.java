/*
 * Wraps three message kinds in an outer packet that carries a numeric type and the encoded body,
 * and keeps a static cache of per-channel sync data. encode picks the type from the message class,
 * writes the body and then wraps it. decode reverses this: it reads the packet little-endian, maps
 * the type back to a class and reads the body. Decoding a ChannelInfoPush also merges its channels
 * into the shared cache, keeping the newer entry per channel, so the cache is filled as a side
 * effect of decoding. Inside this class, the cache is only touched while holding a lock on the map
 * itself.
 */
package com.im.outlet;

import com.duowan.mobile.utils.Logger;
import com.im.module.UidConverter;
import com.im.protocol.ProtocolMessages.SyncRequest;
import com.im.protobase.ProtoMessage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ChannelCodec {
    /**
     * Keyed by long channel id. A TreeMap is not thread-safe, so code that reads or changes it
     * locks on this map.
     */
    private static Map<Long, SyncRequest> channelCache = new TreeMap<Long, SyncRequest>();
    
    public static void clearChannels() {
        synchronized(channelCache) {
            channelCache.clear();
        }
    }
    
    /**
     * Returns the live map, so the lock only covers the return itself. Callers that iterate over
     * or modify the map must hold the same lock, as ChannelInfoPush.readFrom does.
     */
    public static Map<Long, SyncRequest> getChannels() {
        synchronized(channelCache) {
            return channelCache;
        }
    }
    
    /**
     * Returns null for null input and for any class other than the three below. The type numbers
     * must match the ones decode switches on.
     */
    static public byte[] encode(ProtoMessage message) {
        byte[] result = null;
        if(message != null) {
            ProtoPacket packet = new ProtoPacket();
            if(message instanceof SubscribeRequest) {
                packet.type = 169527;
            } else if(message instanceof TaskIdRequest) {
                packet.type = 183328;
            } else if(message instanceof ChannelInfoPush) {
                packet.type = 171063;
            } else {
                return result;
            }
            // The body is encoded first so that the packet can write it as a byte field after its
            // type.
            packet.body = message.writeTo();
            result = packet.writeTo();
        } 
        return result;
    }
    
    /**
     * Reads the outer frame from little-endian bytes. Returns null when reflective creation fails.
     */
    static private ProtoPacket parseProtoPacket(byte[] data) {
        try {
            ProtoMessage msg = ProtoPacket.class.newInstance();
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            msg.readFrom(buffer);
            
            return (ProtoPacket)msg;
        } catch (InstantiationException e) {
            Logger.error("ImModule", "InstantiationException " );
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.error("ImModule", "IllegalAccessException " );
            e.printStackTrace();
        }
        return null;
    }
    
    static public ProtoMessage decode(byte[] data) {
        try {
            ProtoPacket packet = parseProtoPacket(data);
            Class<? extends ProtoMessage> messageClass;
            // An unknown type is logged and yields null, the same result as a reflection failure.
            switch(packet.type) {
                case 169527:
                    messageClass = SubscribeRequest.class;
                    break;
                case 183328:
                    messageClass = TaskIdRequest.class;
                    break;
                case 171063:
                    messageClass = ChannelInfoPush.class;
                    break;
                default:
                    Logger.infof("YYSDK_JNI", "ERROR! Shuck Uri:%d", packet.type);
                    return null;
            }
            
            ProtoMessage msg = messageClass.newInstance();
            // The body gets its own little-endian buffer, separate from the buffer used for the
            // outer packet.
            ByteBuffer buffer = ByteBuffer.wrap(packet.body);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            msg.readFrom(buffer);
            return msg;
        } catch (InstantiationException e) {
            Logger.error("ImModule", "InstantiationException " );
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.error("ImModule", "IllegalAccessException: " );
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Outer frame: an int type followed by the body as a byte field, the same order readFrom reads
     * them in.
     */
    static public class ProtoPacket extends ProtoMessage {
        public int type = 0;
        public byte[] body;

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            type = readInt();
            body = readBytes();
        }

        @Override
        public byte[] writeTo() {
            ((Buffer) buffer).position(0);
            writeInt(type);
            writeBytes(body);
            return super.writeToBytes();
        }
    }
    
    /**
     * Carries the caller's uid, an ordering id and a set of ids. The uid and ids are narrowed to
     * int uids for the wire.
     */
    static public class SubscribeRequest extends ProtoMessage {
        private int myUid;
        private long taskId;    //请求保序Id
        private Set<Integer> ids;

        public SubscribeRequest(){}
        /**
         * Every id passes through UidConverter.toIntUid. Ids that map to the same int collapse
         * into a single entry in the HashSet.
         */
        public SubscribeRequest(long uid, long seq, Collection<Long> ids_r) {
            ((Buffer) buffer).position(0);
            this.myUid = UidConverter.toIntUid(uid);
            this.taskId = seq;
            this.ids = new HashSet<Integer>();
            for(long id : ids_r) {
                this.ids.add(UidConverter.toIntUid(id));
            }
        }

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            myUid 	= readInt();
            taskId = readLong();
            // Unchecked cast: readSet is asked for a HashSet of Integer.
            ids = (Set<Integer>)readSet(HashSet.class, Integer.class);
        }

        @Override
        public byte[] writeTo() {
            // The field order must mirror readFrom: int uid, long task id, then the set.
            writeInt(myUid);
            writeLong(taskId);
            writeSet(ids, Integer.class);
            return super.writeToBytes();
        }
        
        @Override
        public String toString() {
            return "myUid: " + myUid 
                   + " taskId: "+ taskId 
                   + " reqSize: "+ ids.size();
        }
    }
    
    /**
     * Carries only an ordering id. The empty constructor sets it to zero.
     */
    static public class TaskIdRequest extends ProtoMessage {
        private long taskId;    //请求保序Id
        public TaskIdRequest(){
            ((Buffer) buffer).position(0);
            taskId = 0;
        }
        
        public TaskIdRequest(long seq){
            ((Buffer) buffer).position(0);
            taskId = seq;
        }

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            taskId = readLong();
        }

        @Override
        public byte[] writeTo() {
            writeLong(taskId);
            return super.writeToBytes();
        }
        
        @Override
        public String toString() {
            return "taskId: "+ taskId;
        }
    }
    
    /**
     * Carries a uid, an ordering id, a per-channel map of SyncRequest and a string context.
     */
    static public class ChannelInfoPush extends ProtoMessage {
        public long uid;
        public long taskId;
        public String context;
        public Map<Long, SyncRequest> channels;
        /**
         * Starts with an empty map so that channels is not null before readFrom runs.
         */
        public ChannelInfoPush() {
            channels = new TreeMap<Long, SyncRequest>();
        }
        
        public ChannelInfoPush(long uid,
                               long ts, 
                               Map<Long, SyncRequest> sinfo, 
                               String ctx) {
            ((Buffer) buffer).position(0);
            this.uid = uid;
            this.taskId = ts;
            channels = sinfo;
            context  = ctx;
        }
        
        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            // The uid arrives as an int and is widened with UidConverter.toLongUid, the reverse of
            // what writeTo does.
            this.uid 	= UidConverter.toLongUid(readInt());
            this.taskId = readLong();
            
            // Each map value is itself a little-endian encoded SyncRequest. A null or empty value
            // leaves a default SyncRequest for that channel.
            try {
                this.channels = new TreeMap<Long, SyncRequest>();
                Map<Integer, byte[]> channelsByte = (Map<Integer, byte[]>) this.readMap(Integer.class, byte[].class);
                for(Map.Entry<Integer, byte[]> entry : channelsByte.entrySet()) {
                    Long cid = UidConverter.toLongUid(entry.getKey());
                    SyncRequest info = new SyncRequest();
                    byte[] bytes = entry.getValue();
                    if(bytes != null && bytes.length != 0) {
                        ByteBuffer b = ByteBuffer.wrap(bytes);
                        b.order(ByteOrder.LITTLE_ENDIAN);
                        info.readBytesValues(b);
                    }
                    
                    // The check and the update run under the cache lock, so two concurrent decodes
                    // cannot interleave between reading the previous entry and replacing it.
                    synchronized(channelCache) {
                    SyncRequest preInfo = getChannels().get(cid);
                    if (preInfo != null) {
                        // An entry is kept only if its createTime is at least the cached one. For
                        // example, with a cached value of 100, an incoming 100 or 150 replaces the
                        // cache and goes into channels, while an incoming 90 is left out of both.
                        if (preInfo.createTime <= info.createTime) {//比较ts是否需要更新
                            channels.put(cid, info);
                            Logger.infof("ImModule", "uid:%d, pre chInfo ts:%d <= this chInfo ts:%d, topCid:%d, subCid:%d, type:%d, title:%s",
                            		cid, preInfo.createTime, info.createTime, info.clientSeq,
                            		info.serverSeq, info.flags, info.extraInfo);
                            getChannels().put(cid, info);
                        } else {
                            Logger.infof("ImModule", "uid:%d, pre chInfo ts:%d > this chInfo ts:%d, topCid:%d, subCid:%d, type:%d, title:%s", 
                            		cid, preInfo.createTime, 
                            		info.createTime, info.clientSeq, info.serverSeq, info.flags, info.extraInfo);
                        }
                    } else {
                        channels.put(cid, info);
                        Logger.infof("ImModule", "uid:%d, pre chInfo NULL, this chInfo ts:%d, topCid:%d, subCid:%d, type:%d, title:%s", 
                        		cid, info.createTime, info.clientSeq, 
                        		info.serverSeq, info.flags, info.extraInfo);
                        getChannels().put(cid, info);
                    }
                    }
                    
                }    
            } catch (Exception e) {
                // Any failure while decoding the map is logged and swallowed. channels then holds
                // only the entries read before the failure, and reading continues with the
                // context.
                Logger.error("ImModule", e.toString());
                e.printStackTrace();
            }
            Logger.infof("ImModule", "user channel info size:%d", channels.size());
            // Decodes the context with the platform default charset, the same charset writeTo uses
            // to encode it.
            this.context = new String(this.readBytes());
        }
        
        @Override
        public byte[] writeTo() {
            writeInt(UidConverter.toIntUid(uid));
            writeLong(taskId);
            
            // Keys are narrowed back to int uids, and the TreeMap orders entries by that int key.
            Map<Integer, byte[]> channelsByte = new TreeMap<Integer, byte[]>();
            try {
                for(Map.Entry<Long, SyncRequest> entry : channels.entrySet()) {
                    byte[] bytes = entry.getValue().writeTo();
                    channelsByte.put(UidConverter.toIntUid(entry.getKey()), bytes);
                }  
                // If encoding any entry throws, writeMap is skipped, but the context is still
                // written after it.
                this.writeMap(channelsByte, byte[].class);
            } catch (Exception e) {
                Logger.error("ImModule", e.toString());
                e.printStackTrace();    
            }
            writeBytes(context.getBytes());
            return super.writeToBytes();
        }
        
        @Override
        public String toString() {
            return "myUid: " + uid 
                   + " taskId: "+ taskId 
                   + " notifySize: "+ channels.size()
                   + " context: " + context;
        }
    }
}
