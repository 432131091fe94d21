package com.im.outlet.group;

public class GroupMemberRoles {

    public static final int GroupMemberRole_Created = 0;

    // -1 for invalid input, 1 when rhs differs from lhs and is not 0, else 0
    public static int compareMemberRole(int lhs, int rhs) {
        // For example, (2, 3) gives 1, (2, 2) and (2, 0) give 0, and (0, 3) and (2, -1) give -1.
        if (rhs < 0 || lhs <= 0)
            return -1;

        if (rhs != lhs && rhs != GroupMemberRole_Created)
            return 1;
        else
            return 0;
    }
}
