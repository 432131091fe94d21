// Stand-in for the host's channel ticket text: "yy://pd-[sid=<top>&subid=<sub>]" (the form the plug-in writes when it shares a channel).
package com.yy.mobile.richtext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TicketTextParser {
    public static final Pattern TICKET = Pattern.compile("yy://pd-\\[sid=(\\d+)(?:&subid=(\\d+))?\\]");

    public static class ChannelTicketInfo extends TicketParser.TicketInfo {
        private final long sid;
        private final long subSid;

        public ChannelTicketInfo(long sid, long subSid) {
            this.sid = sid;
            this.subSid = subSid;
        }

        public long getSid() {
            return sid;
        }

        public long getSubSid() {
            return subSid;
        }

        public long getSsid() {
            return subSid;
        }
    }

    /** The ticket as the host's other spelling names it. */
    public static class TicketInfo extends ChannelTicketInfo {
        public TicketInfo(long sid, long subSid) {
            super(sid, subSid);
        }
    }

    public static boolean isTicketText(String text) {
        return text != null && TICKET.matcher(text).find();
    }

    public static String replaceTicketText(String text, String replacement) {
        return text == null ? null : TICKET.matcher(text).replaceAll(Matcher.quoteReplacement(replacement));
    }

    /** Each ticket in the text with its start and end. */
    static List<Object[]> find(CharSequence text) {
        List<Object[]> found = new ArrayList<>();
        Matcher m = TICKET.matcher(text);
        while (m.find()) {
            long sid = Long.parseLong(m.group(1));
            long subSid = m.group(2) == null ? sid : Long.parseLong(m.group(2));
            found.add(new Object[]{m.start(), m.end(), new TicketInfo(sid, subSid)});
        }
        return found;
    }
}
