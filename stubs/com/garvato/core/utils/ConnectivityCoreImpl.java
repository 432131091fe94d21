// Stand-in for the host app's connectivity core: watches the network and tells IConnectivityClient clients onConnectivityChange(from, to).
package com.garvato.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvato.core.AbstractBaseCore;

public class ConnectivityCoreImpl extends AbstractBaseCore implements IConnectivityCore {

    private ConnectivityState state;

    public ConnectivityCoreImpl() {
        state = read();
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityState now = read();
                if (now != state) {
                    ConnectivityState before = state;
                    state = now;
                    notifyClients(IConnectivityClient.class, "onConnectivityChange", before, now);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private ConnectivityState read() {
        NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectivityState.NetworkUnavailable;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityState.ConnectedViaWifi : ConnectivityState.ConnectedViaMobile;
    }
}
