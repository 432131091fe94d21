// Stand-in for the host app's live plug-in core: opens an anchor's live room as the host's live-room Intent.
package com.garvato.core.mobilelive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garvato.core.AbstractBaseCore;

public class LivePluginCoreImpl extends AbstractBaseCore implements ILivePluginCore {

    public static final String ACTION_LIVE_ROOM = "com.yy.mobile.host.liveRoom";

    @Override
    public Navigator getNavigator() {
        return new Navigator() {
            @Override
            public void toLiveRoom(Context context, long anchorUid, Bundle extras) {
                Intent intent = new Intent(ACTION_LIVE_ROOM).putExtra("anchorUid", anchorUid);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        };
    }
}
