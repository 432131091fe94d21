// Stand-in for the host app's Handler bound to a given looper (com.yy.mobile.util).
package com.yy.mobile.util;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }
}
