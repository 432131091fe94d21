/*
 * Decodes incoming channel protocol messages from byte arrays into public fields, with one nested
 * BaseMessage subclass per message. Each constructor sets a fixed uri that tags the message kind.
 * Each unmarshal first calls super.unmarshal on the data, then reads the body fields in wire order
 * with the inherited read helpers. Many 32-bit user and channel ids pass through
 * UidConverter.toUid into Long values, often collected into TreeMaps. The two channel-info
 * messages also share state: under a lock on ChannelCodec.getChannels() they compare createTime
 * with the cached entry and write newer or equal entries back into that cache.
 */
package com.im.channel;

import com.duowan.mobile.utils.Logger;
import com.im.proto.message.BaseProtocol;
import com.im.module.UidConverter;
import com.im.outlet.ChannelCodec;
import com.im.protobase.Marshallable;
import com.im.protocol.ProtocolMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds only the nested message classes and declares no fields or methods of its own, so all
 * decoding behaviour lives in the types below.
 */
public class ChannelProtocols extends BaseProtocol {
    /**
     * Body layout is a channelId int, a type int, then a list of ints holding user ids, in that
     * order.
     */
    public static class ChannelUidCollection extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // The reads must stay in this order because each one takes the next value from the
            // data; moving a line would, for example, put the type value into channelId and start
            // the list at the wrong place.
            channelId = readInt();
            type = readInt();
            // A fresh list is built on each call, so unmarshalling the same object twice replaces
            // uids instead of appending to the earlier result.
            uids = new ArrayList<Long>();
            // The double cast through raw ArrayList silences the generic mismatch, so no element
            // type is checked here; the loop unboxes each element as Integer, and a non-Integer
            // element would throw ClassCastException part way through. Each id is converted with
            // UidConverter.toUid, and list order and duplicates are kept.
            for (Integer uid : (ArrayList<Integer>) (ArrayList) readList(ArrayList.class, Integer.class)) {
            	uids.add(UidConverter.toUid(uid));
            }
        }

        /**
         * uri is set in the constructor rather than in unmarshal, so a new instance already
         * carries its message tag before any data is read.
         */
        public ChannelUidCollection() {
            this.uri = 0x010D;
        }

        public int channelId;
        public int type;
        /**
         * Declared as Collection, but after unmarshal it is the ArrayList built above, in wire
         * order; it is null until unmarshal runs.
         */
        public Collection<Long> uids;
    }

    public static class ChannelUserState extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            // The uid sits between channelId and state on the wire and is converted as soon as it
            // is read.
            uid = UidConverter.toUid(readInt());
            state = readInt();
        }

        public ChannelUserState() {
            this.uri = 0x0104;
        }

        public long uid;
        public int channelId;
        public int state;
    }

    public static class ChannelUserFlags extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // Unlike ChannelUserState, the uid comes first here, ahead of channelId.
            uid = UidConverter.toUid(readInt());
            channelId = readInt();
            version = readInt();
            // flags keeps the raw Integer keys returned by readMap; no uid conversion is applied,
            // unlike the id-keyed map messages further down.
            flags = readMap(Integer.class, Byte.class);
        }

        public ChannelUserFlags() {
            this.uri = 0x0103;
        }

        public long uid;
        public int channelId;
        public int version;
        public Map<Integer, Byte> flags;
    }

    /**
     * Carries a session id, a map of channel infos and a trailing string, and merges the map into
     * the shared channel cache as it decodes.
     */
    public static class ChannelInfoDelta extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            sessionId = readInt();
            // readMap returns a raw Map, so keys and values are cast entry by entry below; an
            // entry of another type fails there with ClassCastException after earlier entries have
            // already reached the cache.
            Map map = readMap(Integer.class, ProtocolMessages.SyncRequest.class);
            // The TreeMap orders accepted entries by converted channel id, whatever order readMap
            // returned them in.
            channelInfos = new TreeMap<Long, ProtocolMessages.SyncRequest>();
            // keep only infos not older than the cached ones, and update the cache with them
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // The wire key is a 32-bit id; both channelInfos and the shared cache are keyed by
                // the converted Long, so cache lookups must use this converted value.
                Long cid = UidConverter.toUid(((Integer) entry.getKey()));
                ProtocolMessages.SyncRequest chInfo = (ProtocolMessages.SyncRequest) entry.getValue();
                // The lock covers the get, the compare and the put for one entry, so another
                // thread synchronizing on the same map cannot write between the check and the
                // update; it is released and taken again for each entry.
                synchronized (ChannelCodec.getChannels()) {
                ProtocolMessages.SyncRequest chInfoPre = ChannelCodec.getChannels().get(cid);
                if (chInfoPre != null) {
                    // Equal timestamps count as fresh. With a cached createTime of 100, an
                    // incoming 100 is accepted and replaces the cache entry. An incoming 99 is
                    // left out of channelInfos and leaves the cache at 100.
                    if (chInfoPre.createTime <= chInfo.createTime) {
                        channelInfos.put(cid, chInfo);
                        Logger.info("ImModule", "uid:%d, pre chInfo ts:%d <= this chInfo ts:%d", cid, chInfoPre.createTime, chInfo.createTime);
                        ChannelCodec.getChannels().put(cid, chInfo);
                    } else {
                        // A stale entry is only logged; it is neither returned in channelInfos nor
                        // written to the cache.
                        Logger.info("ImModule", "uid:%d, pre chInfo ts:%d > this chInfo ts:%d", cid, chInfoPre.createTime, chInfo.createTime);
                    }
                } else {
                    // No cached entry exists for this id, so the incoming info is accepted without
                    // comparison and seeds the cache.
                    channelInfos.put(cid, chInfo);
                    Logger.info("ImModule", "uid:%d, pre chInfo NULL, this chInfo ts:%d", cid, chInfo.createTime);
                    ChannelCodec.getChannels().put(cid, chInfo);
                }
                }
            }

            // The logged size counts only accepted entries, so it can be smaller than the map read
            // from the data.
            Logger.info("ImModule", "user channel info size:%d", channelInfos.size());
            // extraInfo follows the whole map on the wire, so it has to be read after the loop; if
            // this read fails, the cache writes made in the loop remain.
            extraInfo = readString("utf-8");
        }

        public ChannelInfoDelta() {
            this.uri = 0x0101;
        }

        public int sessionId;
        /**
         * Holds only entries that passed the createTime check, keyed by converted channel id; it
         * is a new map on each unmarshal.
         */
        public Map<Long, ProtocolMessages.SyncRequest> channelInfos;
        public String extraInfo;
    }
    
    /**
     * Same layout and same cache rule as ChannelInfoDelta under a different uri. Both write into
     * the map returned by ChannelCodec.getChannels(), so the freshness test in the two classes
     * must stay identical or one message could overwrite entries the other would keep.
     */
    public static class ChannelInfoSyncRes extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            sessionId = readInt();
            Map map = readMap(Integer.class, ProtocolMessages.SyncRequest.class);
            channelInfos = new TreeMap<Long, ProtocolMessages.SyncRequest>();
            // keep only infos not older than the cached ones, and update the cache with them
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                Long cid = UidConverter.toUid(((Integer) entry.getKey()));
                ProtocolMessages.SyncRequest chInfo = (ProtocolMessages.SyncRequest) entry.getValue();
                synchronized (ChannelCodec.getChannels()) {
                ProtocolMessages.SyncRequest chInfoPre = ChannelCodec.getChannels().get(cid);
                if (chInfoPre != null) {
                    // Same tie rule as ChannelInfoDelta: an equal createTime replaces the cached
                    // entry, and an older one is dropped.
                    if (chInfoPre.createTime <= chInfo.createTime) {
                        channelInfos.put(cid, chInfo);
                        Logger.info("ImModule", "uid:%d, pre chInfo ts:%d <= this chInfo ts:%d", cid, chInfoPre.createTime, chInfo.createTime);
                        ChannelCodec.getChannels().put(cid, chInfo);
                    } else {
                        Logger.info("ImModule", "uid:%d, pre chInfo ts:%d > this chInfo ts:%d", cid, chInfoPre.createTime, chInfo.createTime);
                    }
                } else {
                    channelInfos.put(cid, chInfo);
                    Logger.info("ImModule", "uid:%d, pre chInfo NULL, this chInfo ts:%d", cid, chInfo.createTime);
                    ChannelCodec.getChannels().put(cid, chInfo);
                }
                }
            }

            Logger.info("ImModule", "user channel info size:%d", channelInfos.size());
            // Read after the map, as in ChannelInfoDelta, because it follows the map on the wire.
            extraInfo = readString("utf-8");
        }
        public ChannelInfoSyncRes() {
            this.uri = 0x0102;
        }

        public int sessionId;
        public Map<Long, ProtocolMessages.SyncRequest> channelInfos;
        public String extraInfo;
    }

    public static class ChannelMemberList extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            sessionId = readInt();
            // The raw ArrayList is assigned without checking its elements, so members holds
            // whatever readList produced for the ServerInfo class, in wire order.
            members = (ArrayList) readList(ArrayList.class, ProtocolMessages.ServerInfo.class);
        }

        public ChannelMemberList() {
            this.uri = 0x0100;
        }

        public int sessionId;
        public Collection<ProtocolMessages.ServerInfo> members;
    }

    public static class ChannelMemberPage extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // offset and limit are taken as sent; nothing here checks that members.size() agrees
            // with limit.
            channelId = readInt();
            offset = readInt();
            limit = readInt();
            members = (ArrayList) readList(ArrayList.class, ProtocolMessages.ServerInfo.class);
        }

        public ChannelMemberPage() {
            this.uri = 0x00FF;
        }

        public int channelId;
        public int offset;
        public int limit;
        public Collection<ProtocolMessages.ServerInfo> members;
    }

    public static class ChannelAckRes extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // The body after the base data is a single int.
            ackSeq = readInt();
        }

        public ChannelAckRes() {
            this.uri = 0x00FE;
        }

        public int ackSeq;
    }

    public static class ChannelJoinState extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            role = readInt();
            // The raw id is held in a local and then converted. uid is a boxed Long, so it stays
            // null until unmarshal runs, unlike the primitive uid fields in other messages.
            int tUid = readInt();
    		uid = UidConverter.toUid(tUid);
            // owner is the last field and comes after the uid on the wire.
            owner = readBoolean();
        }

        public ChannelJoinState() {
            this.uri = 0x00FD;
        }

        public int channelId;
        public int role;
        public Long uid;
        public boolean owner;
    }
    
    public static class ChannelPair extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // Two ints in fixed order: channelId first, then subType.
            channelId = readInt();
            subType = readInt();
        }

        public ChannelPair() {
            this.uri = 0x00FC;
        }

        public int channelId;
        public int subType;
    }

    public static class ChannelUidBatch extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            type = readInt();
            // Same wire layout as ChannelUidCollection. The unchecked assignment means a
            // non-Integer element fails only when the loop unboxes it.
            ArrayList<Integer> tmpList = (ArrayList) readList(ArrayList.class, Integer.class);
            uids = new ArrayList<Long>();
            for (Integer uid : tmpList) {
            	uids.add(UidConverter.toUid(uid));
            }
        }

        public ChannelUidBatch() {
            this.uri = 0x00FB;
        }

        public int channelId;
        public int type;
        /**
         * Typed as ArrayList, while ChannelUidCollection exposes the same data as a Collection.
         */
        public ArrayList<Long> uids;
    }

    public static class ChannelRange extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // beginSeq and endSeq are taken as sent; this code does not require beginSeq to be at
            // most endSeq.
            beginSeq = readInt();
            endSeq = readInt();
        }

        public ChannelRange() {
            this.uri = 0x004F;
        }

        public int beginSeq;
        public int endSeq;
    }

    public static class ChannelSwitch extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // channelType is read before flag.
            channelType = readInt();
            flag = readInt();
        }

        public ChannelSwitch() {
            this.uri = 0x00FA;
        }

        public int channelType;
        public int flag;
    }

    public static class ChannelHeartbeat extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // timestamp is stored as the raw 32-bit int that was sent, with no unit conversion.
            timestamp = readInt();
        }

        public ChannelHeartbeat() {
            this.uri = 0x0259;
        }

        public int timestamp;
    }

    /**
     * Reads channelId, type, title, content, level and pinned in that order. ChannelNoticeBrief
     * has the same layout and differs only in uri, so a change to one layout does not carry over
     * to the other.
     */
    public static class ChannelNoticeDetail extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            type = readInt();
            // title and content use readString, while several other messages use readShortString;
            // each field must keep the helper that matches how it was written.
            title = readString("utf-8");
            content = readString("utf-8");
            level = readInt();
            pinned = readBoolean();
        }

        public ChannelNoticeDetail() {
            this.uri = 0x0133;
        }

        public int channelId;
        public int type;
        public String title;
        public String content;
        public int level;
        public boolean pinned;
    }
    
    /**
     * Same field order as ChannelNoticeDetail; only the uri differs.
     */
    public static class ChannelNoticeBrief extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            type = readInt();
            title = readString("utf-8");
            content = readString("utf-8");
            level = readInt();
            pinned = readBoolean();
        }

        public ChannelNoticeBrief() {
            this.uri = 0x0132;
        }

        public int channelId;
        public int type;
        public String title;
        public String content;
        public int level;
        public boolean pinned;
    }
    
    public static class ChannelNameMap extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // Wire keys are 32-bit ids. Each is converted and copied into a TreeMap, so names
            // iterates in ascending converted-id order, and if two keys convert to the same uid
            // only the later value is kept.
            Map tmpMap = readMap(Integer.class, String.class);
            names = new TreeMap<Long, String>();
            for (Object map : tmpMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	names.put(UidConverter.toUid((Integer)entry.getKey()), (String)entry.getValue());
            }
        }

        public ChannelNameMap() {
            this.uri = 0x0131;
        }

        public Map<Long, String> names;
    }

    public static class ChannelNameInfo extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            type = readInt();
            flags = readInt();
            // name comes last, after the three ints, and uses readShortString rather than
            // readString.
            name = readShortString("utf-8");
        }

        public ChannelNameInfo() {
            this.uri = 0x0130;
        }

        public int channelId;
        public int type;
        public int flags;
        public String name;
    }
    
    /**
     * Same conversion pattern as ChannelNameMap, filling aliases instead of names.
     */
    public static class ChannelAliasMap extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            Map tmpMap = readMap(Integer.class, String.class);
            aliases = new TreeMap<Long, String>();
            for (Object map : tmpMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	aliases.put(UidConverter.toUid((Integer)entry.getKey()), (String)entry.getValue());
            }
        }

        public ChannelAliasMap() {
            this.uri = 0x012F;
        }

        public Map<Long, String> aliases;
    }

    public static class ChannelDesc extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            type = readInt();
            // All three strings use readShortString and are read in the order name, topic, icon.
            name = readShortString("utf-8");
            topic = readShortString("utf-8");
            icon = readShortString("utf-8");
        }

        public ChannelDesc() {
            this.uri = 0x012E;
        }

        public int channelId;
        public int type;
        public String name;
        public String topic;
        public String icon;
    }

    public static class ChannelItemList extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // total is taken as sent; nothing here ties it to items.size(), so callers should not
            // assume the two agree.
            total = readInt();
            // Unchecked assignment of the raw list; elements are not type-checked until a caller
            // reads them as GroupInfo2.
            items = (ArrayList) readList(ArrayList.class, ProtocolMessages.GroupInfo2.class);
        }

        public ChannelItemList() {
            this.uri = 0x012D;
        }

        public int total;
        public ArrayList<ProtocolMessages.GroupInfo2> items;
    }

    public static class ChannelCreateInfo extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // code comes first, followed by three short strings in the order title, subtitle,
            // summary.
            code = readInt();
            title = readShortString("utf-8");
            subtitle = readShortString("utf-8");
            summary = readShortString("utf-8");
        }

        public ChannelCreateInfo() {
            this.uri = 0x012C;
        }

        public int code;
        public String title;
        public String subtitle;
        public String summary;
    }
    
    public static class ChannelPage extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // pageNo precedes pageSize, and neither is range-checked.
            pageNo = readInt();
            pageSize = readInt();
        }

        public ChannelPage() {
            this.uri = 0x002C;
        }

        public int pageNo;
        public int pageSize;
    }

    /**
     * Three id-keyed maps follow each other on the wire: byte-valued, then int-valued, then
     * string-valued. They must be read in this order, and each key is converted to a Long.
     */
    public static class ChannelAttributes extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            Map tmpByteMap = readMap(Integer.class, Byte.class);
            byteAttrs = new TreeMap<Long, Byte>();
            for (Object map : tmpByteMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	// The per-entry casts assume readMap produced the requested types; a mismatch
            	// throws ClassCastException while byteAttrs is only partly filled.
            	byteAttrs.put(UidConverter.toUid((Integer)entry.getKey()), (Byte)entry.getValue());
            }
            
            // The int-valued map starts right after the byte-valued one, so this read depends on
            // the first map having been read in full.
            Map tmpIntMap = readMap(Integer.class, Integer.class);
            intAttrs = new TreeMap<Long, Integer>();
            for (Object map : tmpIntMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	intAttrs.put(UidConverter.toUid((Integer)entry.getKey()), (Integer)entry.getValue());
            }
            
            // The string-valued map is last; the three result maps are each rebuilt from scratch
            // on every unmarshal.
            Map tmpMap = readMap(Integer.class, String.class);
            strAttrs = new TreeMap<Long, String>();
            for (Object map : tmpMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	strAttrs.put(UidConverter.toUid((Integer)entry.getKey()), (String)entry.getValue());
            }
        }

        public ChannelAttributes() {
            this.uri = 0x00CD;
        }

        public Map<Long, Byte> byteAttrs;
        public Map<Long, Integer> intAttrs;
        public Map<Long, String> strAttrs;
    }
    
    public static class ChannelSettingMap extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // settings comes first on the wire, keyed by converted id, with NoticeItem values cast
            // per entry.
            Map tmpMap = readMap(Integer.class, ProtocolMessages.NoticeItem.class);
            settings = new TreeMap<Long, ProtocolMessages.NoticeItem>();
            for (Object map : tmpMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	settings.put(UidConverter.toUid((Integer)entry.getKey()), (ProtocolMessages.NoticeItem)entry.getValue());
            }
            // tmpMap is reused for the second map. The first has already been copied into
            // settings, so reassigning it loses nothing.
            tmpMap = readMap(Integer.class, String.class);
            names = new TreeMap<Long, String>();
            for (Object map : tmpMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	names.put(UidConverter.toUid((Integer)entry.getKey()), (String)entry.getValue());
            }
        }

        public ChannelSettingMap() {
            this.uri = 0x00CC;
        }

        public Map<Long, ProtocolMessages.NoticeItem> settings;
        public Map<Long, String> names;
    }
    
    public static class ChannelExtraMap extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // extras comes first, keyed by converted id, with FileTransfer values cast per entry.
            Map tmpMap = readMap(Integer.class, ProtocolMessages.FileTransfer.class);
            extras = new TreeMap<Long, ProtocolMessages.FileTransfer>();
            for (Object map : tmpMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	extras.put(UidConverter.toUid((Integer)entry.getKey()), (ProtocolMessages.FileTransfer)entry.getValue());
            }
            
            // The second map, of labels, follows the first; reusing tmpMap is safe because extras
            // already holds its entries.
            tmpMap = readMap(Integer.class, String.class);
            labels = new TreeMap<Long, String>();
            for (Object map : tmpMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	labels.put(UidConverter.toUid((Integer)entry.getKey()), (String)entry.getValue());
            }
        }

        public ChannelExtraMap() {
            this.uri = 0x00CB;
        }

        public Map<Long, ProtocolMessages.FileTransfer> extras;
        public Map<Long, String> labels;
    }
    
    public static class ChannelOwnerMap extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            Map tmpMap = readMap(Integer.class, Integer.class);
            owners = new TreeMap<Long, Long>();
            for (Object map : tmpMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	// Both key and value are ids here, so each is converted; owners maps a converted
            	// id to a converted id.
            	owners.put(UidConverter.toUid((Integer)entry.getKey()), UidConverter.toUid((Integer)entry.getValue()));
            }
            // The names map follows the owners map, with only its keys converted.
            tmpMap = readMap(Integer.class, String.class);
            names = new TreeMap<Long, String>();
            for (Object map : tmpMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	names.put(UidConverter.toUid((Integer)entry.getKey()), (String)entry.getValue());
            }
        }

        public ChannelOwnerMap() {
            this.uri = 0x00CA;
        }

        public Map<Long, Long> owners;
        public Map<Long, String> names;
    }

    public static class ChannelAnnounce extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            // pinned comes right after channelId here, before level, while in the notice messages
            // pinned is the last field.
            pinned = readBoolean();
            level = readInt();
            title = readString("utf-8");
            body = readString("utf-8");
        }

        public ChannelAnnounce() {
            this.uri = 0x0016;
        }

        public int channelId;
        public boolean pinned;
        public int level;
        public String title;
        public String body;
    }
	
    public static class ChannelGroupInfo extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);
            // The whole body is one nested object; the cast relies on readObject returning an
            // instance of the class passed to it.
            group = (ProtocolMessages.ContactDetail) this.readObject(ProtocolMessages.ContactDetail.class);
        }

        public ChannelGroupInfo() {
            this.uri = 0x0024;
        }

        public ProtocolMessages.ContactDetail group;
    }
	
    public static class ChannelCounter extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // Three counts are read as received; nothing here checks online or guests against
            // total.
            total = readInt();
            online = readInt();
            guests = readInt();
        }

        public ChannelCounter() {
            this.uri = 0x0021;
        }

        public int total;
        public int online;
        public int guests;
    }
    
    public static class ChannelTagList extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // The body is a single list whose element class is given to readList; the assignment
            // to the generic field is unchecked.
            tags = (ArrayList) readList(ArrayList.class, ProtocolMessages.AccountToken.class);
        }

        public ChannelTagList() {
            this.uri = 0x001C;
        }

        public ArrayList<ProtocolMessages.AccountToken> tags;
    }

    public static class ChannelNoticeList extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // Same single-list shape as ChannelTagList, with a different element class and uri.
            notices = (ArrayList) readList(ArrayList.class, ProtocolMessages.DeviceInfo.class);
        }

        public ChannelNoticeList() {
            this.uri = 0x001D;
        }

        public ArrayList<ProtocolMessages.DeviceInfo> notices;
    }

    public static class ChannelMemberDetail extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // The nested user object is read first, so its encoded length decides where role
            // starts; the three ints and nickname follow it.
            user = (ProtocolMessages.ProfileUpdate) this.readObject(ProtocolMessages.ProfileUpdate.class);
            role = readInt();
            joinTime = readInt();
            level = readInt();
            nickname = readString("utf-8");
        }

        public ChannelMemberDetail() {
            this.uri = 0x0023;
        }

        public ProtocolMessages.ProfileUpdate user;
        public int role;
        public int joinTime;
        public int level;
        public String nickname;
    }
    
    public static class ChannelMute extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            muted = readBoolean();
        }

        public ChannelMute() {
            this.uri = 0x0015;
        }

        public int channelId;
        public boolean muted;
    }
    
    public static class ChannelOptions extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            // enabled sits between channelId and version on the wire, so version is only reached
            // after the boolean.
            enabled = readBoolean();
            version = readInt();
            title = readString("utf-8");
            desc = readString("utf-8");
        }

        public ChannelOptions() {
            this.uri = 0x0010;
        }

        public int channelId;
        public boolean enabled;
        public int version;
        public String title;
        public String desc;
    }

    public static class ChannelFlag extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // Layout is int, boolean, int; ChannelVisibility and ChannelStatus use the same shape
            // with different field names and uri.
            channelId = readInt();
            active = readBoolean();
            mode = readInt();
        }

        public ChannelFlag() {
            this.uri = 0x000E;
        }

        public int channelId;
        public boolean active;
        public int mode;
    }

    public static class ChannelVisibility extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            // visible is read between channelId and rank, as in ChannelFlag.
            visible = readBoolean();
            rank = readInt();
        }

        public ChannelVisibility() {
            this.uri = 0x0014;
        }

        public int channelId;
        public boolean visible;
        public int rank;
    }

    public static class ChannelProfile extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            version = readInt();
            // name is read with readString and avatar with readShortString; each helper must stay
            // paired with its field.
            name = readString("utf-8");
            avatar = readShortString("utf-8");
        }

        public ChannelProfile() {
            this.uri = 0x0013;
        }

        public int channelId;
        public int version;
        public String name;
        public String avatar;
    }
    
    public static class ChannelStatus extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // channelId, then online, then level, the same shape as ChannelFlag.
            channelId = readInt();
            online = readBoolean();
            level = readInt();
        }

        public ChannelStatus() {
            this.uri = 0x0012;
        }

        public int channelId;
        public boolean online;
        public int level;
    }
    
    public static class ChannelEnabled extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // A channel id followed by a single boolean.
            channelId = readInt();
            enabled = readBoolean();
        }

        public ChannelEnabled() {
            this.uri = 0x000F;
        }

        public int channelId;
        public boolean enabled;
    }
    
    public static class ChannelDetail extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            type = readInt();
            // ownerId stays a raw int; unlike the uid fields elsewhere, it is not passed through
            // UidConverter.toUid.
            ownerId = readInt();
            name = readString("utf-8");
            desc = readString("utf-8");
            url = readString("utf-8");
        }

        public ChannelDetail() {
            this.uri = 0x0009;
        }

        public int channelId;
        public int type;
        public int ownerId;
        public String name;
        public String desc;
        public String url;

    }

    public static class ChannelLimit extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // maxMembers is read before maxAdmins, and both are taken as sent.
            maxMembers = readInt();
            maxAdmins = readInt();
        }

        public ChannelLimit() {
            this.uri = 0x001F;
        }

        public int maxMembers;
        public int maxAdmins;
    }

    public static class ChannelMessage extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            // seq comes before text, so text is only read once both ints have been read.
            seq = readInt();
            text = readString("utf-8");
        }

        public ChannelMessage() {
            this.uri = 0x001E;
        }

        public int channelId;
        public int seq;
        public String text;
    }

    public static class ChannelByteFlag extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            // The flag arrives as a full int and is narrowed to byte, keeping only the low 8 bits:
            // 300 becomes 44 and 255 becomes -1.
            flag = (byte)readInt();
            extra = readInt();
        }

        public ChannelByteFlag() {
            this.uri = 0x0022;
        }

        public int channelId;
        public byte flag;
        public int extra;
    }
    
    public static class ChannelMemberBundle extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // Two id lists come first, admins then muted. Each is converted element by element in
            // wire order.
            ArrayList<Integer> tmpList = (ArrayList) readList(ArrayList.class, Integer.class);
            adminUids = new ArrayList<Long>();
            for (Integer uid : tmpList) {
            	adminUids.add(UidConverter.toUid(uid));
            }
            // tmpList is reused for the second list; adminUids already holds converted copies of
            // the first.
            tmpList = (ArrayList) readList(ArrayList.class, Integer.class);
            muteUids = new ArrayList<Long>();
            for (Integer uid : tmpList) {
            	muteUids.add(UidConverter.toUid(uid));
            }
            // memberMap keeps the raw Integer keys; no uid conversion is applied to this map.
            memberMap = readMap(Integer.class, ProtocolMessages.FriendIdList.class);
    		// readMapWithLen reads the keys with ELenType.E_NONE and the utf-8 values with
    		// ELenType.E_SHORT. nameMap keys also stay raw Integers, unlike the converted lists
    		// above.
    		nameMap = readMapWithLen(Integer.class, Marshallable.ELenType.E_NONE, "", String.class, Marshallable.ELenType.E_SHORT, "utf-8");
        }

        public ChannelMemberBundle() {
            this.uri = 0x0011;
        }

        public ArrayList<Long> adminUids;
        public ArrayList<Long> muteUids;
        public Map<Integer , ProtocolMessages.FriendIdList> memberMap;
        public Map<Integer , String> nameMap;
    }

    public static class ChannelUserDetailList extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // Only one id list, read and converted into adminUids; the layout matches the first
            // list of ChannelMemberBundle.
            ArrayList<Integer> tmpList = (ArrayList) readList(ArrayList.class, Integer.class);
            adminUids = new ArrayList<Long>();
            for (Integer uid : tmpList) {
            	adminUids.add(UidConverter.toUid(uid));
            }
        }

        public ChannelUserDetailList() {
            this.uri = 0x0026;
        }
        
        public ArrayList<Long> adminUids;
    }

    public static class ChannelCreateDetail extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            type = readInt();
            ownerType = readInt();
            name = readString("utf-8");
            desc = readString("utf-8");
            icon = readString("utf-8");
            // reserved is not read from the data; it is reset to 0 on every unmarshal, whatever
            // value it held before.
            reserved = 0;
        }

        public ChannelCreateDetail() {
            this.uri = 0x000A;
        }

        public int channelId;
        public int type;
        public int ownerType;
        public String name;
        public String desc;
        public String icon;
        public int reserved;
    }
    
    public static class ChannelTagInfo extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            session = readInt();
            sessionType = readInt();
            // tag is the last field, after the three ints.
            tag = readString("utf-8");
        }

        public ChannelTagInfo() {
            this.uri = 0x000D;
        }

        public int channelId;
        public int session;
        public int sessionType;
        public String tag;
    }

    public static class ChannelBulletin extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            seq = readInt();
            type = readInt();
            title = readString("utf-8");
            content = readString("utf-8");
            // level follows the two strings, so it is only read after both have been consumed.
            level = readInt();
        }

        public ChannelBulletin() {
            this.uri = 0x000B;
        }

        public int channelId;
        public int seq;
        public int type;
        public String title;
        public String content;
        public int level;
    }
    
    public static class ChannelMark extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            // mark is read with readByte, one byte on the wire, unlike ChannelByteFlag, which
            // narrows a full int.
            mark = readByte();
            text = readString("utf-8");
        }

        public ChannelMark() {
            this.uri = 0x0008;
        }

        public int channelId;
        public byte mark;
        public String text;
    }
    
    public static class ChannelMarkTag extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            // Same layout as ChannelMark, with the string stored as tag under a different uri.
            mark = readByte();
            tag = readString("utf-8");
        }

        public ChannelMarkTag() {
            this.uri = 0x0006;
        }

        public int channelId;
        public byte mark;
        public String tag;
    }
    
    public static class ChannelSimpleInfo extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            // The three strings follow channelId in the order name, desc, url, all read with
            // readString.
            name = readString("utf-8");
            desc = readString("utf-8");
            url = readString("utf-8");
        }

        public ChannelSimpleInfo() {
            this.uri = 0x0005;
        }

        public int channelId;
        public String name;
        public String desc;
        public String url;
    }
    
    public static class ChannelCounterFlags extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            total = readInt();
            online = readInt();
            // flag is a single byte read after the three ints.
            flag = readByte();
        }

        public ChannelCounterFlags() {
            this.uri = 0x0007;
        }

        public int channelId;
        public int total;
        public int online;
        public byte flag;
    }

    
    public static class ChannelUserMap extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            // channelId precedes the two maps, and the profile map is read before the name map;
            // keys of both are converted ids.
            channelId = readInt();
            Map tmpMap = readMap(Integer.class, ProtocolMessages.ProfileUpdate.class);
            users = new TreeMap<Long, ProtocolMessages.ProfileUpdate>();
            for (Object map : tmpMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	users.put(UidConverter.toUid((Integer)entry.getKey()), (ProtocolMessages.ProfileUpdate)entry.getValue());
            }
            // tmpMap is reused for the names map after its first contents have been copied into
            // users.
            tmpMap = readMap(Integer.class, String.class);
            names = new TreeMap<Long, String>();
            for (Object map : tmpMap.entrySet()) {
            	Map.Entry entry = (Map.Entry)map;
            	names.put(UidConverter.toUid((Integer)entry.getKey()), (String)entry.getValue());
            }
        }

        public ChannelUserMap() {
            this.uri = 0x0004;
        }

        public int channelId;
        public Map<Long, ProtocolMessages.ProfileUpdate> users;
        public Map<Long, String> names;
    }

    public static class ChannelSessionInfo extends BaseMessage {
        @Override
        public void unmarshal(byte[] data){
            super.unmarshal(data);

            channelId = readInt();
            // The nested profile object follows channelId, with the same cast assumption as
            // ChannelGroupInfo.
            session = (ProtocolMessages.FullUserProfile) this.readObject(ProtocolMessages.FullUserProfile.class);
        }

        public ChannelSessionInfo() {
            this.uri = 0x0003;
        }

        public int channelId;
        public ProtocolMessages.FullUserProfile session;
    }
}
