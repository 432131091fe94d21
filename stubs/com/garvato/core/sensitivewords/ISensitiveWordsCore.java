// Stand-in for the host app's sensitive-word core interface (com.garvato.core.sensitivewords).
package com.garvato.core.sensitivewords;

import com.garvato.core.IBaseCore;

public interface ISensitiveWordsCore extends IBaseCore {

    boolean containHighSensitiveWord(String text);

    boolean containFinanceSensitiveWord(String text);
}
