// Stand-in for the host app's friend search index (com.yy.mobile.util): sentences matched by text or pinyin.
package com.yy.mobile.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class T9SearchEngine {

    private static Transliterator pinyin;

    private final List<String[]> sentences = new ArrayList<>();
    private final List<Integer> ids = new ArrayList<>();

    public void create() {
        sentences.clear();
        ids.clear();
    }

    public void close() {
        create();
    }

    public void removeAllSentences() {
        create();
    }

    /** Indexes text (and its pinyin) under id; the flags say what kind of text it is and are kept by the host only. */
    public void addSentence(String text, int flags, int id) {
        sentences.add(new String[]{text.toLowerCase(Locale.ROOT), pinyinSortKeyOfHanziString2(text)});
        ids.add(id);
    }

    /** Ids of the sentences that contain key, as typed or as pinyin, each once, in index order. */
    public int[] search(String key, int mode) {
        String k = key.toLowerCase(Locale.ROOT);
        String kp = pinyinSortKeyOfHanziString2(key);
        Set<Integer> hits = new LinkedHashSet<>();
        for (int i = 0; i < sentences.size(); i++) {
            String[] s = sentences.get(i);
            if (s[0].contains(k) || s[1].contains(kp)) {
                hits.add(ids.get(i));
            }
        }
        int[] result = new int[hits.size()];
        int i = 0;
        for (int id : hits) {
            result[i++] = id;
        }
        return result;
    }

    /** Han characters spelt in toneless lower-case pinyin without spaces; other text lower-cased. */
    public static synchronized String pinyinSortKeyOfHanziString2(String s) {
        if (s == null) {
            return "";
        }
        if (pinyin == null) {
            pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return pinyin.transliterate(s).replace(" ", "");
    }
}
