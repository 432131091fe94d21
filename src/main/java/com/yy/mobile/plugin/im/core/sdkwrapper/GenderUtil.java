/*
 * Maps an integer gender code to Gender: 1 is Male, 0 is Female, and any other value is Unknown.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

import com.garvato.core.user.Gender;

public final class GenderUtil {

    public static Gender toGender(int input) {
        Gender result = Gender.Unknown;
        switch (input) {
            case 1:
                result = Gender.Male;
                break;
            case 0:
                result = Gender.Female;
                break;
        }
        return result;
    }
}
