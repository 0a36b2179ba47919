/*
 * Receives results from an update download and turns a finished download into an APK install
 * request. Result code 1 carries the file name under the bundle key apkName. The file is looked up
 * under IContants.FILE_PATH and opened with the package installer, using a FileProvider content
 * URI on Android 7 and later and a plain file URI before that. Result code 2 shows a failure
 * toast, and other codes are ignored. If Android 8 or later has not granted install permission,
 * the intent is held in pendingInstall and the settings screen opens instead.
 */
package com.galravio.bysk.receiver;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.galravio.bysk.BuildConfig;
import com.galravio.bysk.R;
import com.galravio.bysk.app.BoCloudVideoApp;
import com.galravio.bysk.app.IContants;
import com.galravio.bysk.utils.ToastUtil;

import java.io.File;

/**
 * 下载更新接受器
 */
public class DownloadReceiver extends ResultReceiver {

    /**
     * This is set only on the missing-permission path and is never cleared here.
     */
    public static Intent pendingInstall;

    public DownloadReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == 1) {
            String apkName = resultData.getString("apkName");
            Intent intent = new Intent(Intent.ACTION_VIEW);

            File apkFile = new File(IContants.FILE_PATH + "/" + apkName);
            // A missing file ends silently, with no toast.
            if (!apkFile.exists()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uriForFile = FileProvider.getUriForFile(BoCloudVideoApp.getInstance(), BuildConfig.APPLICATION_ID + ".fileProvider", apkFile);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // canRequestPackageInstalls exists only from Android 8, which is why the check
                // sits behind the version test.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !BoCloudVideoApp.getInstance().getPackageManager().canRequestPackageInstalls()) {
                    ToastUtil.showShort(R.string.allow_install);
                    startInstallPermissionSettingActivity();
                    pendingInstall = intent;
                    return;
                }
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            BoCloudVideoApp.getInstance().startActivity(intent);
        } else if (resultCode == 2) {
            ToastUtil.showShort(R.string.download_fail);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + BuildConfig.APPLICATION_ID);
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BoCloudVideoApp.getInstance().startActivity(intent);
    }
}
