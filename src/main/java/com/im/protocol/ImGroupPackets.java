/*
 * Defines binary packet types for group, channel and topic data on top of BasePacket. Each type
 * fills its fields with BasePacket's read helpers in a fixed order after the super readFrom or
 * parseBytes call, so the order of reads is the wire layout and must not change. The writable
 * types call write helpers before super.toBytes or writeTo. Several types read 32-bit ints and
 * widen them to long through UidConverter.toLong, and packets nest inside one another through
 * readObject.
 */
package com.im.protocol;

import com.im.module.UidConverter;
import com.im.protobase.BasePacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ImGroupPackets {
    public static class ChannelInfoPacket extends BasePacket {
        public int channelId;
        public byte role;
        public String name;
        public String desc;
        public String url;
        public int groupType;
        public byte status;
        public IntShortMapPacket extInfo;

        /**
         * Shared by both entry points so that readFrom and parseBytes decode the same layout. That
         * layout is channelId then groupType, unlike the declaration order, followed by three
         * utf-8 strings, the role and status bytes, and an embedded IntShortMapPacket.
         */
        private void readFields() {
            channelId = readInt();
            groupType = readInt();
            name = readString("utf-8");
            desc = readString("utf-8");
            url = readString("utf-8");
            role = readByte();
            status = readByte();
            extInfo = (IntShortMapPacket) readObject(IntShortMapPacket.class);
        }

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            readFields();
        }

        /**
         * Decodes from a byte array instead of a buffer; after the super call, both paths run
         * readFields.
         */
        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            readFields();
        }
    }

    public static class NamedIntPacket extends BasePacket {
        public String name;
        public int version;
        public int flag;

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            // The wire order is version, name, flag, which differs from the declaration order.
            // flag is read as a byte and widened to int, so a wire byte of 0xFF becomes -1.
            version = readInt();
            name = readString("utf-8");
            flag = readByte();
        }

        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            // Repeats readFrom's sequence, so either entry point yields the same fields.
            version = readInt();
            name = readString("utf-8");
            flag = readByte();
        }
    }

    /**
     * Only readFrom fills ids; parseBytes is not overridden in this class.
     */
    public static class IdListPacket extends BasePacket {
        public Collection<Integer> ids;

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            ids = readCollection(ArrayList.class, Integer.class);
        }
    }

    public static class IntIntMapPacket extends BasePacket {
        public Map<Integer, Integer> intMap;

        /**
         * Both entry points read one map of Integer keys to Integer values, so either path fills
         * intMap the same way.
         */
        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            intMap = readMap(Integer.class, Integer.class);
        }

        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            intMap = readMap(Integer.class, Integer.class);
        }
    }

    public static class ShortIdListPacket extends BasePacket {
        public Collection<Long> ids;
        public Short code;

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            // The short code comes before the id list on the wire.
            code = readShort();
            Collection<Integer> _ids = readCollection(ArrayList.class, Integer.class);
            // ids is always a new list with one widened value per int returned by readCollection,
            // in that collection's iteration order.
            ids = new ArrayList<Long>();
            for (int id : _ids) {
                ids.add(UidConverter.toLong(id));
            }
        }
    }

    public static class LongByteMapPacket extends BasePacket {
        public Map<Long, Byte> flagMap;

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            Map<Integer, Byte> _flagMap = readMap(Integer.class, Byte.class);
            // Because this is a TreeMap, iterating flagMap follows ascending widened keys,
            // whatever order the wire used.
            flagMap = new TreeMap<Long, Byte>();
            for (Map.Entry<Integer, Byte> flag : _flagMap.entrySet()) {
                flagMap.put(UidConverter.toLong(flag.getKey()), flag.getValue());
            }
        }
    }

    public static class VersionInfoPacket extends BasePacket {
        public int major;
        public int minor;
        public String name;
        public String key;
        public String token;
        public byte kind;
        public byte flag;

        /**
         * The layout is two ints, three utf-8 strings and two bytes, shared by parseBytes and
         * readFrom.
         */
        private void readFields() {
            major = readInt();
            minor = readInt();
            name = readString("utf-8");
            key = readString("utf-8");
            token = readString("utf-8");
            kind = readByte();
            flag = readByte();
        }

        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            readFields();
        }

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            readFields();
        }
    }

    public static class IntListPacket extends BasePacket {
        public ArrayList<Integer> ids;

        /**
         * This is the only constructor, so the class has no no-argument constructor for reflective
         * creation such as Class.newInstance.
         */
        public IntListPacket(ArrayList<Integer> ids) {
            this.ids = ids;
        }

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            // Replaces any list given to the constructor with the decoded one.
            ids = (ArrayList<Integer>) readCollection(ArrayList.class, Integer.class);
        }

        @Override
        public byte[] toBytes() {
            // Writes the same Integer collection shape that readFrom reads back.
            writeCollection(ids, Integer.class);
            return super.toBytes();
        }
    }

    /**
     * Has the same read layout as IntShortMapPacket, a single map of int keys to short values, but
     * can also encode that map through toBytes or writeTo.
     */
    public static class ShortMapPacket extends BasePacket {
        public Map<Integer, Short> valueMap;

        @Override
        public byte[] toBytes() {
            writeMap(valueMap, Short.class);
            return super.toBytes();
        }

        @Override
        public void writeTo(ByteBuffer buffer) {
            writeMap(valueMap, Short.class);
            super.writeTo(buffer);
        }

        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            valueMap = readMap(Integer.class, Short.class);
        }

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            valueMap = readMap(Integer.class, Short.class);
        }
    }

    public static class StatsPacket extends BasePacket {
        public int type;
        public int status;
        public int flags;
        public long timestamp;

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            type = readInt();
            status = readInt();
            flags = readInt();
            // timestamp arrives as an int, like the three fields before it, and is widened through
            // UidConverter.toLong.
            timestamp = UidConverter.toLong(readInt());
        }
    }

    public static class LongSetPacket extends BasePacket {
        public Collection<Long> values;

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            // The wire collection is requested as a Set and then copied into an ArrayList of
            // widened values, so values is a list, not a set.
            Collection<Integer> _values = readCollection(Set.class, Integer.class);
            values = new ArrayList<Long>();
            for (int value : _values) {
                values.add(UidConverter.toLong(value));
            }
        }
    }

    /**
     * Embedded by ChannelInfoPacket and GroupDetailPacket through readObject. Both of its entry
     * points read the same single map.
     */
    public static class IntShortMapPacket extends BasePacket {
        public Map<Integer, Short> valueMap;

        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            valueMap = readMap(Integer.class, Short.class);
        }

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            valueMap = readMap(Integer.class, Short.class);
        }
    }

    public static class SequencedTextPacket extends BasePacket {
        public int seq;
        public int count;
        public String text;

        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            // The layout is an int seq, an int count and utf-8 text; readFrom below repeats it for
            // the buffer path.
            seq = readInt();
            count = readInt();
            text = readString("utf-8");
        }

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            seq = readInt();
            count = readInt();
            text = readString("utf-8");
        }
    }

    /**
     * Holds editable group settings. Each setter stores its value and marks its own bit in
     * dirtyFlags, from bit 10 for groupName down to bit 0 for channelInfo. For example, calling
     * setGroupName and then setPrivate marks bits 10 and 1.
     */
    public static class GroupUpdatePacket extends BasePacket {
        private String groupName;
        private String groupDesc;
        private String groupBulletin;
        private int category;
        private int subCategory;
        private int authMode;
        private int topicMode;
        private int logoIndex;
        private boolean isAllowAdhocChat;
        private boolean isPrivate;
        private String channelInfo;
        // one bit per field that has been set
        private short dirtyFlags;

        public void setGroupName(String groupName) {
            this.groupName = groupName;
            dirtyFlags = UidConverter.setBit(dirtyFlags, 10);
        }

        public void setGroupDesc(String groupDesc) {
            this.groupDesc = groupDesc;
            dirtyFlags = UidConverter.setBit(dirtyFlags, 9);
        }

        public void setGroupBulletin(String groupBulletin) {
            this.groupBulletin = groupBulletin;
            dirtyFlags = UidConverter.setBit(dirtyFlags, 8);
        }

        public void setCategory(int category) {
            this.category = category;
            dirtyFlags = UidConverter.setBit(dirtyFlags, 7);
        }

        public void setSubCategory(int subCategory) {
            this.subCategory = subCategory;
            dirtyFlags = UidConverter.setBit(dirtyFlags, 6);
        }

        public void setAuthMode(int authMode) {
            this.authMode = authMode;
            dirtyFlags = UidConverter.setBit(dirtyFlags, 5);
        }

        public void setTopicMode(int topicMode) {
            this.topicMode = topicMode;
            dirtyFlags = UidConverter.setBit(dirtyFlags, 4);
        }

        public void setLogoIndex(int logoIndex) {
            this.logoIndex = logoIndex;
            dirtyFlags = UidConverter.setBit(dirtyFlags, 3);
        }

        public void setAllowAdhocChat(boolean isAllowAdhocChat) {
            this.isAllowAdhocChat = isAllowAdhocChat;
            dirtyFlags = UidConverter.setBit(dirtyFlags, 2);
        }

        public void setPrivate(boolean isPrivate) {
            this.isPrivate = isPrivate;
            dirtyFlags = UidConverter.setBit(dirtyFlags, 1);
        }

        public void setChannelInfo(String channelInfo) {
            this.channelInfo = channelInfo;
            dirtyFlags = UidConverter.setBit(dirtyFlags, 0);
        }

        /**
         * The mask is read last, after channelInfo, and replaces any bits previously marked
         * through the setters.
         */
        private void readFields() {
            groupName = readString("utf-8");
            groupDesc = readString("utf-8");
            groupBulletin = readString("utf-8");
            category = readInt();
            subCategory = readInt();
            authMode = readInt();
            topicMode = readInt();
            logoIndex = readInt();
            isAllowAdhocChat = readBoolean();
            isPrivate = readBoolean();
            channelInfo = readString("utf-8");
            dirtyFlags = readShort();
        }

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            readFields();
        }
    }

    public static class GroupInfoPacket extends BasePacket {
        public int groupId;
        public long ownerUid;
        public String groupName;
        public int category;
        public String groupDesc;
        public String groupBulletin;
        public String groupLogo;
        public String groupLogoUrl;
        public boolean isEnabled;

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            groupId = readInt();
            // ownerUid comes off the wire as an int and is widened through UidConverter.toLong.
            ownerUid = UidConverter.toLong(readInt());
            // Unlike the other packets in this file, strings here use the no-argument readString,
            // so their decoding follows BasePacket's default rather than an explicit utf-8.
            groupName = readString();
            category = readInt();
            groupDesc = readString();
            groupBulletin = readString();
            groupLogo = readString();
            groupLogoUrl = readString();
            isEnabled = readBoolean();
        }
    }

    public static class GroupDetailPacket extends BasePacket {
        public String groupName;
        public String groupDesc;
        public String groupBulletin;
        public int category;
        public int subCategory;
        public int authMode;
        public int topicMode;
        public int logoIndex;
        public boolean isAllowAdhocChat;
        public boolean isPrivate;
        public String logoUrl;
        public IntShortMapPacket channelInfo;
        public IntShortMapPacket shortChannelInfo;
        public Map<Short, String> extras;

        /**
         * The first ten fields match GroupUpdatePacket's order. After them come a utf-8 logoUrl
         * where that packet has channelInfo, two embedded IntShortMapPacket values, and a map of
         * short keys to strings.
         */
        private void readFields() {
            groupName = readString("utf-8");
            groupDesc = readString("utf-8");
            groupBulletin = readString("utf-8");
            category = readInt();
            subCategory = readInt();
            authMode = readInt();
            topicMode = readInt();
            logoIndex = readInt();
            isAllowAdhocChat = readBoolean();
            isPrivate = readBoolean();
            logoUrl = readString("utf-8");
            channelInfo = (IntShortMapPacket) readObject(IntShortMapPacket.class);
            shortChannelInfo = (IntShortMapPacket) readObject(IntShortMapPacket.class);
            extras = readMap(Short.class, String.class);
        }

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            readFields();
        }
    }

    /**
     * String keys naming group fields. They cover the fields GroupUpdatePacket can set plus
     * logoUrl and shortChannelInfo from GroupDetailPacket.
     */
    public static class GroupFieldKeys {
        public static String KEY_GROUP_NAME = "groupName";
        public static String KEY_GROUP_DESC = "groupDesc";
        public static String KEY_GROUP_BULLETIN = "groupBulletin";
        public static String KEY_CATEGORY = "category";
        public static String KEY_SUB_CATEGORY = "subCategory";
        public static String KEY_AUTH_MODE = "authMode";
        public static String KEY_TOPIC_MODE = "topicMode";
        public static String KEY_LOGO_INDEX = "logoIndex";
        public static String KEY_LOGO_URL = "logoUrl";
        public static String KEY_IS_ALLOW_ADHOC_CHAT = "isAlowAdhocChat";
        public static String KEY_IS_PRIVATE = "isPrivate";
        public static String KEY_CHANNEL_INFO = "channelInfo";
        public static String KEY_SHORT_CHANNEL_INFO = "shortChannelInfo";
    }

    /**
     * A topic record that both encodes and decodes. writeFields and readFields must keep the same
     * order of the fourteen fields from sid to endTime, or a written topic would not read back
     * correctly.
     */
    public static class TopicPacket extends BasePacket {
        public int sid;
        public int cid;
        public int dataType;
        /**
         * dataLen is written and read like any other int; nothing in this class ties it to the
         * length of content.
         */
        public int dataLen;
        public String title;
        public String subTitle;
        public String summary;
        public String content;
        public short level;
        public short score;
        public boolean isTop;
        public boolean isLocked;
        public int startTime;
        public int endTime;

        void writeFields() {
            writeInt(sid);
            writeInt(cid);
            writeInt(dataType);
            writeInt(dataLen);
            writeString(title);
            writeString(subTitle);
            writeString(summary);
            writeString(content);
            writeShort(level);
            writeShort(score);
            writeBoolean(isTop);
            writeBoolean(isLocked);
            writeInt(startTime);
            writeInt(endTime);
        }

        void readFields() {
            sid = readInt();
            cid = readInt();
            dataType = readInt();
            dataLen = readInt();
            title = readString("utf-8");
            subTitle = readString("utf-8");
            summary = readString("utf-8");
            content = readString("utf-8");
            level = readShort();
            score = readShort();
            isTop = readBoolean();
            isLocked = readBoolean();
            startTime = readInt();
            endTime = readInt();
        }

        @Override
        public byte[] toBytes() {
            // The fields are written by writeFields before super.toBytes produces the bytes;
            // writeTo below does the same for a buffer.
            writeFields();
            return super.toBytes();
        }

        @Override
        public void writeTo(ByteBuffer buffer) {
            writeFields();
            super.writeTo(buffer);
        }

        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            readFields();
        }

        @Override
        public void readFrom(ByteBuffer buffer) {
            super.readFrom(buffer);
            readFields();
        }
    }
}
