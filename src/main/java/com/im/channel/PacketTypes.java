/*
 * Defines the message types a client sends, one nested class per type, each a subclass of the
 * inherited Packet base. Every class returns a fixed integer type code from getType, and every
 * type code here is distinct. Most classes also override encode: it appends the packet's fields
 * through the inherited write methods in a fixed order, then returns super.encode(). That order,
 * not the order of field declarations or constructor parameters, fixes the wire layout. Classes
 * with no fields either skip encode or only delegate to the base.
 */
package com.im.channel;

import com.im.net.protocol.Protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Packet types for the protocol.
 */
public class PacketTypes extends Protocol {

    /**
     * Type 269 carries a session id, a token string and a one-byte flags value. encode writes them
     * as int, string, byte, the same order as the constructor parameters but not the field
     * declarations.
     */
    static public class TokenAuthPacket extends Packet {
        public static final int TYPE_TOKEN_AUTH = 269;
        String token;
        byte flags;
        int sessionId;

        public TokenAuthPacket(int sessionId, String token, byte flags) {
            this.sessionId = sessionId;
            this.token = token;
            this.flags = flags;
        }

        @Override
        public int getType() {
            return TYPE_TOKEN_AUTH;
        }

        @Override
        public byte[] encode() {
            writeInt(sessionId);
            writeString(token);
            writeByte(flags);
            // The result comes from super.encode() in a return statement, so every field write has
            // to come before it; any write placed after this line would never run and its field
            // would not be sent.
            return super.encode();
        }
    }

    /**
     * Type 268 writes the list id as an int, then the id collection through writeList. The
     * collection is declared first as a field, but it goes on the wire second.
     */
    static public class ItemIdListWithIntPacket extends Packet {
        public static final int TYPE_ITEM_ID_LIST_WITH_INT = 268;
        Collection<Integer> itemIds;
        int listId;

        public ItemIdListWithIntPacket(int listId, Collection<Integer> itemIds) {
            this.itemIds = itemIds;
            this.listId = listId;
        }

        @Override
        public int getType() {
            return TYPE_ITEM_ID_LIST_WITH_INT;
        }

        @Override
        public byte[] encode() {
            writeInt(listId);
            // Integer.class is the element type handed to writeList, matching the collection's
            // declared element type; the same pairing is used by every id-list packet here.
            writeList(itemIds, Integer.class);
            return super.encode();
        }
    }

    /**
     * Type 261 sends an int map id followed by an integer-keyed map of byte values.
     */
    static public class ByteValueMapPacket extends Packet {
        public static final int TYPE_BYTE_MAP = 261;
        Map<Integer, Byte> values;
        int mapId;

        public ByteValueMapPacket(int mapId, Map<Integer, Byte> values) {
            this.mapId = mapId;
            this.values = values;
        }

        @Override
        public int getType() {
            return TYPE_BYTE_MAP;
        }

        @Override
        public byte[] encode() {
            writeInt(mapId);
            // Byte.class matches the map's value type; IdAndMapPacket uses the same writer with
            // String.class for string values.
            writeMap(values, Byte.class);
            return super.encode();
        }
    }

    /**
     * Type 260 takes (first, second) in its constructor, but encode reverses them, so new
     * IntPairPacket(1, 2) puts the int 2 on the wire before the int 1.
     */
    static public class IntPairPacket extends Packet {
        public static final int TYPE_INT_PAIR = 260;
        int first;
        int second;

        public IntPairPacket(int first, int second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public int getType() {
            return TYPE_INT_PAIR;
        }

        // The second value goes on the wire before the first.
        @Override
        public byte[] encode() {
            writeInt(second);
            writeInt(first);
            return super.encode();
        }
    }

    /**
     * Type 259 has the same body shape as types 268 and 253: one int followed by an int list.
     * Because the bodies look alike, only the type code tells these packets apart.
     */
    static public class KeyedIdListPacket extends Packet {
        public static final int TYPE_KEYED_ID_LIST = 259;
        int key;
        Collection<Integer> ids;

        public KeyedIdListPacket(int key, Collection<Integer> ids) {
            this.key = key;
            this.ids = ids;
        }

        @Override
        public int getType() {
            return TYPE_KEYED_ID_LIST;
        }

        @Override
        public byte[] encode() {
            writeInt(key);
            writeList(ids, Integer.class);
            return super.encode();
        }
    }

    /**
     * Type 258 sends nothing but an int list. Types 44, 40 and 37 share this exact body shape and
     * differ only in type code.
     */
    static public class IdListPacket extends Packet {
        public static final int TYPE_ID_LIST = 258;
        Collection<Integer> ids;

        public IdListPacket(Collection<Integer> ids) {
            this.ids = ids;
        }

        @Override
        public int getType() {
            return TYPE_ID_LIST;
        }

        @Override
        public byte[] encode() {
            writeList(ids, Integer.class);
            return super.encode();
        }
    }

    /**
     * Type 257 declares its fields as z, x, y, but the constructor and encode both use x, y, z.
     * new TripleIntPacket(1, 2, 3) therefore writes 1, 2, 3.
     */
    static public class TripleIntPacket extends Packet {
        public static final int TYPE_TRIPLE_INT = 257;
        int z;
        int x;
        int y;

        public TripleIntPacket(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public int getType() {
            return TYPE_TRIPLE_INT;
        }

        @Override
        public byte[] encode() {
            writeInt(x);
            writeInt(y);
            writeInt(z);
            return super.encode();
        }
    }

    /**
     * Type 256 has no fields. Its encode override only delegates, so it behaves the same as the
     * field-less packets below that do not override encode at all.
     */
    static public class HeartbeatPacket extends Packet {
        public static final int TYPE_HEARTBEAT = 256;

        @Override
        public int getType() {
            return TYPE_HEARTBEAT;
        }

        @Override
        public byte[] encode() {
            return super.encode();
        }
    }

    /**
     * Type 255 writes four strings, name, title, address and phone, and then latitude and
     * longitude as doubles. The constructor parameters follow this wire order; the field
     * declarations do not, since phone is declared first.
     */
    static public class DetailedRecordPacket extends Packet {
        public static final int TYPE_DETAILED_RECORD = 255;
        String phone;
        String name;
        String address;
        double latitude;
        double longitude;
        String title;

        public DetailedRecordPacket(String name, String title, String address, String phone, double latitude, double longitude) {
            this.name = name;
            this.title = title;
            this.address = address;
            this.phone = phone;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public int getType() {
            return TYPE_DETAILED_RECORD;
        }

        @Override
        public byte[] encode() {
            writeString(name);
            writeString(title);
            writeString(address);
            writeString(phone);
            // Latitude is written before longitude, so callers must pass the constructor arguments
            // in that order too; swapping them would compile but send the coordinates reversed.
            writeDouble(latitude);
            writeDouble(longitude);
            return super.encode();
        }
    }

    /**
     * Type 254 writes first and then second, unlike type 260, which reverses them. new
     * SwappedIntPairPacket(1, 2) sends 1 then 2, even though the fields are declared as second,
     * first.
     */
    static public class SwappedIntPairPacket extends Packet {
        public static final int TYPE_SWAPPED_INT_PAIR = 254;
        int second;
        int first;

        public SwappedIntPairPacket(int first, int second) {
            this.second = second;
            this.first = first;
        }

        @Override
        public int getType() {
            return TYPE_SWAPPED_INT_PAIR;
        }

        @Override
        public byte[] encode() {
            writeInt(first);
            writeInt(second);
            return super.encode();
        }
    }

    /**
     * Type 253 sends an int scope followed by an int list, the same shape as types 259 and 268.
     */
    static public class ScopedIdListPacket extends Packet {
        public static final int TYPE_SCOPED_ID_LIST = 253;
        Collection<Integer> ids;
        int scope;

        public ScopedIdListPacket(int scope, Collection<Integer> ids) {
            this.ids = ids;
            this.scope = scope;
        }

        @Override
        public int getType() {
            return TYPE_SCOPED_ID_LIST;
        }

        @Override
        public byte[] encode() {
            writeInt(scope);
            writeList(ids, Integer.class);
            return super.encode();
        }
    }

    /**
     * Type 252 sends three ints in constructor order. Types 21 and 257 have the same layout.
     */
    static public class TripleIntBPacket extends Packet {
        public static final int TYPE_TRIPLE_INT_B = 252;
        int first;
        int second;
        int third;

        public TripleIntBPacket(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        @Override
        public int getType() {
            return TYPE_TRIPLE_INT_B;
        }

        @Override
        public byte[] encode() {
            writeInt(first);
            writeInt(second);
            writeInt(third);
            return super.encode();
        }
    }

    /**
     * Type 251 writes id and level as ints, then title, description and icon URL as strings, then
     * the enabled boolean, then extra as a string. The constructor follows this wire order, and
     * the field declarations do not.
     */
    static public class SevenFieldRecordPacket extends Packet {
        public static final int TYPE_SEVEN_FIELD_RECORD = 251;
        String extra;
        String iconUrl;
        int id;
        boolean enabled;
        String title;
        String description;
        int level;

        public SevenFieldRecordPacket(int id, int level, String title, String description, String iconUrl, boolean enabled, String extra) {
            this.id = id;
            this.level = level;
            this.title = title;
            this.description = description;
            this.iconUrl = iconUrl;
            this.enabled = enabled;
            this.extra = extra;
        }

        @Override
        public int getType() {
            return TYPE_SEVEN_FIELD_RECORD;
        }

        @Override
        public byte[] encode() {
            writeInt(id);
            writeInt(level);
            writeString(title);
            writeString(description);
            writeString(iconUrl);
            // The boolean sits between two strings, so a reader has to consume the icon URL string
            // before it reaches the flag and the final extra string.
            writeBoolean(enabled);
            writeString(extra);
            return super.encode();
        }
    }

    /**
     * Type 250 carries one int. Types 46, 38, 30, 26, 20, 17 and 11 share this body and differ
     * only in type code.
     */
    static public class SingleIntAPacket extends Packet {
        public static final int TYPE_SINGLE_INT_A = 250;
        int value;

        public SingleIntAPacket(int value) {
            this.value = value;
        }

        @Override
        public int getType() {
            return TYPE_SINGLE_INT_A;
        }

        @Override
        public byte[] encode() {
            writeInt(value);
            return super.encode();
        }
    }

    /**
     * Type 501 does not override encode, so its bytes are whatever the inherited encode produces
     * without any field writes from this class.
     */
    static public class AckPacket extends Packet {
        public static final int TYPE_ACK = 501;

        @Override
        public int getType() {
            return TYPE_ACK;
        }
    }

    /**
     * Type 50 has no fields and uses the inherited encode unchanged, like type 501.
     */
    static public class NopPacket extends Packet {
        public static final int TYPE_NOP = 50;

        @Override
        public int getType() {
            return TYPE_NOP;
        }
    }

    /**
     * Type 49 has no fields and uses the inherited encode unchanged.
     */
    static public class KeepalivePacket extends Packet {
        public static final int TYPE_KEEPALIVE = 49;

        @Override
        public int getType() {
            return TYPE_KEEPALIVE;
        }
    }

    /**
     * Type 48 writes key and then value, both through writeString. The fields are public, and
     * encode reads them when it is called, so changing them after construction changes what gets
     * sent.
     */
    static public class StringPairPacket extends Packet {
        public static final int TYPE_STRING_PAIR = 48;
        public String key;
        public String value;

        public StringPairPacket(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public int getType() {
            return TYPE_STRING_PAIR;
        }

        @Override
        public byte[] encode() {
            writeString(key);
            writeString(value);
            return super.encode();
        }
    }

    /**
     * Type 47 has the same two-string body as type 48: name first, then alias.
     */
    static public class NamedStringsPacket extends Packet {
        public static final int TYPE_NAMED_STRINGS = 47;
        public String name;
        public String alias;

        public NamedStringsPacket(String name, String alias) {
            this.name = name;
            this.alias = alias;
        }

        @Override
        public int getType() {
            return TYPE_NAMED_STRINGS;
        }

        @Override
        public byte[] encode() {
            writeString(name);
            writeString(alias);
            return super.encode();
        }
    }

    /**
     * Type 46 sends one int, read from the public count field at the moment encode runs.
     */
    static public class SingleIntBPacket extends Packet {
        public static final int TYPE_SINGLE_INT_B = 46;
        public int count;

        public SingleIntBPacket(int count) {
            this.count = count;
        }

        @Override
        public int getType() {
            return TYPE_SINGLE_INT_B;
        }

        @Override
        public byte[] encode() {
            writeInt(count);
            return super.encode();
        }
    }

    /**
     * Type 45 has no fields and relies on the inherited encode.
     */
    static public class LogoutPacket extends Packet {
        public static final int TYPE_LOGOUT = 45;

        @Override
        public int getType() {
            return TYPE_LOGOUT;
        }
    }

    /**
     * Type 44 sends only an int list, read from the public ids field at encode time.
     */
    static public class IdSetPacket extends Packet {
        public static final int TYPE_ID_SET = 44;
        public Collection<Integer> ids;

        public IdSetPacket(Collection<Integer> ids) {
            this.ids = ids;
        }

        @Override
        public int getType() {
            return TYPE_ID_SET;
        }

        @Override
        public byte[] encode() {
            writeList(ids, Integer.class);
            return super.encode();
        }
    }

    /**
     * Type 43 writes the int code and then the message through writeUtf, not writeString. These
     * are separate inherited writers, so each string field has to stay on the writer it uses now
     * to keep the layout the same.
     */
    static public class IntStringPacket extends Packet {
        public static final int TYPE_INT_STRING = 43;
        public int code;
        public String message;

        public IntStringPacket(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getType() {
            return TYPE_INT_STRING;
        }

        @Override
        public byte[] encode() {
            writeInt(code);
            writeUtf(message);
            return super.encode();
        }
    }

    /**
     * Type 42 has no fields and relies on the inherited encode.
     */
    static public class ReservedType42Packet extends Packet {
        public static final int TYPE_RESERVED_42 = 42;

        @Override
        public int getType() {
            return TYPE_RESERVED_42;
        }
    }

    /**
     * Type 41 writes seven public fields in constructor order: version as an int, username and
     * password through writeUtf, remember as a boolean, platform as an int, autoLogin as a
     * boolean, and region as an int.
     */
    static public class LoginPacket extends Packet {
        public static final int TYPE_LOGIN = 41;
        public int version;
        public String username;
        public String password;
        public boolean remember;
        public int platform;
        public boolean autoLogin;
        public int region;

        public LoginPacket(int version, String username, String password, boolean remember, int platform, boolean autoLogin, int region) {
            this.version = version;
            this.username = username;
            this.password = password;
            this.remember = remember;
            this.platform = platform;
            this.autoLogin = autoLogin;
            this.region = region;
        }

        @Override
        public int getType() {
            return TYPE_LOGIN;
        }

        @Override
        public byte[] encode() {
            writeInt(version);
            // Like type 43, the strings here go through writeUtf instead of writeString, so this
            // packet's string layout follows that writer.
            writeUtf(username);
            writeUtf(password);
            writeBoolean(remember);
            writeInt(platform);
            writeBoolean(autoLogin);
            writeInt(region);
            return super.encode();
        }
    }

    /**
     * Type 40 sends only an int list, the same shape as types 258, 44 and 37.
     */
    static public class IdListBPacket extends Packet {
        public static final int TYPE_ID_LIST_B = 40;
        public Collection<Integer> ids;

        public IdListBPacket(Collection<Integer> ids) {
            this.ids = ids;
        }

        @Override
        public int getType() {
            return TYPE_ID_LIST_B;
        }

        @Override
        public byte[] encode() {
            writeList(ids, Integer.class);
            return super.encode();
        }
    }

    /**
     * Type 38 sends one public int.
     */
    static public class SingleIntCPacket extends Packet {
        public static final int TYPE_SINGLE_INT_C = 38;
        public int value;

        public SingleIntCPacket(int value) {
            this.value = value;
        }

        @Override
        public int getType() {
            return TYPE_SINGLE_INT_C;
        }

        @Override
        public byte[] encode() {
            writeInt(value);
            return super.encode();
        }
    }

    /**
     * Type 33 writes two ints and then a label string. Types 32 and 16 have the same layout.
     */
    static public class IntIntStringPacket extends Packet {
        public static final int TYPE_INT_INT_STRING = 33;
        public int x;
        public int y;
        public String label;

        public IntIntStringPacket(int x, int y, String label) {
            this.x = x;
            this.y = y;
            this.label = label;
        }

        @Override
        public int getType() {
            return TYPE_INT_INT_STRING;
        }

        @Override
        public byte[] encode() {
            writeInt(x);
            writeInt(y);
            writeString(label);
            return super.encode();
        }
    }

    /**
     * Type 37 sends only an int list. Its type code falls between 38 and 36, even though it is
     * declared after the type 33 class.
     */
    static public class IdListCPacket extends Packet {
        public static final int TYPE_ID_LIST_C = 37;
        public Collection<Integer> ids;

        public IdListCPacket(Collection<Integer> ids) {
            this.ids = ids;
        }

        @Override
        public int getType() {
            return TYPE_ID_LIST_C;
        }

        @Override
        public byte[] encode() {
            writeList(ids, Integer.class);
            return super.encode();
        }
    }

    /**
     * Type 36 has no fields and relies on the inherited encode; types 35, 34 and 27 below are the
     * same.
     */
    static public class ReservedType36Packet extends Packet {
        public static final int TYPE_RESERVED_36 = 36;

        @Override
        public int getType() {
            return TYPE_RESERVED_36;
        }
    }

    /**
     * Type 35 has no fields and relies on the inherited encode.
     */
    static public class ReservedType35Packet extends Packet {
        public static final int TYPE_RESERVED_35 = 35;

        @Override
        public int getType() {
            return TYPE_RESERVED_35;
        }
    }

    /**
     * Type 34 has no fields and relies on the inherited encode.
     */
    static public class ReservedType34Packet extends Packet {
        public static final int TYPE_RESERVED_34 = 34;

        @Override
        public int getType() {
            return TYPE_RESERVED_34;
        }
    }

    /**
     * Type 32 writes two ints and then a string, the same as types 33 and 16.
     */
    static public class IntIntStringBPacket extends Packet {
        public static final int TYPE_INT_INT_STRING_B = 32;
        public int x;
        public int y;
        public String label;

        public IntIntStringBPacket(int x, int y, String label) {
            this.x = x;
            this.y = y;
            this.label = label;
        }

        @Override
        public int getType() {
            return TYPE_INT_INT_STRING_B;
        }

        @Override
        public byte[] encode() {
            writeInt(x);
            writeInt(y);
            writeString(label);
            return super.encode();
        }
    }

    /**
     * Type 31 writes an int id, then name and description as strings. Type 15 has the same layout.
     */
    static public class IntTwoStringsPacket extends Packet {
        public static final int TYPE_INT_TWO_STRINGS = 31;
        public int id;
        public String name;
        public String description;

        public IntTwoStringsPacket(int id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        @Override
        public int getType() {
            return TYPE_INT_TWO_STRINGS;
        }

        @Override
        public byte[] encode() {
            writeInt(id);
            writeString(name);
            writeString(description);
            return super.encode();
        }
    }

    /**
     * Type 30 sends one public int.
     */
    static public class SingleIntDPacket extends Packet {
        public static final int TYPE_SINGLE_INT_D = 30;
        public int value;

        public SingleIntDPacket(int value) {
            this.value = value;
        }

        @Override
        public int getType() {
            return TYPE_SINGLE_INT_D;
        }

        @Override
        public byte[] encode() {
            writeInt(value);
            return super.encode();
        }
    }

    /**
     * Type 29 writes x and y as ints, then name, url and tag as strings, then flags as a single
     * byte. The constructor takes tag before flags, in wire order, while the fields declare flags
     * before tag.
     */
    static public class SixFieldPacket extends Packet {
        public static final int TYPE_SIX_FIELD = 29;
        public int x;
        public int y;
        public String name;
        public String url;
        public byte flags;
        public String tag;

        public SixFieldPacket(int x, int y, String name, String url, String tag, byte flags) {
            this.x = x;
            this.y = y;
            this.name = name;
            this.url = url;
            this.tag = tag;
            this.flags = flags;
        }

        @Override
        public int getType() {
            return TYPE_SIX_FIELD;
        }

        @Override
        public byte[] encode() {
            writeInt(x);
            writeInt(y);
            writeString(name);
            writeString(url);
            writeString(tag);
            // The byte comes last, after all three strings, so a reader has to consume every
            // string before it reaches the flags.
            writeByte(flags);
            return super.encode();
        }
    }

    /**
     * Type 27 has no fields and relies on the inherited encode.
     */
    static public class ReservedType27Packet extends Packet {
        public static final int TYPE_RESERVED_27 = 27;

        @Override
        public int getType() {
            return TYPE_RESERVED_27;
        }
    }

    /**
     * Type 26 sends one int, held in a package-private field, so only the constructor or code in
     * this package can set it.
     */
    static public class SingleIntEPacket extends Packet {
        public static final int TYPE_SINGLE_INT_E = 26;
        int value;

        public SingleIntEPacket(int value) {
            this.value = value;
        }

        @Override
        public int getType() {
            return TYPE_SINGLE_INT_E;
        }

        @Override
        public byte[] encode() {
            writeInt(value);
            return super.encode();
        }
    }

    /**
     * Type 25 writes an int id, then the text through writeString.
     */
    static public class IntStringBPacket extends Packet {
        public static final int TYPE_INT_STRING_B = 25;
        int id;
        String text;

        public IntStringBPacket(int id, String text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public int getType() {
            return TYPE_INT_STRING_B;
        }

        @Override
        public byte[] encode() {
            writeInt(id);
            writeString(text);
            return super.encode();
        }
    }

    /**
     * Type 24 puts the list first, then an int count, then the ordered boolean; the other list
     * packets here put any int before the list. The count is sent exactly as passed, and nothing
     * here ties it to the list's size.
     */
    static public class IntListFlagPacket extends Packet {
        public static final int TYPE_INT_LIST_FLAG = 24;
        ArrayList<Integer> ids;
        int count;
        boolean ordered;

        public IntListFlagPacket(ArrayList<Integer> ids, int count, boolean ordered) {
            this.ids = ids;
            this.count = count;
            this.ordered = ordered;
        }

        @Override
        public int getType() {
            return TYPE_INT_LIST_FLAG;
        }

        @Override
        public byte[] encode() {
            writeList(ids, Integer.class);
            writeInt(count);
            writeBoolean(ordered);
            return super.encode();
        }
    }

    /**
     * Type 23 writes two ints and then a boolean.
     */
    static public class IntIntFlagPacket extends Packet {
        public static final int TYPE_INT_INT_FLAG = 23;
        int x;
        int y;
        boolean enabled;

        public IntIntFlagPacket(int x, int y, boolean enabled) {
            this.x = x;
            this.y = y;
            this.enabled = enabled;
        }

        @Override
        public int getType() {
            return TYPE_INT_INT_FLAG;
        }

        @Override
        public byte[] encode() {
            writeInt(x);
            writeInt(y);
            writeBoolean(enabled);
            return super.encode();
        }
    }

    /**
     * Type 22 always writes two ints: the caller's value first, then the padding field.
     */
    static public class SingleIntFPacket extends Packet {
        public static final int TYPE_SINGLE_INT_F = 22;
        int value;
        int padding;

        public SingleIntFPacket(int value) {
            this.value = value;
            // Always sent as zero.
            this.padding = 0;
        }

        @Override
        public int getType() {
            return TYPE_SINGLE_INT_F;
        }

        @Override
        public byte[] encode() {
            writeInt(value);
            writeInt(padding);
            return super.encode();
        }
    }

    /**
     * Type 21 sends three ints in constructor order, like types 252 and 257.
     */
    static public class TripleIntCPacket extends Packet {
        public static final int TYPE_TRIPLE_INT_C = 21;
        int first;
        int second;
        int third;

        public TripleIntCPacket(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        @Override
        public int getType() {
            return TYPE_TRIPLE_INT_C;
        }

        @Override
        public byte[] encode() {
            writeInt(first);
            writeInt(second);
            writeInt(third);
            return super.encode();
        }
    }

    /**
     * Type 20 sends one int.
     */
    static public class SingleIntGPacket extends Packet {
        public static final int TYPE_SINGLE_INT_G = 20;
        int value;

        public SingleIntGPacket(int value) {
            this.value = value;
        }

        @Override
        public int getType() {
            return TYPE_SINGLE_INT_G;
        }

        @Override
        public byte[] encode() {
            writeInt(value);
            return super.encode();
        }
    }

    /**
     * Type 19 carries a single string written through writeString.
     */
    static public class StringOnlyPacket extends Packet {
        public static final int TYPE_STRING_ONLY = 19;
        String text;

        public StringOnlyPacket(String text) {
            this.text = text;
        }

        @Override
        public int getType() {
            return TYPE_STRING_ONLY;
        }

        @Override
        public byte[] encode() {
            writeString(text);
            return super.encode();
        }
    }

    /**
     * Type 18 writes x and y as ints, then name, title and tag as strings. It follows type 29's
     * layout, minus the url string and the trailing flags byte.
     */
    static public class MixedFieldPacket extends Packet {
        public static final int TYPE_MIXED_FIELD = 18;
        int x;
        int y;
        String name;
        String title;
        String tag;

        public MixedFieldPacket(int x, int y, String name, String title, String tag) {
            this.x = x;
            this.y = y;
            this.name = name;
            this.title = title;
            this.tag = tag;
        }

        @Override
        public int getType() {
            return TYPE_MIXED_FIELD;
        }

        @Override
        public byte[] encode() {
            writeInt(x);
            writeInt(y);
            writeString(name);
            writeString(title);
            writeString(tag);
            return super.encode();
        }
    }

    /**
     * Type 17 sends one int.
     */
    static public class SingleIntHPacket extends Packet {
        public static final int TYPE_SINGLE_INT_H = 17;
        int value;

        public SingleIntHPacket(int value) {
            this.value = value;
        }

        @Override
        public int getType() {
            return TYPE_SINGLE_INT_H;
        }

        @Override
        public byte[] encode() {
            writeInt(value);
            return super.encode();
        }
    }

    /**
     * Type 16 writes two ints and then a string, the same as types 33 and 32.
     */
    static public class IntIntStringCPacket extends Packet {
        public static final int TYPE_INT_INT_STRING_C = 16;
        int x;
        int y;
        String label;

        public IntIntStringCPacket(int x, int y, String label) {
            this.x = x;
            this.y = y;
            this.label = label;
        }

        @Override
        public int getType() {
            return TYPE_INT_INT_STRING_C;
        }

        @Override
        public byte[] encode() {
            writeInt(x);
            writeInt(y);
            writeString(label);
            return super.encode();
        }
    }

    /**
     * Type 15 writes an int id, then name and description as strings, the same as type 31.
     */
    static public class IntTwoStringsBPacket extends Packet {
        public static final int TYPE_INT_TWO_STRINGS_B = 15;
        public int id;
        public String name;
        public String description;

        public IntTwoStringsBPacket(int id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        @Override
        public int getType() {
            return TYPE_INT_TWO_STRINGS_B;
        }

        @Override
        public byte[] encode() {
            writeInt(id);
            writeString(name);
            writeString(description);
            return super.encode();
        }
    }

    /**
     * Type 12 writes an int list and then an integer-keyed map of strings. The two are written
     * independently, so nothing in this class requires the map keys to match the ids in the list.
     */
    static public class IdAndMapPacket extends Packet {
        public static final int TYPE_ID_AND_MAP = 12;
        public Collection<Integer> ids;
        public Map<Integer, String> labels;

        public IdAndMapPacket(Collection<Integer> ids, Map<Integer, String> labels) {
            this.ids = ids;
            this.labels = labels;
        }

        @Override
        public int getType() {
            return TYPE_ID_AND_MAP;
        }

        @Override
        public byte[] encode() {
            writeList(ids, Integer.class);
            writeMap(labels, String.class);
            return super.encode();
        }
    }

    /**
     * Type 11 sends one public int, read at encode time.
     */
    static public class SingleIntIPacket extends Packet {
        public static final int TYPE_SINGLE_INT_I = 11;
        public int value;

        public SingleIntIPacket(int value) {
            this.value = value;
        }

        @Override
        public int getType() {
            return TYPE_SINGLE_INT_I;
        }

        @Override
        public byte[] encode() {
            writeInt(value);
            return super.encode();
        }
    }
}
