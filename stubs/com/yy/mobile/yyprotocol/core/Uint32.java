// Stand-in for the host protocol library's unsigned 32-bit value (com.yy.mobile.yyprotocol.core).
package com.yy.mobile.yyprotocol.core;

public final class Uint32 {

    private final long value;

    private Uint32(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    public static Uint32 toUInt(int v) {
        return new Uint32(v);
    }

    public static Uint32 toUInt(long v) {
        return new Uint32(v);
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint32 && ((Uint32) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
