/*
 * Turns incoming group chat messages into special IM notice events. onRecvGChatMsg2 returns early
 * in three cases: the group is ignored, the user is not in the group, or the list is empty.
 * Otherwise it hands the list to dispatchGroupMessages, which works on a background task. For each
 * message, the reverse1 JSON is parsed into a string map. Key "1" posts a type-1 notice with fixed
 * text. Key "2" holds nested PaoSaoGatherInfo JSON whose type picks a type-3 wish notice or a
 * type-2 gather notice. The wish text uses the anchor nickname decoded from Base64 by
 * decodeBase64Text.
 */
package com.yy.mobile.plugin.im.core.paosao;

import android.util.Base64;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.yy.mobile.EventCenter;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.GroupMsgCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.IImGroupMsgClient;
import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;
import com.yy.mobile.util.Base64Utils;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.json.JsonHelper;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.im.event.SpecialImMsgEventArgs;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class ImPaoSaoGroupMsgCoreImpl extends AbstractBaseCore implements ImRecvCore {

    private static final String LOG_TAG = "ImPaoSaoGroupMsgCoreImpl";

    public ImPaoSaoGroupMsgCoreImpl(){
        ICoreManagerBase.register(this);
    }

    /**
     * 收到群聊消息
     */
    @CoreEvent(value = IImGroupMsgClient.class)
    public void onRecvGChatMsg2(long topChannel, long subChannel, final List<ImGroupMsgInfo> msgList) {
        // 是否忽略该群消息
        if (CoreFactory.getCore(GroupMsgCore.class).shouldIgnoreGroupMsg(topChannel, subChannel)) {
            return;
        }
        // 是否在这个群组
        if (!CoreFactory.getCore(IImGroupCore.class).isGroupExist(topChannel, subChannel)) {
            return;
        }
        // The empty check comes after both group checks, so an empty list from an ignored group is
        // rejected by the first check.
        if (CollectionUtils.isEmpty(msgList)) {
            return;
        }
        // Filtering and parsing happen off the calling thread, so this method returns before any
        // event is posted.
        dispatchGroupMessages(msgList);
    }


    private void dispatchGroupMessages(final List<ImGroupMsgInfo> msgList) {
        /*
         * 剔除自己的消息
         * */
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Entries that are null or have an empty reverse1 are skipped without logging.
                for(ImGroupMsgInfo msg : msgList){
                    if(msg == null || CollectionUtils.isEmpty(msg.reverse1)) continue;
                    Logger.info(LOG_TAG, "push msgId" + msg.id + " sendname :" + msg.nickName + " sendId :" + msg.sendUid + " extMsgStr :" + msg.reverse1);
                    // Messages whose sender uid equals the logged-in uid are dropped, so users get
                    // no notice for their own sends.
                    boolean isSelf = msg.sendUid == LoginUtil.getMyUid() ? true : false;
                    if(isSelf){
                        continue;
                    }
                    // If parsing throws, extInfoMap stays null and the empty check below skips the
                    // message.
                    Map<String, String> extInfoMap = null;
                    try {
                        extInfoMap = JsonHelper.parser.fromJson(msg.reverse1, new TypeToken<Map<String, String>>() {
                        }.getType());
                    } catch (JsonParseException e) {
                        Logger.error(LOG_TAG, "parse reverse1 exception", e);
                    }
                    if(CollectionUtils.isEmpty(extInfoMap)){
                        continue;
                    }
                    // Key "1" is tested before key "2", so a map holding both, such as
                    // {"1":"x","2":"{...}"}, posts only the type-1 notice.
                    if(extInfoMap.containsKey(String.valueOf(1))){
                        SpecialImMsgEventArgs eventArgs = new SpecialImMsgEventArgs(1L, "你收到一个团红包，快来抢！", null);
                        Logger.info(LOG_TAG, "post PaoSao specialImMsgEvent msgId" + msg.id);
                        EventCenter.getInstance().notifyEvent(eventArgs);
                    }else if(extInfoMap.containsKey(String.valueOf(2))){
                        // The value under key "2" is itself JSON text, parsed a second time into
                        // PaoSaoGatherInfo.
                        String gatherInfoStr = extInfoMap.get(String.valueOf(2));
                        PaoSaoGatherInfo gatherInfo = null;
                        try {
                            gatherInfo = JsonHelper.fromJson(gatherInfoStr, PaoSaoGatherInfo.class);
                        } catch (JsonParseException e) {
                            Logger.error(LOG_TAG, "parse gatherInfo exception", e);
                        }
                        // When the nested parse fails, gatherInfo stays null and the message posts
                        // nothing.
                        if(gatherInfo != null){
                            // Only TYPE_WISH (1) and TYPE_GATHER (0) post events; any other type
                            // value is silently ignored.
                            if(gatherInfo.type == PaoSaoGatherInfo.TYPE_WISH){
                                // If the anchor nickname cannot be decoded, decodeBase64Text
                                // returns "" and the notice is built with an empty name.
                                SpecialImMsgEventArgs eventArgs = new SpecialImMsgEventArgs(3L, String.format("%s在主播%s直播间发起心愿集结", msg.nickName, decodeBase64Text(gatherInfo.anchornick)), null);
                                Logger.info(LOG_TAG, "post PaoSao specialImMsgEvent msgId" + msg.id);
                                EventCenter.getInstance().notifyEvent(eventArgs);
                            }else if(gatherInfo.type == PaoSaoGatherInfo.TYPE_GATHER){
                                SpecialImMsgEventArgs eventArgs = new SpecialImMsgEventArgs(2L, String.format("%s发起团集结令，速来！", msg.nickName), null);
                                Logger.info(LOG_TAG, "post PaoSao specialImMsgEvent msgId" + msg.id);
                                EventCenter.getInstance().notifyEvent(eventArgs);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the UTF-8 text of a Base64 string, for example "QUI=" gives "AB". It returns "" when
     * the input is empty, decoding throws, decoding yields no bytes, or UTF-8 is unsupported.
     */
    private String decodeBase64Text(String base64DecodeText){
        if(!CollectionUtils.isEmpty(base64DecodeText)){
            byte[] bytes = null;
            try {
                // Catching every exception keeps a malformed nickname from aborting the loop over
                // the remaining messages.
                bytes = Base64Utils.decode(base64DecodeText, Base64.DEFAULT);
            } catch (Exception e) {
                Logger.error(LOG_TAG, "decode error", e);
                bytes = null;
            }
            if(bytes != null && bytes.length > 0){
                try {
                    return new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.error(LOG_TAG, "UnsupportedEncodingException", e);
                }
            }
        }
        return "";
    }
}
