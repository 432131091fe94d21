// Stand-in for the host's group link text: "yy://gp-[id=<group alias id>]".
package com.yy.mobile.richtext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChannelLinkParser {
    public static final Pattern GROUP_LINK = Pattern.compile("yy://gp-\\[id=(\\d+)\\]");

    public static class GroupTicketEvent extends TicketParser.TicketInfo {
        public final long ticketId;

        public GroupTicketEvent(long ticketId) {
            this.ticketId = ticketId;
        }
    }

    public static boolean isChannelLink(String text) {
        return text != null && GROUP_LINK.matcher(text).find();
    }

    public static String replaceChannelLink(String text, String replacement) {
        return text == null ? null : GROUP_LINK.matcher(text).replaceAll(Matcher.quoteReplacement(replacement));
    }

    static List<Object[]> find(CharSequence text) {
        List<Object[]> found = new ArrayList<>();
        Matcher m = GROUP_LINK.matcher(text);
        while (m.find()) {
            found.add(new Object[]{m.start(), m.end(), new GroupTicketEvent(Long.parseLong(m.group(1)))});
        }
        return found;
    }
}
