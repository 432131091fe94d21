// Stand-in for the host app's live plug-in core interface (com.garvato.core.mobilelive).
package com.garvato.core.mobilelive;

import android.content.Context;
import android.os.Bundle;

import com.garvato.core.IBaseCore;

public interface ILivePluginCore extends IBaseCore {

    Navigator getNavigator();

    interface Navigator {
        void toLiveRoom(Context context, long anchorUid, Bundle extras);
    }
}
