/*
 * Declares the IM module's chat and group request types as thin subclasses of FieldsMessage. Each
 * class fixes one wire type. Its constructor takes the body fields as varargs and passes them,
 * together with that type, to the superclass, which does all the encoding. No class here checks
 * how many fields it gets or their kinds, so the argument order and boxed types decide the bytes.
 */
package com.im.proto.response;

import com.im.protocol.message.MessageTypes;

/**
 * 1-to-1 and group chat requests (IM module). Each body is the constructor's arguments in order,
 * each written by its own type through Marshallable.writeObject. Type numbers are 1001 and up.
 */
public class ImRequestPackets {
    /**
     * Types run from 1001 to 1028 in declaration order, one per class with no gaps or repeats; a
     * new request needs a number not yet used here.
     */
    public static class ImChatSendRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1001;
        /**
         * An int argument autoboxes to Integer and takes four bytes, so 7 is written as 07 00 00
         * 00.
         */
        public ImChatSendRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImLoginPullRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1002;
        /**
         * A String is written as a 32-bit byte length followed by its UTF-8 bytes, so "hi" becomes
         * 02 00 00 00 68 69.
         */
        public ImLoginPullRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImLoginPullV2Request extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1003;
        /**
         * A long argument takes eight bytes only when boxed as Long; passing 5 instead of 5L sends
         * four.
         */
        public ImLoginPullV2Request(Object... fields) { super(TYPE, fields); }
    }
    public static class ImPullMsgRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1004;
        /**
         * A null argument is written as a 4-byte zero, whatever type that slot expects.
         */
        public ImPullMsgRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImSeqReadUploadRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1005;
        /**
         * A Boolean takes one byte: 1 for true, 0 for false.
         */
        public ImSeqReadUploadRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImReadInfoSyncRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1006;
        /**
         * A two-byte value must be passed as a Short; a plain int literal is boxed to Integer and
         * takes four.
         */
        public ImReadInfoSyncRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImHistoryMsgRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1007;
        /**
         * A byte[] is written like a string, as a 32-bit length and then the raw bytes.
         */
        public ImHistoryMsgRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupPrivateChatSendRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1008;
        /**
         * A Collection is written as a 32-bit count followed by each element, each written by its
         * own runtime type.
         */
        public GroupPrivateChatSendRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupChatUnreadCntRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1009;
        /**
         * A Map is written as a 32-bit count followed by key and value pairs, in the map's
         * iteration order.
         */
        public GroupChatUnreadCntRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImMsgRevertRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1010;
        /**
         * A nested Marshallable goes in as its toBytes() output, with no length prefix.
         */
        public ImMsgRevertRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImChatSnapshotRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1011;
        /**
         * Any other argument type, such as a Character or Float, makes writeObject throw
         * IllegalArgumentException.
         */
        public ImChatSnapshotRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImMsgVerifyRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1012;
        /**
         * Strings reached through writeObject, including those inside lists and maps, always carry
         * 32-bit lengths and never the 16-bit form.
         */
        public ImMsgVerifyRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImChatExtInfoRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1013;
        public ImChatExtInfoRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImChatRevertRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1014;
        public ImChatRevertRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class GrpChatSendRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1015;
        public GrpChatSendRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class GrpChatTokenCheckRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1016;
        public GrpChatTokenCheckRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupListReq extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1017;
        /**
         * For example, fields (3, 9L) make 12 bytes: 03 00 00 00, then 09 followed by seven zero
         * bytes.
         */
        public GroupListReq(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupReadReq extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1018;
        public GroupReadReq(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupMemberReq extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1019;
        /**
         * An empty collection or map writes only a zero count, which is the same four bytes as
         * null.
         */
        public GroupMemberReq(Object... fields) { super(TYPE, fields); }
    }
    public static class BatchSendReq extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1020;
        public BatchSendReq(Object... fields) { super(TYPE, fields); }
    }
    public static class GrpChatReadInfoRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1021;
        public GrpChatReadInfoRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class GrpChatHistoryRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1022;
        public GrpChatHistoryRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupInfoReq extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1023;
        public GroupInfoReq(Object... fields) { super(TYPE, fields); }
    }
    public static class GrpChatHistoryMsgRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1024;
        public GrpChatHistoryMsgRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class GrpChatMembersSendRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1025;
        public GrpChatMembersSendRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class GrpChatRevertMsgRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1026;
        public GrpChatRevertMsgRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImChatRelationRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1027;
        public ImChatRelationRequest(Object... fields) { super(TYPE, fields); }
    }
    public static class ImLinkStateSubscribeRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 1028;
        public ImLinkStateSubscribeRequest(Object... fields) { super(TYPE, fields); }
    }
}
