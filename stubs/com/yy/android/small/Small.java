// Stand-in for the host's plug-in framework (Small): an action Intent starts the bundle activity that answers it.
package com.yy.android.small;

import android.app.Activity;
import android.content.Intent;

public class Small {

    public static void startAction(Intent intent, Activity activity) {
        activity.startActivity(intent);
    }
}
