/*
 * Holds six public integer constants with the values 0 through 5.
 */
package com.im.module;

public class ImConstants {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
}
