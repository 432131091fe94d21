// Stand-in for the host's mention text: "[@<uid>:<name>]" shown as "@<name>".
package com.yy.mobile.ui.profile.anchor;

import android.content.Context;
import android.text.Spannable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionSpanBuilder {
    public static final Pattern MENTION = Pattern.compile("\\[@(\\d+):([^\\]]*)\\]");
    private String text;

    public static boolean hasMentions(String text) {
        return text != null && MENTION.matcher(text).find();
    }

    public static boolean hasMention(String text) {
        return hasMentions(text);
    }

    /** Reads the first length characters; getText then gives them with each mention as "@name". */
    public void applyMentions(Context context, Spannable spannable, int length) {
        String source = spannable.subSequence(0, Math.min(length, spannable.length())).toString();
        Matcher m = MENTION.matcher(source);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement("@" + m.group(2)));
        }
        m.appendTail(out);
        text = out.toString();
    }

    public void applySpans(Context context, Spannable spannable, int length) {
        applyMentions(context, spannable, length);
    }

    public String getText() {
        return text;
    }

    public String buildText() {
        return getText();
    }
}
