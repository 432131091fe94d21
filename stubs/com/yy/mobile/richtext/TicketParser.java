// Stand-in for the host's ticket parser: the base of every ticket a rich-text span carries.
package com.yy.mobile.richtext;

public class TicketParser {

    public static class TicketInfo implements RichTextSpan.SpanData {
    }
}
