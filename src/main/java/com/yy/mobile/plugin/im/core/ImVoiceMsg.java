/*
 * Mutable record of one voice message with public fields; toString includes only msgInfo, buddyId
 * and filePath.
 */
package com.yy.mobile.plugin.im.core;

/**
 * Im语音消息实体类
 */
class ImVoiceMsg {

    public Im1v1MsgInfo msgInfo;
    public long timestamp;
    public long duration;
    public String fileName;
    public String filePath;
    public long buddyId;
    public boolean isRead;
    public String fileUrl;

    @Override
    public String toString() {
        return "ImVoiceMsg{" +
                "msgInfo=" + msgInfo +
                ", buddyId=" + buddyId +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
