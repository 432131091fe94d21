/*
 * Contract for the buddy module: read access to friends cached by folder, lookup of a cached user
 * by uid, request senders that each return an int status, and registration of event handler
 * objects.
 */
package com.yy.im.buddy;

import com.yy.im.user.UserInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ImBaseModule {
    List<String> getFolderNames();

    Map<String, List<UserInfo>> getFolderUsers();

    UserInfo getUserInfo(long uid);

    int sendReservedType27();

    int sendTripleIntB(int value0, int value1, int value2);

    int sendReservedType34();

    int sendReservedType35();

    int sendReservedType36();

    int sendSetRemark(long uid, String remark, String ext, byte flag);

    int sendMixedField(long uid, String target);

    int sendIntIntFlag(long uid);

    int sendSingleIntC(long uid);

    int sendScopedIdList(int scope, Collection<Long> uids);

    int sendIntString(long uid, String text);

    int registerHandler(Object obj);

    int unregisterHandler(Object obj);
}
