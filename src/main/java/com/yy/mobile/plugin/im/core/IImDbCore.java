/*
 * Combines the IM database interfaces into one core type and defines an unchecked exception that
 * carries a CoreError.
 */
package com.yy.mobile.plugin.im.core;

import android.annotation.SuppressLint;

import com.garvato.core.CoreError;
import com.garvato.core.IBaseCore;

public interface IImDbCore extends Im1v1DbCore, ImDbCoreImpl, GroupDbCore, GroupMsgDao, ImMineMsgDao, IBaseCore {

    class DbCoreException extends RuntimeException {

        private final CoreError mCoreError;

        public DbCoreException(CoreError error) {
            super(error.message, error.cause);
            mCoreError = error;
        }

        public CoreError getCoreError() {
            return mCoreError;
        }

        public CoreError.Domain getDomain() {
            return mCoreError.domain;
        }

        public int getCode() {
            return mCoreError.code;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String getMessage() {
            // Puts the code and domain before the message; code 3 with message "disk full" gives
            // "Error code: 3, domain: <domain>, message: disk full".
            return String.format("Error code: %d, domain: %s, message: %s",
                    mCoreError.code, mCoreError.domain, super.getMessage());
        }
    }
}
