/*
 * One mutable buffer and the readView flag carry all state. The decode-style entry points wrap
 * incoming bytes for sequential reads. readFrom shares a parent's buffer, so the reads advance the
 * parent as well. Writes grow a private buffer through ensure, and the toBytes-style calls copy
 * out the bytes written and rewind. Collection and map reads rebuild containers from the classes
 * they are given, while writes go by each value's runtime type.
 */
package com.im.protobase;

import java.lang.reflect.Modifier;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The one little-endian codec every message family uses. Numbers are written at their Java width
 * (boolean as one byte); strings and byte arrays carry a 32-bit length, short strings a 16-bit
 * one; lists, sets and maps carry a 32-bit count. A nested struct is read in place from the same
 * buffer through its readFrom(ByteBuffer) and written as its toBytes(), with no length prefix.
 */
public class Marshallable {
    /**
     * Only E_SHORT changes anything: it picks a 16-bit string length. E_NONE and E_INT both give
     * 32-bit lengths.
     */
    public enum ELenType { E_NONE, E_SHORT, E_INT }

    /**
     * The default 256-byte write buffer, little-endian; ensure replaces it with a larger one when
     * it fills.
     */
    protected ByteBuffer buffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);

    /** True while buffer is a parent's buffer that this struct was read from in place. */
    private boolean readView;

    // ---- entry points: each family calls one of these names; they chain down to readFromBytes

    public void decode(byte[] data) { unmarshal(data); }

    /**
     * Each of these names hands off to the next, so overriding any one of them changes every entry
     * point above it.
     */
    public void unmarshal(byte[] data) { parseBytes(data); }

    public void parseBytes(byte[] data) { parse(data); }

    public void parse(byte[] data) { readFromBytes(data); }

    public void readFromBytes(byte[] data) {
        // null reads as an empty buffer, so the first read throws BufferUnderflowException. wrap
        // shares the array rather than copying it.
        buffer = ByteBuffer.wrap(data == null ? new byte[0] : data).order(ByteOrder.LITTLE_ENDIAN);
        readView = false;
    }

    public void readFrom(ByteBuffer buf) {
        // The child uses the parent's buffer object and position, so after the child's reads the
        // parent continues right after the child's bytes; this is why nested structs need no
        // length prefix.
        buffer = buf.order(ByteOrder.LITTLE_ENDIAN);
        readView = true;
    }

    /** Writes that follow go straight into buf. */
    public void encodeInto(ByteBuffer buf) {
        buffer = buf.order(ByteOrder.LITTLE_ENDIAN);
        readView = false;
    }

    /** The bytes written since the last call, so a struct's toBytes gives the same bytes each time. */
    public byte[] writeToBytes() {
        // A struct still sharing a parent's read buffer has written nothing of its own, so it
        // yields no bytes rather than copying the parent's.
        if (readView) return new byte[0];
        // position counts the bytes written, so a writeInt followed by a writeByte copies out 5
        // bytes; arrayOffset covers buffers that start inside their array.
        byte[] out = new byte[buffer.position()];
        System.arraycopy(buffer.array(), buffer.arrayOffset(), out, 0, out.length);
        ((Buffer) buffer).position(0);
        return out;
    }

    public byte[] writeTo() { return writeToBytes(); }

    public byte[] toBytes() { return writeToBytes(); }

    public byte[] encode() { return writeToBytes(); }

    public void writeTo(ByteBuffer out) { out.put(writeToBytes()); }

    // ---- reads

    public int readInt() { return buffer.getInt(); }
    public long readLong() { return buffer.getLong(); }
    public byte readByte() { return buffer.get(); }
    public short readShort() { return buffer.getShort(); }
    public boolean readBoolean() { return buffer.get() != 0; }
    public double readDouble() { return buffer.getDouble(); }

    public byte[] readBytes() {
        // The length is read as a signed int: a negative one throws NegativeArraySizeException,
        // and one longer than what remains throws BufferUnderflowException.
        byte[] b = new byte[buffer.getInt()];
        buffer.get(b);
        return b;
    }

    public String readString() { return readString("utf-8"); }
    public String readString(String charset) { return new String(readBytes(), Charset.forName(charset)); }
    public String readText(String charset) { return readString(charset); }
    public String readPlainString() { return readString("utf-8"); }
    public String readShortString() { return readShortString("utf-8"); }
    public String readShortString(String charset) {
        // Masking makes the 16-bit length unsigned, so bytes ff ff mean 65535, not -1.
        byte[] b = new byte[buffer.getShort() & 0xffff];
        buffer.get(b);
        return new String(b, Charset.forName(charset));
    }

    /**
     * Reads one value of the given class; strings get a 32-bit length.
     */
    public Object readObject(Class<?> clazz) { return readElement(clazz, ELenType.E_NONE, "utf-8"); }

    @SuppressWarnings("unchecked")
    public <T> T readList(Class<?> container, Class<?> elemClass) {
        Collection<Object> c = newCollection(container);
        // The count comes first; a zero or negative count returns an empty container.
        for (int n = buffer.getInt(); n > 0; n--) {
            c.add(readElement(elemClass, ELenType.E_NONE, "utf-8"));
        }
        return (T) c;
    }

    public <T> T readCollection(Class<?> container, Class<?> elemClass) { return readList(container, elemClass); }

    public <T> T readSet(Class<?> container, Class<?> elemClass) { return readList(container, elemClass); }

    public <T> T readMap(Class<?> keyClass, Class<?> valueClass) {
        return readMapWithLen(keyClass, ELenType.E_NONE, "utf-8", valueClass, ELenType.E_NONE, "utf-8");
    }

    @SuppressWarnings("unchecked")
    public <T> T readMapWithLen(Class<?> keyClass, ELenType keyLen, String keyCs, Class<?> valueClass, ELenType valueLen, String valueCs) {
        // A TreeMap, so keys come back sorted and must be mutually comparable; a repeated key
        // keeps its last value.
        Map<Object, Object> m = new TreeMap<Object, Object>();
        for (int n = buffer.getInt(); n > 0; n--) {
            Object k = readElement(keyClass, keyLen, keyCs);
            m.put(k, readElement(valueClass, valueLen, valueCs));
        }
        return (T) m;
    }

    private Object readElement(Class<?> c, ELenType len, String cs) {
        if (c == Integer.class) return readInt();
        if (c == Long.class) return readLong();
        if (c == Byte.class) return readByte();
        if (c == Short.class) return readShort();
        if (c == Boolean.class) return readBoolean();
        if (c == Double.class) return readDouble();
        if (c == byte[].class) return readBytes();
        // An empty charset falls back to utf-8, and E_SHORT selects the 16-bit length.
        if (c == String.class) return len == ELenType.E_SHORT ? readShortString(cs.isEmpty() ? "utf-8" : cs) : readString(cs.isEmpty() ? "utf-8" : cs);
        try {
            // Any other class must be a Marshallable with a no-argument constructor. It reads in
            // place from this buffer, and a failure surfaces as IllegalArgumentException.
            Marshallable m = (Marshallable) c.newInstance();
            m.readFrom(buffer);
            return m;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read " + c, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> newCollection(Class<?> c) {
        if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
            // Interface and abstract containers are chosen by kind: any Set type, even SortedSet,
            // gets a HashSet, while List or Collection gets an ArrayList.
            return Set.class.isAssignableFrom(c) ? new HashSet<Object>() : new ArrayList<Object>();
        }
        try {
            return (Collection<Object>) c.newInstance();
        } catch (Exception e) {
            // A concrete class that cannot be instantiated also falls back to an ArrayList.
            return new ArrayList<Object>();
        }
    }

    // ---- writes

    private void ensure(int n) {
        // The first write after readFrom swaps in a fresh 256-byte buffer, so a struct read in
        // place never writes into its parent's buffer.
        if (readView) {
            buffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
            readView = false;
        }
        if (buffer.remaining() < n) {
            // The new capacity is max(double, position + n). At capacity 256 and position 250, an
            // 8-byte write gets 512; at position 10, a 600-byte array gets 610.
            ByteBuffer b = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + n)).order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) buffer).flip();
            // Flipping bounds the copy to the bytes already written, and the new buffer carries on
            // at the same position.
            b.put(buffer);
            buffer = b;
        }
    }

    public void writeInt(int v) { ensure(4); buffer.putInt(v); }
    public void writeLong(long v) { ensure(8); buffer.putLong(v); }
    public void writeByte(byte v) { ensure(1); buffer.put(v); }
    public void writeShort(short v) { ensure(2); buffer.putShort(v); }
    public void writeBoolean(boolean v) { writeByte((byte) (v ? 1 : 0)); }
    public void writeDouble(double v) { ensure(8); buffer.putDouble(v); }

    public void writeBytes(byte[] b) {
        // A null array is written as length 0 and reads back as an empty array.
        if (b == null) b = new byte[0];
        writeInt(b.length);
        ensure(b.length);
        buffer.put(b);
    }

    public void writeString(String s) { writeString(s, "utf-8"); }
    /**
     * A null string also becomes length 0 and reads back as "", not null.
     */
    public void writeString(String s, String charset) { writeBytes(s == null ? null : s.getBytes(Charset.forName(charset))); }
    public void writeUtf(String s) { writeString(s, "utf-8"); }
    public void writeShortString(String s) {
        byte[] b = s == null ? new byte[0] : s.getBytes(Charset.forName("utf-8"));
        // Lengths up to 65535 bytes survive the round trip through readShortString's unsigned
        // read.
        writeShort((short) b.length);
        ensure(b.length);
        buffer.put(b);
    }

    /** Writes a value by its own type; null as a zero length or count. */
    public void writeObject(Object o) { writeElement(o, ELenType.E_NONE); }

    public void writeList(Collection<?> c, Class<?> elemClass) {
        // A null collection writes count 0; every element is written by its own runtime type.
        writeInt(c == null ? 0 : c.size());
        if (c != null) for (Object o : c) writeElement(o, ELenType.E_NONE);
    }

    public void writeCollection(Collection<?> c, Class<?> elemClass) { writeList(c, elemClass); }

    public void writeSet(Set<?> s, Class<?> elemClass) { writeList(s, elemClass); }

    /** Keys are written by their own type; valueClass only names the values' type. */
    public void writeMap(Map<?, ?> m, Class<?> valueClass) { writeMapWithLen(m, ELenType.E_NONE, ELenType.E_NONE); }

    public void writeMapWithLen(Map<?, ?> m, ELenType keyLen, ELenType valueLen) {
        writeInt(m == null ? 0 : m.size());
        // Entries go out in the map's iteration order, whatever map type was given; readMapWithLen
        // always returns a TreeMap.
        if (m != null) for (Map.Entry<?, ?> e : m.entrySet()) {
            writeElement(e.getKey(), keyLen);
            writeElement(e.getValue(), valueLen);
        }
    }

    private void writeElement(Object o, ELenType len) {
        // null becomes a 4-byte zero, which reads back as an empty string, array, list or map, or
        // as 0 where an Integer is expected.
        if (o == null) writeInt(0);
        else if (o instanceof Collection) writeList((Collection<?>) o, null);
        else if (o instanceof Map) writeMap((Map<?, ?>) o, null);
        else if (o instanceof Integer) writeInt((Integer) o);
        else if (o instanceof Long) writeLong((Long) o);
        else if (o instanceof Byte) writeByte((Byte) o);
        else if (o instanceof Short) writeShort((Short) o);
        else if (o instanceof Boolean) writeBoolean((Boolean) o);
        else if (o instanceof Double) writeDouble((Double) o);
        else if (o instanceof byte[]) writeBytes((byte[]) o);
        else if (o instanceof String) { if (len == ELenType.E_SHORT) writeShortString((String) o); else writeString((String) o); }
        else if (o instanceof Marshallable) {
            // The child's bytes are written raw with no length prefix, so the reader must know the
            // child's layout to find where it ends.
            byte[] b = ((Marshallable) o).toBytes();
            ensure(b.length);
            buffer.put(b);
        } else throw new IllegalArgumentException("cannot write " + o);
    }
}
