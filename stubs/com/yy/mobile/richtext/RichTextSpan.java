// Stand-in for the host's rich-text span types: the data a clickable feature span carries.
package com.yy.mobile.richtext;

public class RichTextSpan {

    public interface SpanData {
    }
}
