// Stand-in for loading the native IM libraries (Robolectric shadow of ImModuleManager.loadLibrary).
package com.im.server;

import com.im.outlet.ImModuleManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native libraries are played by ShadowImSdk and ImServer, so loading them succeeds without
 * loading anything and ImSdk builds its native core.
 */
@Implements(value = ImModuleManager.class, isInAndroidSdk = false)
public class ShadowImModuleManager {

    @Implementation
    protected static void loadLibrary(String libName) {
    }
}
