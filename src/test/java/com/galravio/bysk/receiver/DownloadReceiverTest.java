package com.galravio.bysk.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.galravio.bysk.app.IContants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent send(int resultCode, String apkName) {
        Bundle data = new Bundle();
        data.putString("apkName", apkName);
        new DownloadReceiver(new Handler(Looper.getMainLooper())).send(resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void downloadedApkOpensInstallerOnceInstallsAreAllowed() throws Exception {
        File apk = new File(IContants.FILE_PATH, "update.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // FILE_PATH was fixed when IContants loaded: FileProvider's root must be where it points
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        Intent install = send(1, "update.apk"); // the last started comes first
        assertEquals("content://com.galravio.bysk_thsk.fileProvider/thsk/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.galravio.bysk_thsk", settings.getDataString());
        assertEquals("请允许安装未知来源应用", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(Intent.ACTION_VIEW, send(1, "update.apk").getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingApkStartsNothing() {
        assertNull(send(1, "gone.apk"));
    }

    @Test
    public void failedDownloadTellsSo() {
        assertNull(send(2, null));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }
}
