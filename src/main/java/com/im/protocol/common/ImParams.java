package com.im.protocol.common;

public class ImParams {
    /** One bit for each field of the composite group message that is set. */
    public static class FieldWeights {
        public static final int firstWeight = 1;
        public static final int secondWeight = 1 << 1;
        public static final int thirdWeight = 1 << 2;
        public static final int fourthWeight = 1 << 3;
        public static final int fifthWeight = 1 << 4;
        public static final int sixthWeight = 1 << 5;
        public static final int seventhWeight = 1 << 6;
        public static final int eighthWeight = 1 << 7;
        public static final int ninthWeight = 1 << 8;
    }
}
