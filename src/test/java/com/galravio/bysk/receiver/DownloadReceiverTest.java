/*
 * Robolectric tests for DownloadReceiver's handling of results: send puts apkName in a bundle,
 * delivers a result code through a receiver bound to the main looper, runs queued work and returns
 * the next started activity. Code 1 with an existing file is expected to open the
 * install-permission settings first and, once permission is granted, the installer through
 * MainActivity.onResume; a missing file starts nothing, and code 2 only shows a toast.
 */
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
import com.galravio.bysk.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // Runs the receiver's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each read sees only activities started
        // since the previous one.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void downloadedApkWaitsForInstallPermissionThenOpensInstaller() throws Exception {
        File apk = new File(IContants.FILE_PATH, "update.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // FileProvider's root must hold FILE_PATH, fixed once IContants loaded
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        Intent settings = send(1, "update.apk");
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.galravio.bysk_thsk", settings.getDataString());
        assertEquals("请允许安装未知来源应用", ShadowToast.getTextOfLatestToast());
        // Nothing else started: the installer waits until permission is granted.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Building MainActivity runs onResume, which starts the parked install intent.
        Robolectric.buildActivity(MainActivity.class).setup(); // back from the settings screen
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content://com.galravio.bysk_thsk.fileProvider/thsk/update.apk", install.getDataString());
        // With permission already held, a second download opens the installer directly.
        assertEquals(Intent.ACTION_VIEW, send(1, "update.apk").getAction());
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
