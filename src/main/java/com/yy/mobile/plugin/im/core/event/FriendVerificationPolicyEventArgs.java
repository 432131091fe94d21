/*
 * Immutable event payload wrapping one FriendVerificationPolicy, which the constructor stores and
 * getPolicy returns unchanged; a null policy is stored as is.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.sdkwrapper.FriendVerificationPolicy;

public final class FriendVerificationPolicyEventArgs {
    private final FriendVerificationPolicy policy;

    public FriendVerificationPolicyEventArgs(FriendVerificationPolicy policy) {
        this.policy = policy;
    }

    public FriendVerificationPolicy getPolicy() {
        return policy;
    }
}
