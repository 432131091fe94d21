/*
 * Abstract callback base whose one photo-list handler is tagged with message id 45001; the
 * constructor hands its Looper to YYHandler.
 */
package com.im.outlet.appchannel;

import android.os.Looper;

import com.im.protocol.PhotoModels;
import com.yy.mobile.YYHandler;

import java.util.Map;

public abstract class ImAppChannelHandler extends YYHandler {

    public ImAppChannelHandler(Looper mainLooper) {
        super(mainLooper);
    }

    @YYHandler.MessageHandler(message = 45001)
    public abstract void onGetMphonePhotoListRes(Map<Long, PhotoModels.PhotoInfo> pushMessage);
}
