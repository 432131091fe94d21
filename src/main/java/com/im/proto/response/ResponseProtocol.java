/*
 * Holds response message types. Each is a BaseMessage subclass that sets its own cmdId in the
 * constructor and overrides decode to fill public fields from a byte payload. Every decode calls
 * super.decode(data) first and then calls the inherited readInt, readLong, readByte, readString,
 * readMap, readList or readObject in a fixed order, and that call order is the payload layout the
 * class expects. Some int values, and the int keys of several maps, are widened to long through
 * UidConverter.toUid, and converted maps are rebuilt as TreeMaps. No two classes here share a
 * cmdId.
 */
package com.im.proto.response;

import android.util.Pair;

import com.im.module.UidConverter;
import com.im.protocol.DataDefs;
import com.im.proto.message.BaseProtocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class ResponseProtocol extends BaseProtocol {

    /**
     * Decodes five ints. The first and fourth are converted through UidConverter.toUid into timeA
     * and timeB, while countA, countB and flagA keep the raw int values.
     */
    public static class RecordWithTimes extends BaseProtocol.BaseMessage {
        public long timeA;
        public int countA;
        public int countB;
        public long timeB;
        public int flagA;

        public RecordWithTimes() { cmdId = 276; }
        @Override
        public void decode(byte[] data) {
            // The base decode runs before any field read, as in every class here; swapping two of
            // the read calls below would swap which payload value lands in which field.
            super.decode(data);
            this.timeA = UidConverter.toUid(readInt());
            this.countA = readInt();
            this.countB = readInt();
            this.timeB = UidConverter.toUid(readInt());
            this.flagA = readInt();
        }
    }

    /**
     * Reads three ints converted to the longs timeA, timeB and timeC, then one raw int countA.
     * TripleTimeCounter decodes the same layout under cmdId 273 instead of 275.
     */
    public static class TripleTimeRecord extends BaseProtocol.BaseMessage {
        public long timeA;
        public long timeB;
        public long timeC;
        public int countA;

        public TripleTimeRecord() { cmdId = 275; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.timeA = UidConverter.toUid(readInt());
            this.timeB = UidConverter.toUid(readInt());
            this.timeC = UidConverter.toUid(readInt());
            this.countA = readInt();
        }
    }

    /**
     * Follows the same read sequence as RecordWithTimes (converted, raw, raw, converted, raw),
     * except that the fifth value is stored as countC and the cmdId is 274.
     */
    public static class TimedEventRecord extends BaseProtocol.BaseMessage {
        public long timeA;
        public int countA;
        public int countB;
        public long timeB;
        public int countC;

        public TimedEventRecord() { cmdId = 274; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.timeA = UidConverter.toUid(readInt());
            this.countA = readInt();
            this.countB = readInt();
            this.timeB = UidConverter.toUid(readInt());
            this.countC = readInt();
        }
    }

    /**
     * Has the same fields and decode steps as TripleTimeRecord, but the two bodies are separate,
     * so a change to one does not carry over to the other.
     */
    public static class TripleTimeCounter extends BaseProtocol.BaseMessage {
        public long timeA;
        public long timeB;
        public long timeC;
        public int countA;

        public TripleTimeCounter() { cmdId = 273; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.timeA = UidConverter.toUid(readInt());
            this.timeB = UidConverter.toUid(readInt());
            this.timeC = UidConverter.toUid(readInt());
            this.countA = readInt();
        }
    }

    /**
     * Produces its two longs in different ways: timeA comes straight from readLong, whereas timeB
     * is an int widened by UidConverter.toUid.
     */
    public static class LabelledMapRecord extends BaseProtocol.BaseMessage {
        public long timeA;
        public long timeB;
        public int countA;
        public Map<Integer, String> labels;

        public LabelledMapRecord() { cmdId = 271; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.timeA = readLong();
            this.timeB = UidConverter.toUid(readInt());
            this.countA = readInt();
            // labels keeps its int keys as read, with no uid conversion and no TreeMap rebuild, so
            // its ordering is that of whatever map readMap returns.
            this.labels = readMap(Integer.class, String.class);
        }
    }

    /**
     * Reads three ints. The first two become longs via UidConverter.toUid, and the third stays as
     * the raw countA.
     */
    public static class TimePairRecord extends BaseProtocol.BaseMessage {
        public long timeA;
        public long timeB;
        public int countA;

        public TimePairRecord() { cmdId = 270; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.timeA = UidConverter.toUid(readInt());
            this.timeB = UidConverter.toUid(readInt());
            this.countA = readInt();
        }
    }

    /**
     * Reads one raw int count, then a map of DataDefs.MappedDef values keyed by int, which is
     * re-keyed to longs.
     */
    public static class MappedEntryRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public Map<Long, DataDefs.MappedDef> entriesById;

        public MappedEntryRecord() { cmdId = 268; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            Map<Integer, DataDefs.MappedDef> raw = readMap(Integer.class, DataDefs.MappedDef.class);
            // A fresh TreeMap is built on each decode, so entriesById is sorted ascending by
            // converted key and keeps nothing from an earlier decode of the same object.
            this.entriesById = new TreeMap<>();
            for (Map.Entry<Integer, DataDefs.MappedDef> e : raw.entrySet())
                this.entriesById.put(UidConverter.toUid(e.getKey()), e.getValue());
        }
    }

    /**
     * Matches LabelledMapRecord without the converted timeB: a readLong, a raw int, then an
     * int-keyed string map kept exactly as read.
     */
    public static class NamedTimeRecord extends BaseProtocol.BaseMessage {
        public long timeA;
        public int countA;
        public Map<Integer, String> labels;

        public NamedTimeRecord() { cmdId = 267; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.timeA = readLong();
            this.countA = readInt();
            this.labels = readMap(Integer.class, String.class);
        }
    }

    /**
     * Reads two raw int counts ahead of a DataDefs.ImChatMsg map. SingleMapRecord and
     * IntMapPairRecord decode the same three-part layout under other cmdIds.
     */
    public static class CountedMapRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public Map<Long, DataDefs.ImChatMsg> entriesById;

        public CountedMapRecord() { cmdId = 265; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            Map<Integer, DataDefs.ImChatMsg> raw = readMap(Integer.class, DataDefs.ImChatMsg.class);
            this.entriesById = new TreeMap<>();
            // Map.put keeps the last value when two raw keys convert to the same long, so
            // entriesById can end up with fewer entries than raw.
            for (Map.Entry<Integer, DataDefs.ImChatMsg> e : raw.entrySet())
                this.entriesById.put(UidConverter.toUid(e.getKey()), e.getValue());
        }
    }

    /**
     * Reads a leading byte, three converted ints, a raw int, a string decoded as utf-8, and then
     * two more converted ints.
     */
    public static class FullStateRecord extends BaseProtocol.BaseMessage {
        public byte flag;
        public long timeA;
        public long timeB;
        public long timeC;
        public int countA;
        public String name;
        public long timeD;
        public long timeE;

        public FullStateRecord() { cmdId = 264; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.flag = readByte();
            this.timeA = UidConverter.toUid(readInt());
            this.timeB = UidConverter.toUid(readInt());
            this.timeC = UidConverter.toUid(readInt());
            this.countA = readInt();
            // The charset is passed explicitly here. MixedRecord instead calls readString with no
            // argument and gets whatever default that overload applies.
            this.name = readString("utf-8");
            this.timeD = UidConverter.toUid(readInt());
            this.timeE = UidConverter.toUid(readInt());
        }
    }

    /**
     * Carries a single raw int. SingleIntRecordB has the same shape under cmdId 47.
     */
    public static class SingleIntRecord extends BaseProtocol.BaseMessage {
        public int countA;

        public SingleIntRecord() { cmdId = 263; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
        }
    }

    /**
     * Decodes only an int-to-Byte map, which is re-keyed to longs and held in ascending key order.
     */
    public static class ByteMapRecord extends BaseProtocol.BaseMessage {
        public Map<Long, Byte> valuesById;

        public ByteMapRecord() { cmdId = 262; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            Map<Integer, Byte> raw = readMap(Integer.class, Byte.class);
            this.valuesById = new TreeMap<>();
            for (Map.Entry<Integer, Byte> e : raw.entrySet())
                this.valuesById.put(UidConverter.toUid(e.getKey()), e.getValue());
        }
    }

    /**
     * Reads one converted int into timeA, then a list whose items readList builds as
     * DataDefs.ItemListDef, the element class passed as its second argument.
     */
    public static class ListRecord extends BaseProtocol.BaseMessage {
        public long timeA;
        public Collection<DataDefs.ItemListDef> items;

        public ListRecord() { cmdId = 261; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.timeA = UidConverter.toUid(readInt());
            this.items = (ArrayList) readList(ArrayList.class, DataDefs.ItemListDef.class);
        }
    }

    /**
     * The raw int countA comes before the converted timeA, the opposite of ListRecord, and a
     * DataDefs.ImChatHistoryMsg list follows.
     */
    public static class ListTimeRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public long timeA;
        public Collection<DataDefs.ImChatHistoryMsg> items;

        public ListTimeRecord() { cmdId = 212; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.timeA = UidConverter.toUid(readInt());
            this.items = (ArrayList) readList(ArrayList.class, DataDefs.ImChatHistoryMsg.class);
        }
    }

    /**
     * Reads two raw counts, then two maps one after the other, each re-keyed into its own TreeMap:
     * ImChatMsg values go to entriesA and EntryPairDef values to entriesB.
     */
    public static class DualMapRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public Map<Long, DataDefs.ImChatMsg> entriesA;
        public Map<Long, DataDefs.EntryPairDef> entriesB;

        public DualMapRecord() { cmdId = 211; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            Map<Integer, DataDefs.ImChatMsg> rawA = readMap(Integer.class, DataDefs.ImChatMsg.class);
            this.entriesA = new TreeMap<>();
            for (Map.Entry<Integer, DataDefs.ImChatMsg> e : rawA.entrySet())
                this.entriesA.put(UidConverter.toUid(e.getKey()), e.getValue());
            // The second map is read only after the whole first map, so the payload must carry the
            // two maps back to back in this order.
            Map<Integer, DataDefs.EntryPairDef> rawB = readMap(Integer.class, DataDefs.EntryPairDef.class);
            this.entriesB = new TreeMap<>();
            for (Map.Entry<Integer, DataDefs.EntryPairDef> e : rawB.entrySet())
                this.entriesB.put(UidConverter.toUid(e.getKey()), e.getValue());
        }
    }

    /**
     * Has the same fields and decode as DualMapRecord but uses cmdId 210, and the two method
     * bodies are separate copies.
     */
    public static class DualMapRecordB extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public Map<Long, DataDefs.ImChatMsg> entriesA;
        public Map<Long, DataDefs.EntryPairDef> entriesB;

        public DualMapRecordB() { cmdId = 210; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            Map<Integer, DataDefs.ImChatMsg> rawA = readMap(Integer.class, DataDefs.ImChatMsg.class);
            this.entriesA = new TreeMap<>();
            for (Map.Entry<Integer, DataDefs.ImChatMsg> e : rawA.entrySet())
                this.entriesA.put(UidConverter.toUid(e.getKey()), e.getValue());
            Map<Integer, DataDefs.EntryPairDef> rawB = readMap(Integer.class, DataDefs.EntryPairDef.class);
            this.entriesB = new TreeMap<>();
            for (Map.Entry<Integer, DataDefs.EntryPairDef> e : rawB.entrySet())
                this.entriesB.put(UidConverter.toUid(e.getKey()), e.getValue());
        }
    }

    /**
     * Works like DualMapRecord, except that the second map holds DataDefs.PairDef values, which
     * are unpacked into android.util.Pair objects of longs.
     */
    public static class MapPairRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public Map<Long, DataDefs.ImChatMsg> entriesA;
        public Map<Long, Pair<Long, Long>> rangesById;

        public MapPairRecord() { cmdId = 196; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            Map<Integer, DataDefs.ImChatMsg> rawA = readMap(Integer.class, DataDefs.ImChatMsg.class);
            this.entriesA = new TreeMap<>();
            for (Map.Entry<Integer, DataDefs.ImChatMsg> e : rawA.entrySet())
                this.entriesA.put(UidConverter.toUid(e.getKey()), e.getValue());
            Map<Integer, DataDefs.PairDef> rawB = readMap(Integer.class, DataDefs.PairDef.class);
            this.rangesById = new TreeMap<>();
            for (Map.Entry<Integer, DataDefs.PairDef> e : rawB.entrySet()) {
                // Each key and both halves of its PairDef go through UidConverter.toUid. For
                // example, a raw entry k -> PairDef(first=a, second=b) is stored as toUid(k) ->
                // Pair(toUid(a), toUid(b)).
                Pair<Long, Long> val = new Pair<>(UidConverter.toUid(e.getValue().first), UidConverter.toUid(e.getValue().second));
                this.rangesById.put(UidConverter.toUid(e.getKey()), val);
            }
        }
    }

    /**
     * Reads two raw counts and one ImChatMsg map re-keyed to longs. This is MapPairRecord's layout
     * without the trailing PairDef map.
     */
    public static class SingleMapRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public Map<Long, DataDefs.ImChatMsg> entriesById;

        public SingleMapRecord() { cmdId = 197; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            Map<Integer, DataDefs.ImChatMsg> raw = readMap(Integer.class, DataDefs.ImChatMsg.class);
            this.entriesById = new TreeMap<>();
            for (Map.Entry<Integer, DataDefs.ImChatMsg> e : raw.entrySet())
                this.entriesById.put(UidConverter.toUid(e.getKey()), e.getValue());
        }
    }

    /**
     * Reads four raw ints with no conversion. QuadIntRecordB and QuadIntRecordC decode the same
     * shape under cmdIds 57 and 56.
     */
    public static class QuadIntRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;
        public int countD;

        public QuadIntRecord() { cmdId = 24; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
            this.countD = readInt();
        }
    }

    /**
     * Reads a raw int followed by a DataDefs.GroupReadInfo list. Unlike ListRecord's Collection
     * field, items is typed ArrayList, so callers get index access without a cast.
     */
    public static class ArrayListRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public ArrayList<DataDefs.GroupReadInfo> items;

        public ArrayListRecord() { cmdId = 92; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.items = (ArrayList) readList(ArrayList.class, DataDefs.GroupReadInfo.class);
        }
    }

    /**
     * Reads three raw ints. TripleIntRecordB and TripleIntRecordC repeat this layout under cmdIds
     * 58 and 54.
     */
    public static class TripleIntRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;

        public TripleIntRecord() { cmdId = 77; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
        }
    }

    /**
     * Reads two raw ints, then a readLong; timeA is stored as read, without UidConverter.
     */
    public static class IntLongRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public long timeA;

        public IntLongRecord() { cmdId = 23; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.timeA = readLong();
        }
    }

    /**
     * Reads the same three raw ints as TripleIntRecord, under cmdId 58.
     */
    public static class TripleIntRecordB extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;

        public TripleIntRecordB() { cmdId = 58; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
        }
    }

    /**
     * Has the same four-int layout as QuadIntRecord, under cmdId 57.
     */
    public static class QuadIntRecordB extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;
        public int countD;

        public QuadIntRecordB() { cmdId = 57; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
            this.countD = readInt();
        }
    }

    /**
     * Holds one raw int, like SingleIntRecord, under cmdId 47.
     */
    public static class SingleIntRecordB extends BaseProtocol.BaseMessage {
        public int countA;

        public SingleIntRecordB() { cmdId = 47; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
        }
    }

    /**
     * Stores readMap's result directly, with int keys unchanged and GroupMsgReadCnt values. No
     * TreeMap copy is made, so ordering and mutability are whatever readMap returns.
     */
    public static class IntMapRecord extends BaseProtocol.BaseMessage {
        public Map<Integer, DataDefs.GroupMsgReadCnt> entriesById;

        public IntMapRecord() { cmdId = 45; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.entriesById = readMap(Integer.class, DataDefs.GroupMsgReadCnt.class);
        }
    }

    /**
     * Decodes four raw ints under cmdId 56, the same as QuadIntRecord and QuadIntRecordB.
     */
    public static class QuadIntRecordC extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;
        public int countD;

        public QuadIntRecordC() { cmdId = 56; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
            this.countD = readInt();
        }
    }

    /**
     * Reads four raw ints as a header, then a DataDefs.GroupChatMsg list. TripleIntListRecord uses
     * the same list type after only three ints.
     */
    public static class QuadIntListRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;
        public int countD;
        public ArrayList<DataDefs.GroupChatMsg> items;

        public QuadIntListRecord() { cmdId = 49; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
            this.countD = readInt();
            // The list is read last, so it can only be reached after all four header ints have
            // been consumed.
            this.items = (ArrayList) readList(ArrayList.class, DataDefs.GroupChatMsg.class);
        }
    }

    /**
     * Reads three raw ints, then a DataDefs.GroupChatMsg list; the header is one int shorter than
     * in QuadIntListRecord.
     */
    public static class TripleIntListRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;
        public ArrayList<DataDefs.GroupChatMsg> items;

        public TripleIntListRecord() { cmdId = 52; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
            this.items = (ArrayList) readList(ArrayList.class, DataDefs.GroupChatMsg.class);
        }
    }

    /**
     * Reads five raw ints with no conversion.
     */
    public static class QuintIntRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;
        public int countD;
        public int countE;

        public QuintIntRecord() { cmdId = 48; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
            this.countD = readInt();
            this.countE = readInt();
        }
    }

    /**
     * Has the same layout and conversions as MapPairRecord, with the first map named entriesById,
     * under cmdId 76.
     */
    public static class DualMapPairRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public Map<Long, DataDefs.ImChatMsg> entriesById;
        public Map<Long, Pair<Long, Long>> rangesById;

        public DualMapPairRecord() { cmdId = 76; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            Map<Integer, DataDefs.ImChatMsg> rawA = readMap(Integer.class, DataDefs.ImChatMsg.class);
            this.entriesById = new TreeMap<>();
            for (Map.Entry<Integer, DataDefs.ImChatMsg> e : rawA.entrySet())
                this.entriesById.put(UidConverter.toUid(e.getKey()), e.getValue());
            Map<Integer, DataDefs.PairDef> rawB = readMap(Integer.class, DataDefs.PairDef.class);
            this.rangesById = new TreeMap<>();
            for (Map.Entry<Integer, DataDefs.PairDef> e : rawB.entrySet()) {
                // As in MapPairRecord, the key and both pair halves each pass through
                // UidConverter.toUid before storage.
                Pair<Long, Long> val = new Pair<>(UidConverter.toUid(e.getValue().first), UidConverter.toUid(e.getValue().second));
                this.rangesById.put(UidConverter.toUid(e.getKey()), val);
            }
        }
    }

    /**
     * Reads two raw counts, then one ImChatMsg map re-keyed to longs, the same wire shape as
     * SingleMapRecord and CountedMapRecord.
     */
    public static class IntMapPairRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public Map<Long, DataDefs.ImChatMsg> entriesById;

        public IntMapPairRecord() { cmdId = 75; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            Map<Integer, DataDefs.ImChatMsg> rawA = readMap(Integer.class, DataDefs.ImChatMsg.class);
            this.entriesById = new TreeMap<>();
            for (Map.Entry<Integer, DataDefs.ImChatMsg> e : rawA.entrySet())
                this.entriesById.put(UidConverter.toUid(e.getKey()), e.getValue());
        }
    }

    /**
     * Reads two raw ints, countA then countB.
     */
    public static class PairIntRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;

        public PairIntRecord() { cmdId = 74; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
        }
    }

    /**
     * The read order differs from the field declaration order: countC is read before flag, so the
     * expected payload is int, int, int, byte, string, int, int.
     */
    public static class MixedRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public byte flag;
        public int countC;
        public String name;
        public int countD;
        public int countE;

        public MixedRecord() { cmdId = 73; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
            this.flag = readByte();
            // This readString call passes no charset, unlike FullStateRecord's explicit utf-8
            // call.
            this.name = readString();
            this.countD = readInt();
            this.countE = readInt();
        }
    }

    /**
     * Reads five raw ints and a readLong, then one nested DataDefs.GroupChatSyncInfo built by
     * readObject.
     */
    public static class ObjectRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;
        public int countD;
        public int countE;
        public long timeA;
        public DataDefs.GroupChatSyncInfo item;

        public ObjectRecord() { cmdId = 53; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
            this.countD = readInt();
            this.countE = readInt();
            this.timeA = readLong();
            // readObject is given the target class, and its result is cast back to that class.
            // ObjectLongRecord ends with the same object after one fewer leading int.
            this.item = (DataDefs.GroupChatSyncInfo) readObject(DataDefs.GroupChatSyncInfo.class);
        }
    }

    /**
     * Has the same three-raw-int layout as TripleIntRecord, under cmdId 54.
     */
    public static class TripleIntRecordC extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;

        public TripleIntRecordC() { cmdId = 54; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
        }
    }

    /**
     * Reads four raw ints and a readLong. ObjectLongRecord starts with exactly this sequence and
     * then adds a GroupChatSyncInfo object.
     */
    public static class IntLongRecordB extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;
        public int countD;
        public long timeA;

        public IntLongRecordB() { cmdId = 50; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
            this.countD = readInt();
            this.timeA = readLong();
        }
    }

    /**
     * Reads four raw ints, a readLong, and a readObject-decoded DataDefs.GroupChatSyncInfo. It
     * matches ObjectRecord minus countE, and timeA is taken as read without UidConverter.
     */
    public static class ObjectLongRecord extends BaseProtocol.BaseMessage {
        public int countA;
        public int countB;
        public int countC;
        public int countD;
        public long timeA;
        public DataDefs.GroupChatSyncInfo item;

        public ObjectLongRecord() { cmdId = 51; }
        @Override
        public void decode(byte[] data) {
            super.decode(data);
            this.countA = readInt();
            this.countB = readInt();
            this.countC = readInt();
            this.countD = readInt();
            this.timeA = readLong();
            this.item = (DataDefs.GroupChatSyncInfo) readObject(DataDefs.GroupChatSyncInfo.class);
        }
    }

}
