/*
 * Holds app-wide constants: the bundled web page entry points, the download folder on external
 * storage, ports copied from the build configuration, feature switches, and launcher and
 * placeholder image resource ids.
 */
package com.galravio.bysk.app;

import android.os.Environment;

import com.galravio.bysk.BuildConfig;
import com.galravio.bysk.R;

public interface IContants {

    String UPDATE = "http://203.0.113.1:8436/";

    String CODE = "CD79";

    String ADDRESS = "203.0.113.3";
    String HTML_PATH = "file:///android_asset/index.html";
    String FILE_TIME = "file:///android_asset/index.html#/fileTime";
    /**
     * This is resolved once, when the interface is first initialised, by joining the storage root
     * with the flavour's folder name; DownloadReceiver looks for downloaded APKs here.
     */
    String FILE_PATH = Environment.getExternalStorageDirectory() + BuildConfig.FILE_PATH;

    int VIDEO_PORT = BuildConfig.VIDEO_PORT;
    int DATA_PORT = BuildConfig.DATA_PORT;

    boolean IS_DEBUG = true;

    boolean IS_NEW_AGREEMENT = false;

    int IC_LAUNCHER = R.mipmap.ic_icon;
    int DEF_VIDEO_BG_1 = R.mipmap.def_video_400;
    int DEF_VIDEO_BG_2 = R.mipmap.def_video_300;
    int WELCOME = R.mipmap.welcome;

    int ScreenWidth = 600;
}
