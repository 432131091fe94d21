/*
 * Base type holding an immutable int code, read through final getCode.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

abstract class CodeHolder {

    protected final int code;

    public final int getCode() {
        return code;
    }

    CodeHolder(int code) {
        this.code = code;
    }
}
