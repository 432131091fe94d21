/*
 * Decodes the system module's event messages. Every class inherits getCategory returning 0 from
 * BaseMessage and reports as its message type the index that its own constructor sets. Each
 * subclass with a payload overrides parseBytes, calling super.parseBytes(data) before its own
 * reads, which take no data argument and so read from what was handed to the base. Classes with no
 * fields, such as indexes 2 and 101, keep the base parsing only.
 */
package com.im.protocol.message;

import com.im.protobase.ImMessage;

/**
 * Events of the system module (category 0), by their index on the wire.
 */
public class ImMessages {
    public static class BaseMessage extends ImMessage {
        /**
         * Set by each subclass constructor; the base leaves it at 0, so a BaseMessage built
         * directly reports type 0.
         */
        protected int index;

        @Override
        public int getCategory() {
            return 0;
        }

        @Override
        public int getMessageType() {
            return index;
        }
    }

    /** Connection state code. */
    public static class IndexOneMessage extends BaseMessage {
        public int code;
        public IndexOneMessage() { index = 1; }
        @Override
        public void parseBytes(byte[] data) {
            // Must come first: readInt takes no data argument, so the base has to hold the bytes
            // before any field is read.
            super.parseBytes(data);
            code = readInt();
        }
    }

    public static class IndexTwoMessage extends BaseMessage {
        public IndexTwoMessage() { index = 2; }
    }

    public static class IndexThreeMessage extends BaseMessage {
        public byte[] account;
        public byte[] addr;
        public IndexThreeMessage() { index = 3; }
        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            // Two byte arrays read back to back, account first and then addr.
            account = readBytes();
            addr = readBytes();
        }
    }

    /** Own online state. */
    public static class IndexEightMessage extends BaseMessage {
        public byte message;
        public IndexEightMessage() { index = 8; }
        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            message = readByte();
        }
    }

    public static class IndexNineMessage extends BaseMessage {
        public int aCode;
        public int bCode;
        public IndexNineMessage() { index = 9; }
        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            aCode = readInt();
            bCode = readInt();
        }
    }

    public static class IndexElevenMessage extends BaseMessage {
        /**
         * Eight ints read strictly in name order, number1 first.
         */
        public int number1, number2, number3, number4, number5, number6, number7, number8;
        public IndexElevenMessage() { index = 11; }
        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            number1 = readInt();
            number2 = readInt();
            number3 = readInt();
            number4 = readInt();
            number5 = readInt();
            number6 = readInt();
            number7 = readInt();
            number8 = readInt();
        }
    }

    public static class IndexTwelveMessage extends BaseMessage {
        public String logStr;
        public IndexTwelveMessage() { index = 12; }
        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            logStr = readString();
        }
    }

    /** Server time. */
    public static class IndexHundredMessage extends BaseMessage {
        public int data;
        public IndexHundredMessage() { index = 100; }
        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            // The parameter named data shadows the field, hence this.data for the int.
            this.data = readInt();
        }
    }

    public static class IndexHundredOneMessage extends BaseMessage {
        public IndexHundredOneMessage() { index = 101; }
    }

    public static class IndexHundredTwoMessage extends BaseMessage {
        public String message;
        public IndexHundredTwoMessage() { index = 102; }
        @Override
        public void parseBytes(byte[] data) {
            super.parseBytes(data);
            message = readString();
        }
    }

    /**
     * Reuses the single-string parseBytes of index 102; this constructor runs after
     * IndexHundredTwoMessage's, so index goes from 102 to 103 and getMessageType returns 103.
     */
    public static class IndexHundredThreeMessage extends IndexHundredTwoMessage {
        public IndexHundredThreeMessage() { index = 103; }
    }
}
