/*
 * Event wrappers built from an Object[] of parameters, with fixed codes 30001 to 30004 for login
 * result, status, server time and logout. The constructors unbox params[0] and keep default field
 * values when the array is null.
 */
package com.yy.im;

public class ImMessages
{
    /**
	 * 登录结果广播消息
	 */
    public static class LoginResultMessage extends ImEvent {
        public int resultCode;

        public LoginResultMessage(Object[] params) {
            if (params != null) {
                // An empty array or a non-Integer first element throws; a null array leaves
                // resultCode at 0.
                resultCode = (Integer)params[0];
            }
        }

        @Override
        public int getEventCode() {
            return 30001;
        }
    }

    /**
     * 状态变更广播消息
     */
    public static class StatusMessage extends ImEvent {
        public byte status;

        public StatusMessage(Object[] params) {
            if (params != null) {
                status = (Byte)params[0];
            }
        }

        @Override
        public int getEventCode() {
            return 30002;
        }
    }

    /**
     * 服务器时间广播消息
     */
    public static class ServerTimeMessage extends ImEvent {
        public long serverSeconds;

        public ServerTimeMessage(Object[] params) {
            if (params != null) {
                serverSeconds = (Long)params[0];
            }
        }

        @Override
        public int getEventCode() {
            return 30003;
        }
    }

    /**
     * 退出广播消息
     */   
    public static class LogoutMessage extends ImEvent {
        /**
         * Carries no payload, so params is ignored.
         */
        public LogoutMessage(Object[] params) {

        }

        @Override
        public int getEventCode() {
            return 30004;
        }
    }
}
