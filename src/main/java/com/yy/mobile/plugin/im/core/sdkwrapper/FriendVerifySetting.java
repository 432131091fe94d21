/*
 * Immutable value pairing a friend-verification policy with an enabled flag; the constructor takes
 * the flag first, then the policy.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

final class FriendVerifySetting {

    private final FriendVerificationPolicy policy;
    private final boolean enabled;

    FriendVerifySetting(boolean enabled, FriendVerificationPolicy policy) {
        this.policy = policy;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public FriendVerificationPolicy getPolicy() {
        return this.policy;
    }
}
