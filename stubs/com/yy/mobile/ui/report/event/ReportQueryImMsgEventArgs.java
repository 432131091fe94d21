// Stand-in for the host's report event: the chat lines a report asked for, by its request index.
package com.yy.mobile.ui.report.event;

import java.util.List;

public class ReportQueryImMsgEventArgs {
    public final long index;
    public final List<String> msgs;

    public ReportQueryImMsgEventArgs(long index, List<String> msgs) {
        this.index = index;
        this.msgs = msgs;
    }
}
