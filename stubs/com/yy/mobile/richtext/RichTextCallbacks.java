// Stand-in for the host's rich-text click callbacks.
package com.yy.mobile.richtext;

import android.view.View;

public class RichTextCallbacks {

    public interface Callback {
        void onClick(View anchor, Object action);
    }
}
