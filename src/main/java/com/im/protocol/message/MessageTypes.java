/*
 * Builds outgoing group requests whose body is only the list of values the caller supplies. Every
 * class here is a thin FieldsMessage subclass that fixes a TYPE constant, numbered 2001 to 2073
 * without gaps, and passes its constructor arguments through unchanged. FieldsMessage.getType
 * reports that number, and encode writes the stored values one by one with writeObject before
 * returning super.encode(). Nothing checks how many values are given or what type they are, so a
 * class name describes what callers are meant to pass, not what the code enforces.
 */
package com.im.protocol.message;

import com.im.net.protocol.Protocol;

/**
 * Group requests (IM module). Each body is the constructor's arguments in order, each written by
 * its own type through Marshallable.writeObject. Type numbers are 2001 and up, apart from
 * PacketTypes' own.
 */
public class MessageTypes {
    /**
     * Holds the wire type and the ordered values; the subclasses add nothing but the type number.
     */
    public static class FieldsMessage extends Protocol.Packet {
        private final int type;
        /**
         * Kept as given and never copied, so changing the caller's array after construction
         * changes what encode writes.
         */
        private final Object[] fields;

        public FieldsMessage(int type, Object... fields) {
            this.type = type;
            // A bare null argument arrives as a null array and becomes a one-element array, so new
            // IntMessage(null) and new IntMessage((Object) null) both encode one null field. With
            // no arguments at all the array is empty and no field is written.
            this.fields = fields == null ? new Object[] { null } : fields;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public byte[] encode() {
            // Values go out in constructor order, and Java boxing decides their type: new
            // IntLongMessage(5, 10) writes two Integers, while new IntLongMessage(5, 10L) writes
            // an Integer and a Long.
            for (Object f : fields) {
                writeObject(f);
            }
            // The field bytes are written before super.encode() is called, and its result is
            // returned as the packet body.
            return super.encode();
        }
    }

    /**
     * Type 2001 is the first number in the range; like every class below, its arguments are
     * written as separate fields in call order.
     */
    public static class CompositeMessage extends FieldsMessage {
        public static final int TYPE = 2001;
        public CompositeMessage(Object... fields) { super(TYPE, fields); }
    }
    /**
     * Built with no arguments, its fields array is empty and encode adds no field before
     * super.encode().
     */
    public static class EmptyMessageH extends FieldsMessage {
        public static final int TYPE = 2002;
        public EmptyMessageH(Object... fields) { super(TYPE, fields); }
    }
    public static class EmptyMessageO extends FieldsMessage {
        public static final int TYPE = 2003;
        public EmptyMessageO(Object... fields) { super(TYPE, fields); }
    }
    /**
     * The five in the name is not checked; any number of arguments is encoded.
     */
    public static class FiveFieldMessage extends FieldsMessage {
        public static final int TYPE = 2004;
        public FiveFieldMessage(Object... fields) { super(TYPE, fields); }
    }
    /**
     * An Object[] or Integer[] passed alone is taken by Java as the varargs array itself, so its
     * elements become separate fields; cast it to Object to send it as one value.
     */
    public static class IdsMessageF extends FieldsMessage {
        public static final int TYPE = 2005;
        public IdsMessageF(Object... fields) { super(TYPE, fields); }
    }
    public static class IdsMessageG extends FieldsMessage {
        public static final int TYPE = 2006;
        public IdsMessageG(Object... fields) { super(TYPE, fields); }
    }
    public static class IdsMessageI extends FieldsMessage {
        public static final int TYPE = 2007;
        public IdsMessageI(Object... fields) { super(TYPE, fields); }
    }
    public static class IdsMessageM extends FieldsMessage {
        public static final int TYPE = 2008;
        public IdsMessageM(Object... fields) { super(TYPE, fields); }
    }
    public static class IdsMessageZ extends FieldsMessage {
        public static final int TYPE = 2009;
        public IdsMessageZ(Object... fields) { super(TYPE, fields); }
    }
    /**
     * An int argument is boxed to Integer before it reaches writeObject.
     */
    public static class IntIdsMessage extends FieldsMessage {
        public static final int TYPE = 2010;
        public IntIdsMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntIdsMessageB extends FieldsMessage {
        public static final int TYPE = 2011;
        public IntIdsMessageB(Object... fields) { super(TYPE, fields); }
    }
    public static class IntIdsMessageC extends FieldsMessage {
        public static final int TYPE = 2012;
        public IntIdsMessageC(Object... fields) { super(TYPE, fields); }
    }
    public static class IntIntIdsMessage extends FieldsMessage {
        public static final int TYPE = 2013;
        public IntIntIdsMessage(Object... fields) { super(TYPE, fields); }
    }
    /**
     * The third value needs an L suffix or a long variable; otherwise it boxes to Integer and is
     * written as one.
     */
    public static class IntIntLongIntMessage extends FieldsMessage {
        public static final int TYPE = 2014;
        public IntIntLongIntMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntIntLongStringMessage extends FieldsMessage {
        public static final int TYPE = 2015;
        public IntIntLongStringMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntIntStringMessage extends FieldsMessage {
        public static final int TYPE = 2016;
        public IntIntStringMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntIntStringMessageB extends FieldsMessage {
        public static final int TYPE = 2017;
        public IntIntStringMessageB(Object... fields) { super(TYPE, fields); }
    }
    public static class IntLongIntMessage extends FieldsMessage {
        public static final int TYPE = 2018;
        public IntLongIntMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntLongMessage extends FieldsMessage {
        public static final int TYPE = 2019;
        public IntLongMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntLongStringMessage extends FieldsMessage {
        public static final int TYPE = 2020;
        public IntLongStringMessage(Object... fields) { super(TYPE, fields); }
    }
    /**
     * new IntMessage(42) encodes a single Integer field.
     */
    public static class IntMessage extends FieldsMessage {
        public static final int TYPE = 2021;
        public IntMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntMessageB extends FieldsMessage {
        public static final int TYPE = 2022;
        public IntMessageB(Object... fields) { super(TYPE, fields); }
    }
    public static class IntMessageC extends FieldsMessage {
        public static final int TYPE = 2023;
        public IntMessageC(Object... fields) { super(TYPE, fields); }
    }
    /**
     * A map or set argument is handed to writeObject as one value, not spread into separate
     * fields.
     */
    public static class IntSetMapMessage extends FieldsMessage {
        public static final int TYPE = 2024;
        public IntSetMapMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntStringMessage extends FieldsMessage {
        public static final int TYPE = 2025;
        public IntStringMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntStringMessageB extends FieldsMessage {
        public static final int TYPE = 2026;
        public IntStringMessageB(Object... fields) { super(TYPE, fields); }
    }
    /**
     * Pass the collection itself: a List counts as one vararg, while an Integer[] would be spread
     * into one field per element.
     */
    public static class IntegerCollectionMessage extends FieldsMessage {
        public static final int TYPE = 2027;
        public IntegerCollectionMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntegerLongMessage extends FieldsMessage {
        public static final int TYPE = 2028;
        public IntegerLongMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntegerLongMessageB extends FieldsMessage {
        public static final int TYPE = 2029;
        public IntegerLongMessageB(Object... fields) { super(TYPE, fields); }
    }
    public static class IntegerPairMessage extends FieldsMessage {
        public static final int TYPE = 2030;
        public IntegerPairMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class IntegerPairMessageB extends FieldsMessage {
        public static final int TYPE = 2031;
        public IntegerPairMessageB(Object... fields) { super(TYPE, fields); }
    }
    public static class LongIntMessage extends FieldsMessage {
        public static final int TYPE = 2032;
        public LongIntMessage(Object... fields) { super(TYPE, fields); }
    }
    /**
     * Both values should be longs, as in new LongLongMessage(1L, 2L); new LongLongMessage(1, 2)
     * writes two Integers.
     */
    public static class LongLongMessage extends FieldsMessage {
        public static final int TYPE = 2033;
        public LongLongMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class LongStringMessage extends FieldsMessage {
        public static final int TYPE = 2034;
        public LongStringMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class MapMessage extends FieldsMessage {
        public static final int TYPE = 2035;
        public MapMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class NineFieldMessage extends FieldsMessage {
        public static final int TYPE = 2036;
        public NineFieldMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class SetIdsMessage extends FieldsMessage {
        public static final int TYPE = 2037;
        public SetIdsMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class SetMessage extends FieldsMessage {
        public static final int TYPE = 2038;
        public SetMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class StringSetMapMessage extends FieldsMessage {
        public static final int TYPE = 2039;
        public StringSetMapMessage(Object... fields) { super(TYPE, fields); }
    }
    /**
     * A short must come from a short variable or a cast such as (short) 3, because a bare 3 boxes
     * to Integer.
     */
    public static class StringShortMessage extends FieldsMessage {
        public static final int TYPE = 2040;
        public StringShortMessage(Object... fields) { super(TYPE, fields); }
    }
    /**
     * A String[] passed alone is spread into one field per string, but a short[] is not an
     * Object[] and stays a single value.
     */
    public static class StringsShortsMessage extends FieldsMessage {
        public static final int TYPE = 2041;
        public StringsShortsMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class ThreeIntIdsMessage extends FieldsMessage {
        public static final int TYPE = 2042;
        public ThreeIntIdsMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class ThreeIntMessage extends FieldsMessage {
        public static final int TYPE = 2043;
        public ThreeIntMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class ThreeIntegerLongMessage extends FieldsMessage {
        public static final int TYPE = 2044;
        public ThreeIntegerLongMessage(Object... fields) { super(TYPE, fields); }
    }
    public static class ThreeIntegerMessage extends FieldsMessage {
        public static final int TYPE = 2045;
        public ThreeIntegerMessage(Object... fields) { super(TYPE, fields); }
    }
    /**
     * new TwoIntMessage(7, 9) writes 7 and then 9, so swapping the arguments swaps them on the
     * wire.
     */
    public static class TwoIntMessage extends FieldsMessage {
        public static final int TYPE = 2046;
        public TwoIntMessage(Object... fields) { super(TYPE, fields); }
    }
    /**
     * The named group operations start here at 2047 and use the same unchecked argument encoding
     * as the classes above.
     */
    public static class GroupAdd extends FieldsMessage {
        public static final int TYPE = 2047;
        public GroupAdd(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupAddMembers extends FieldsMessage {
        public static final int TYPE = 2048;
        public GroupAddMembers(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupAdmin extends FieldsMessage {
        public static final int TYPE = 2049;
        public GroupAdmin(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupAlias extends FieldsMessage {
        public static final int TYPE = 2050;
        public GroupAlias(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupAnnounce extends FieldsMessage {
        public static final int TYPE = 2051;
        public GroupAnnounce(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupBroadcast extends FieldsMessage {
        public static final int TYPE = 2052;
        public GroupBroadcast(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupCreate extends FieldsMessage {
        public static final int TYPE = 2053;
        public GroupCreate(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupCreateWithMembers extends FieldsMessage {
        public static final int TYPE = 2054;
        public GroupCreateWithMembers(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupExpiry extends FieldsMessage {
        public static final int TYPE = 2055;
        public GroupExpiry(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupInvite extends FieldsMessage {
        public static final int TYPE = 2056;
        public GroupInvite(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupKick extends FieldsMessage {
        public static final int TYPE = 2057;
        public GroupKick(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupLevel extends FieldsMessage {
        public static final int TYPE = 2058;
        public GroupLevel(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupMemberList extends FieldsMessage {
        public static final int TYPE = 2059;
        public GroupMemberList(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupMute extends FieldsMessage {
        public static final int TYPE = 2060;
        public GroupMute(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupName extends FieldsMessage {
        public static final int TYPE = 2061;
        public GroupName(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupNotice extends FieldsMessage {
        public static final int TYPE = 2062;
        public GroupNotice(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupPermission extends FieldsMessage {
        public static final int TYPE = 2063;
        public GroupPermission(Object... fields) { super(TYPE, fields); }
    }
    /**
     * A single null argument still produces one null field, because FieldsMessage replaces a null
     * array.
     */
    public static class GroupQuit extends FieldsMessage {
        public static final int TYPE = 2064;
        public GroupQuit(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupRemark extends FieldsMessage {
        public static final int TYPE = 2065;
        public GroupRemark(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupRemoveMembers extends FieldsMessage {
        public static final int TYPE = 2066;
        public GroupRemoveMembers(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupRequestReply extends FieldsMessage {
        public static final int TYPE = 2067;
        public GroupRequestReply(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupRoleChange extends FieldsMessage {
        public static final int TYPE = 2068;
        public GroupRoleChange(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupSettings extends FieldsMessage {
        public static final int TYPE = 2069;
        public GroupSettings(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupShare extends FieldsMessage {
        public static final int TYPE = 2070;
        public GroupShare(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupSign extends FieldsMessage {
        public static final int TYPE = 2071;
        public GroupSign(Object... fields) { super(TYPE, fields); }
    }
    public static class GroupTitle extends FieldsMessage {
        public static final int TYPE = 2072;
        public GroupTitle(Object... fields) { super(TYPE, fields); }
    }
    /**
     * Type 2073 is the highest number in this file.
     */
    public static class GroupTransfer extends FieldsMessage {
        public static final int TYPE = 2073;
        public GroupTransfer(Object... fields) { super(TYPE, fields); }
    }
}
