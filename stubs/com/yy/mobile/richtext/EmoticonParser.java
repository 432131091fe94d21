// Stand-in for the host's emoticon codes ("[微笑]" …): find, replace with a label, cut text without splitting a code.
package com.yy.mobile.richtext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonParser {
    /** The host's emoticon set (stand-in): each code is drawn as one small picture. */
    public static final String[] CODES = {"[微笑]", "[大笑]", "[哭]", "[生气]", "[爱心]"};
    public static final Pattern EMOTICON;

    static {
        StringBuilder regex = new StringBuilder();
        for (String code : CODES) {
            regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(code));
        }
        EMOTICON = Pattern.compile(regex.toString());
    }

    public static String parseEmoticons(String text, String replacement) {
        return text == null ? null : EMOTICON.matcher(text).replaceAll(Matcher.quoteReplacement(replacement));
    }

    /** The first max characters; an emoticon code across the cut is dropped whole. */
    public static String truncate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        Matcher m = EMOTICON.matcher(text);
        int cut = max;
        while (m.find() && m.start() < max) {
            if (m.end() > max) {
                cut = m.start();
                break;
            }
        }
        return text.substring(0, cut);
    }
}
