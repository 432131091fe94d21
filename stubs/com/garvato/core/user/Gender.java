// Stand-in for the host app's user gender (com.garvato.core.user).
package com.garvato.core.user;

public enum Gender {
    Male, Female, Unknown
}
