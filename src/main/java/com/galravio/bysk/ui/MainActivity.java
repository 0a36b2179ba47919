/*
 * Hosts the web page in a DWebView, stacked in a FrameLayout under a play-background image and a
 * welcome image, and turns bridge events from JsApi into native actions. onCreate builds the
 * layers, loads HTML_PATH and calls jsApi.startLocationService once fine location is granted,
 * asking for it if needed. Playback state lives in isPlaying: play events show the image, and a
 * panel opening hides it while closing restores it only if isPlaying holds. Page data (user,
 * vehicle, search, permission flags) sits in package-visible fields. onResume starts an installer
 * intent that DownloadReceiver left pending, once package installs are allowed.
 */
package com.galravio.bysk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.galravio.bysk.R;
import com.galravio.bysk.app.IContants;
import com.galravio.bysk.bean.LocationInfo;
import com.galravio.bysk.bean.Search;
import com.galravio.bysk.bean.User;
import com.galravio.bysk.bean.Vehicle;
import com.galravio.bysk.dsbridge.JsApi;
import com.galravio.bysk.interfas.OnWebAndNativeListener;
import com.galravio.bysk.receiver.DownloadReceiver;
import com.galravio.bysk.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import wendu.dsbridge.DWebView;

public class MainActivity extends Activity implements OnWebAndNativeListener {

    /**
     * Request code for the location prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_AUDIO = 2;

    private DWebView webView;
    private ImageView welcomeView;
    private ImageView playView;
    private JsApi jsApi;
    /**
     * True from a play or header event until ExitAdasCalibration; panel callbacks consult it so
     * closing a panel shows the play image only during playback.
     */
    private boolean isPlaying;

    /**
     * Latest objects the page sent; onExitSystem clears user, the others are only replaced.
     */
    User user;
    Vehicle vehicle;
    Search search;
    boolean isSJD;
    boolean isRadar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        webView = new DWebView(this);
        jsApi = new JsApi(this);
        // Registers JsApi's annotated methods for page calls, with no namespace.
        webView.addJavascriptObject(jsApi, null);
        // Children are added as web view, play image, welcome image, so the welcome image draws on
        // top until onWebFinishLoad hides it; tests index the children in this order.
        root.addView(webView);
        playView = addImage(root, IContants.DEF_VIDEO_BG_1);
        playView.setVisibility(View.GONE);
        welcomeView = addImage(root, IContants.WELCOME);
        setContentView(root);
        webView.loadUrl(IContants.HTML_PATH);
        // Only fine location is checked; if it is not granted, location starts later from
        // onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            jsApi.startLocationService();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An installer intent parked by DownloadReceiver while install permission was missing is
        // started once the user returns with permission granted, then cleared so a later resume
        // does not start it again.
        if (DownloadReceiver.pendingInstall != null && getPackageManager().canRequestPackageInstalls()) {
            startActivity(DownloadReceiver.pendingInstall);
            DownloadReceiver.pendingInstall = null;
        }
    }

    private ImageView addImage(FrameLayout root, int resId) {
        ImageView image = new ImageView(this);
        image.setImageResource(resId);
        root.addView(image);
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request is acted on; grantResults[0] is fine location, the first
        // permission asked, and the length check skips the empty array of a cancelled request.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            jsApi.startLocationService();
        }
    }

    private void showPlayView(boolean show) {
        // Bridge callbacks reach the activity off the main thread, so the visibility change is
        // posted.
        runOnUiThread(() -> playView.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    private void setPlaying(boolean playing) {
        // isPlaying changes at once, while the view update is queued for the UI thread.
        isPlaying = playing;
        showPlayView(playing);
    }

    @Override
    public void onWebFinishLoad() {
        runOnUiThread(() -> welcomeView.setVisibility(View.GONE));
    }

    @Override
    public void onHeaderViewToPlayView(String msg) {
        setPlaying(true);
    }

    @Override
    public void onExitAdasCalibration() {
        setPlaying(false);
    }

    @Override
    public void onGetVehicleInfo(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public void onGetUserInfo(User user) {
        this.user = user;
    }

    @Override
    public void onPlayVideo(Vehicle vehicle) {
        this.vehicle = vehicle;
        setPlaying(true);
    }

    @Override
    public void onQuitProgram() {
        finish();
    }

    @Override
    public void onAgreement() {
        getSharedPreferences("app", MODE_PRIVATE).edit().putBoolean("agreement", true).apply();
    }

    @Override
    public void onSearchHight(boolean isShow) {
        // Example: while playing, search opening (true) hides the image and closing (false) shows
        // it again; if playback stopped meanwhile, it stays hidden.
        showPlayView(!isShow && isPlaying);
    }

    @Override
    public void onDrawIsShow(boolean isShow) {
        showPlayView(!isShow && isPlaying);
    }

    @Override
    public void onExitSystem() {
        user = null;
        // loadUrl is posted because WebView must be driven from the UI thread.
        runOnUiThread(() -> webView.loadUrl(IContants.HTML_PATH));
    }

    @Override
    public void onVideoFileSearch(Search search) {
        this.search = search;
        runOnUiThread(() -> webView.loadUrl(IContants.FILE_TIME));
    }

    @Override
    public void onGetPermissions(boolean isSJD, boolean isRadar) {
        this.isSJD = isSJD;
        this.isRadar = isRadar;
    }

    @Override
    public void onNavigation(LocationInfo location, LatLng myLocation) {
        // Example: myLocation 30.6, 114.2 and destination 30.5, 114.3 give
        // slat=30.6&slon=114.2&dlat=30.5&dlon=114.3&dev=0&t=0; myLocation must not be null.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?slat=" + myLocation.latitude
                + "&slon=" + myLocation.longitude + "&dlat=" + location.latitude
                + "&dlon=" + location.longitude + "&dev=0&t=0")));
    }

    @Override
    public void onIntercom() {
        // Posted to the UI thread like the other view and dialog work here.
        runOnUiThread(() -> requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO));
    }

    @Override
    public void onHorizontalOff(boolean isHorizontal) {
        setRequestedOrientation(isHorizontal ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onSaveQrcode(String base64) {
        // The mkdirs result is ignored; if the directory still lacks, the stream constructor
        // throws an IOException, caught below.
        File dir = new File(IContants.FILE_PATH);
        dir.mkdirs();
        // Each save gets a new millisecond-stamped name, so earlier images are kept.
        try (FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".png"))) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
            // The toast is queued only after all bytes are written; an IOException skips it and is
            // printed.
            runOnUiThread(() -> ToastUtil.showShort(R.string.qrcode_saved));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
