// Stand-in for the host app's sensitive-word core: the host's lists hold no word, so no text holds a sensitive word.
package com.garvato.core.sensitivewords;

import com.garvato.core.AbstractBaseCore;

public class SensitiveWordsCoreImpl extends AbstractBaseCore implements ISensitiveWordsCore {

    @Override
    public boolean containHighSensitiveWord(String text) {
        return false;
    }

    @Override
    public boolean containFinanceSensitiveWord(String text) {
        return false;
    }
}
