// Stand-in for the host app's sensitive-word core: does a text hold any word of the host's lists.
package com.garvato.core.sensitivewords;

import com.garvato.core.AbstractBaseCore;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SensitiveWordsCoreImpl extends AbstractBaseCore implements ISensitiveWordsCore {

    private final Set<String> high = new CopyOnWriteArraySet<>();
    private final Set<String> finance = new CopyOnWriteArraySet<>();

    private static boolean contains(Set<String> words, String text) {
        if (text != null) {
            for (String w : words) {
                if (text.contains(w)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean containHighSensitiveWord(String text) {
        return contains(high, text);
    }

    @Override
    public boolean containFinanceSensitiveWord(String text) {
        return contains(finance, text);
    }
}
