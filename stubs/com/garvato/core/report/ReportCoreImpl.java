// Stand-in for the host app's report core: screenshots the screen in front and uploads reports to the host's report server.
package com.garvato.core.report;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.UrlSettings;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.MultipartParams;
import com.yy.mobile.http.MultipartParamsImpl;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ReportCoreImpl extends AbstractBaseCore implements IReportCore {

    private Activity front;

    public ReportCoreImpl() {
        ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                front = a;
            }

            public void onActivityPaused(Activity a) {
                if (front == a) {
                    front = null;
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    /** Saves the front screen as a PNG and answers onBroadChatSettingGetScreenShot(tag, path); path is null when there is no screen. */
    @Override
    public void requestScreenShot(String contextTag) {
        String path = null;
        if (front != null) {
            View root = front.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File file = new File(getContext().getCacheDir(), "report_" + System.currentTimeMillis() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    path = file.getAbsolutePath();
                } catch (Exception e) {
                    Logger.error("ReportCore", "screenshot failed: " + e);
                }
            }
        }
        notifyClients(IReportClient.class, "onBroadChatSettingGetScreenShot", contextTag, path);
    }

    @Override
    public void uploadScreenShot(String reportContent, String path) {
        MultipartParams params = new MultipartParamsImpl();
        params.put("uid", String.valueOf(LoginUtil.getUid()));
        params.put("content", reportContent);
        if (path != null && new File(path).exists()) {
            params.putFile("screenshot", new MultipartParams.FilePart(new File(path), new File(path).getName(), "image/png"));
        }
        HttpRequestManager.getInstance().submitUploadRequest(UrlSettings.REPORT_URL, params, null, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger.error("ReportCore", "report upload failed: " + error);
            }
        });
    }
}
