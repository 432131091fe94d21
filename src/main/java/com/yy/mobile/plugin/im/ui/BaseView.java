package com.yy.mobile.plugin.im.ui;

import android.content.Context;

/**
 * Base of the plug-in's view contracts: the view's context.
 */
public interface BaseView {
    Context getContext();
}
