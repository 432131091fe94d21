/*
 * Holds the fixed-layout structs that travel inside chat requests and answers; each subclasses
 * Marshallable with a readFrom that decodes from a ByteBuffer and a toBytes that encodes. readFrom
 * first passes the buffer to super.readFrom and then pulls fields through the base's readers,
 * which take no buffer argument. toBytes pushes the same fields through the base's writers and
 * returns super.toBytes(). Nothing on the wire names a field, so each struct's two methods must
 * agree on order and width.
 */
package com.im.protocol;

import com.im.module.UidConverter;
import com.im.protobase.Marshallable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

/**
 * Structs carried inside chat answers and requests. Each reads and writes its fields in
 * declaration order.
 */
public class DataDefs {
    /**
     * Two ints, first then second; EntryPairDef reuses this layout unchanged.
     */
    public static class PairDef extends Marshallable {
        public int first;
        public int second;

        @Override
        public void readFrom(ByteBuffer buf) {
            // Must come before the reads below, which take no buffer and so depend on the base
            // holding this one.
            super.readFrom(buf);
            first = readInt();
            second = readInt();
        }

        @Override
        public byte[] toBytes() {
            // Swapping these two writes would swap the values on the far side without any error,
            // since both are plain ints.
            writeInt(first);
            writeInt(second);
            return super.toBytes();
        }
    }

    public static class EntryPairDef extends PairDef {
    }

    public static class MappedDef extends Marshallable {
        public Map<Integer, String> values;

        @Override
        public void readFrom(ByteBuffer buf) {
            super.readFrom(buf);
            // The key and value classes tell readMap how to decode entries; the result replaces
            // any earlier map rather than merging into it.
            values = readMap(Integer.class, String.class);
        }

        @Override
        public byte[] toBytes() {
            writeMap(values, String.class);
            return super.toBytes();
        }
    }

    public static class ItemListDef extends Marshallable {
        public ArrayList<Integer> items;

        @Override
        public void readFrom(ByteBuffer buf) {
            super.readFrom(buf);
            // The raw ArrayList.class makes this an unchecked assignment; the second argument has
            // the elements decoded as Integer.
            items = readList(ArrayList.class, Integer.class);
        }

        @Override
        public byte[] toBytes() {
            writeList(items, Integer.class);
            return super.toBytes();
        }
    }

    /** One 1-to-1 message; (globSeqid, globSeqIdEx) is its place in the conversation. */
    public static class ChatMsg extends Marshallable {
        /**
         * The wire order is a boolean, a long, the text, then the six ints below in field order.
         */
        public boolean isSend;
        public long clientGuid;
        public String msgText;
        public int mParam;
        public int timeStamp;
        public int seqId;
        public int msgType;
        public int globSeqid;
        public int globSeqIdEx;

        /**
         * Widens the stored int through UidConverter.toLong; the field itself stays an int in
         * readFrom and toBytes.
         */
        public long getGlobSeqid() {
            return UidConverter.toLong(globSeqid);
        }

        public long getGlobSeqIdEx() {
            return UidConverter.toLong(globSeqIdEx);
        }

        @Override
        public void readFrom(ByteBuffer buf) {
            super.readFrom(buf);
            isSend = readBoolean();
            clientGuid = readLong();
            msgText = readString("utf-8");
            mParam = readInt();
            timeStamp = readInt();
            seqId = readInt();
            msgType = readInt();
            // The two global sequence ints are the last fields read, matching their trailing place
            // in toBytes.
            globSeqid = readInt();
            globSeqIdEx = readInt();
        }

        @Override
        public byte[] toBytes() {
            writeBoolean(isSend);
            writeLong(clientGuid);
            writeString(msgText);
            writeInt(mParam);
            writeInt(timeStamp);
            writeInt(seqId);
            writeInt(msgType);
            writeInt(globSeqid);
            writeInt(globSeqIdEx);
            return super.toBytes();
        }
    }

    public static class ImChatHistoryMsg extends ChatMsg {
    }

    /** The messages of one peer. */
    public static class ImChatMsg extends Marshallable {
        /**
         * Starts empty so a fresh instance can be encoded; readFrom assigns a newly read list
         * instead of adding to this one.
         */
        public ArrayList<ChatMsg> msgs = new ArrayList<ChatMsg>();

        @Override
        public void readFrom(ByteBuffer buf) {
            super.readFrom(buf);
            msgs = readList(ArrayList.class, ChatMsg.class);
        }

        @Override
        public byte[] toBytes() {
            writeList(msgs, ChatMsg.class);
            return super.toBytes();
        }
    }

    /** A group chat message's text, service data, id and extension map. */
    public static class GroupChatSyncInfo extends Marshallable {
        public String text;
        public String serData;
        public int msgId;
        public Map<Integer, String> extendMsg;

        @Override
        public void readFrom(ByteBuffer buf) {
            super.readFrom(buf);
            text = readString("utf-8");
            serData = readString("utf-8");
            msgId = readInt();
            extendMsg = readMap(Integer.class, String.class);
        }

        @Override
        public byte[] toBytes() {
            writeString(text);
            writeString(serData);
            writeInt(msgId);
            writeMap(extendMsg, String.class);
            return super.toBytes();
        }
    }

    /**
     * Five ints come before the text here, whereas ChatMsg puts its text between the long and its
     * ints.
     */
    public static class GroupChatMsg extends Marshallable {
        public int groupId;
        public int folderId;
        public int senderUid;
        public int seqId;
        public int timeStamp;
        public String msgText;

        @Override
        public void readFrom(ByteBuffer buf) {
            super.readFrom(buf);
            groupId = readInt();
            folderId = readInt();
            senderUid = readInt();
            seqId = readInt();
            timeStamp = readInt();
            msgText = readString("utf-8");
        }

        @Override
        public byte[] toBytes() {
            writeInt(groupId);
            writeInt(folderId);
            writeInt(senderUid);
            writeInt(seqId);
            writeInt(timeStamp);
            writeString(msgText);
            return super.toBytes();
        }
    }

    /**
     * An int count then a long time; changing either width breaks the reading side's offsets.
     */
    public static class GroupMsgReadCnt extends Marshallable {
        public int sumMsgNum;
        public long updateTime;

        @Override
        public void readFrom(ByteBuffer buf) {
            super.readFrom(buf);
            sumMsgNum = readInt();
            updateTime = readLong();
        }

        @Override
        public byte[] toBytes() {
            writeInt(sumMsgNum);
            writeLong(updateTime);
            return super.toBytes();
        }
    }

    /**
     * Three ints in order: group, folder, then read sequence.
     */
    public static class GroupReadInfo extends Marshallable {
        public int groupId;
        public int folderId;
        public int readSeq;

        @Override
        public void readFrom(ByteBuffer buf) {
            super.readFrom(buf);
            groupId = readInt();
            folderId = readInt();
            readSeq = readInt();
        }

        @Override
        public byte[] toBytes() {
            writeInt(groupId);
            writeInt(folderId);
            writeInt(readSeq);
            return super.toBytes();
        }
    }
}
