/*
 * Public contract of the IM service. It holds setup and session calls that return int status
 * codes, accessors for the chat, group chat, user, base storage and group modules, and the app
 * context and current user's info, and it inherits the start and stop posting methods.
 */
package com.yy.im;

import android.content.Context;

import com.yy.im.buddy.ImBaseModule;
import com.yy.im.chat.GroupMsgManager;
import com.yy.im.chat.PrivateChatManager;
import com.yy.im.group.GroupModule;
import com.yy.im.user.UserInfo;
import com.yy.im.user.UserModule;

public interface ImService extends ImRequestSender {
    
    public int initialize(Context context, byte[] keyA, int AppId, String appKey, String path, boolean isIpv6);
    
    public int login(long uid, byte[] a2, String userName, byte[] password, byte[] cookie, byte flag);
    
    public int logout();
    
    public int setStatus(byte status);
    
    public int setFlag(boolean flag);
    
    // Module interface
    public PrivateChatManager getChatModule();
    
    public GroupMsgManager getChatService();

    public UserModule getUserModule();

    public ImBaseModule getBaseModule();
    
    public GroupModule getGroupModule();
    
    public Context getContext(); 
    
    public UserInfo getUserInfo();
}
