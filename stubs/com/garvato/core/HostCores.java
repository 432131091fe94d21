// Stand-in for the host app's own core registrations: the host cores the plug-in reaches through CoreFactory / ICoreManagerBase; and the media hosts, played by the media server stand-in on this machine.
package com.garvato.core;

import com.garvato.core.auth.AuthCoreImpl;
import com.garvato.core.auth.IAuthCore;
import com.garvato.core.channel.ChannelLinkCoreImpl;
import com.garvato.core.channel.IChannelLinkCore;
import com.garvato.core.config.ConfigCoreImpl;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.ent.EntCoreImpl;
import com.garvato.core.ent.IEntCore;
import com.garvato.core.foundation.CommonConcernCoreImpl;
import com.garvato.core.foundation.ICommonConcernCore;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.MediaCoreImpl;
import com.garvato.core.mobilelive.ILivePluginCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.LivePluginCoreImpl;
import com.garvato.core.mobilelive.MobileLiveCoreImpl;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.profile.ProfileCoreImpl;
import com.garvato.core.report.IReportCore;
import com.garvato.core.report.ReportCoreImpl;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.sensitivewords.SensitiveWordsCoreImpl;
import com.garvato.core.statistic.HiidoStatisticCoreImpl;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.subscribe.SubscribeCoreImpl;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserCoreImpl;
import com.garvato.core.utils.ConnectivityCoreImpl;
import com.garvato.core.utils.HandlerCoreImpl;
import com.garvato.core.utils.IConnectivityCore;
import com.garvato.core.utils.IHandlerCore;
import com.im.server.MediaServer;
import com.yy.mobile.bizmodel.login.ILoginCore;
import com.yy.mobile.bizmodel.login.LoginCoreImpl;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.ui.dialog.DialogLinkManagerCoreImpl;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;

import java.io.IOException;
import java.io.UncheckedIOException;

public class HostCores {

    /** The media hosts the plug-in uploads to and loads chat pictures and voices from. */
    private static final String[] MEDIA_HOSTS = {"imss.example", ".im.cdnone.example", ".im.cdntwo.example"};

    static void register() {
        CoreFactory.register(IAuthCore.class, AuthCoreImpl.class);
        CoreFactory.register(ILoginCore.class, LoginCoreImpl.class);
        CoreFactory.register(IUserCore.class, UserCoreImpl.class);
        CoreFactory.register(IMediaCore.class, MediaCoreImpl.class);
        CoreFactory.register(IChannelLinkCore.class, ChannelLinkCoreImpl.class);
        CoreFactory.register(IEntCore.class, EntCoreImpl.class);
        CoreFactory.register(IConfigCore.class, ConfigCoreImpl.class);
        CoreFactory.register(IHiidoStatisticCore.class, HiidoStatisticCoreImpl.class);
        CoreFactory.register(IHandlerCore.class, HandlerCoreImpl.class);
        CoreFactory.register(IConnectivityCore.class, ConnectivityCoreImpl.class);
        CoreFactory.register(IProfileCore.class, ProfileCoreImpl.class);
        CoreFactory.register(ISubscribeCore.class, SubscribeCoreImpl.class);
        CoreFactory.register(ICommonConcernCore.class, CommonConcernCoreImpl.class);
        CoreFactory.register(IReportCore.class, ReportCoreImpl.class);
        CoreFactory.register(ISensitiveWordsCore.class, SensitiveWordsCoreImpl.class);
        CoreFactory.register(IMobileLiveCore.class, MobileLiveCoreImpl.class);
        CoreFactory.register(ILivePluginCore.class, LivePluginCoreImpl.class);
        CoreFactory.register(IDialogLinkManagerCore.class, DialogLinkManagerCoreImpl.class);
        // The media server stand-in plays those hosts on this machine; the HTTP stand-in's setting sends them there.
        try {
            String mediaServer = MediaServer.start();
            for (String host : MEDIA_HOSTS) {
                HttpRequestManager.route(host, mediaServer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
