package com.galravio.bysk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galravio.bysk.app.IContants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ViewGroup root;
    private WebView web;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        web = (WebView) root.getChildAt(0);
    }

    /** As the page does: the method's name is also its callback's. */
    private String call(String method, String data) {
        DWebView bridge = (DWebView) shadowOf(web).getJavascriptInterface("_dsbridge");
        return bridge.call(method, "{\"data\":" + data + ",\"_dscbstub\":\"" + method + "\"}");
    }

    private String evaluated() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private int playView() {
        return root.getChildAt(1).getVisibility();
    }

    @Test
    public void pageLoadHidesWelcomeAndGetsCustomerCode() {
        start();
        assertEquals(IContants.HTML_PATH, shadowOf(web).getLastLoadedUrl());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("{\"code\":0}", call("LoadWebFinish", "\"index\""));
        assertEquals(View.GONE, root.getChildAt(2).getVisibility());
        assertEquals("LoadWebFinish(\"CZ74\")", evaluated());
        call("CustomCode", "null");
        assertEquals("CustomCode(\"CZ74\")", evaluated());
    }

    @Test
    public void syncCallReturnsAndUnknownOrUnmarkedFail() {
        start();
        assertEquals("{\"code\":0,\"data\":\"hi［syn call］\"}", call("testSyn", "\"hi\""));
        assertEquals("{\"code\":-1}", call("noSuchMethod", "1"));
        assertEquals("{\"code\":-1}", call("testNever", "{\"msg\":\"x\"}"));
    }

    @Test
    public void keepsVehicleUserAndPermissions() {
        start();
        call("MapVeh", "{\"id\":7}");
        call("LoginUser", "{\"name\":\"u\"}");
        assertNotNull(activity.vehicle);
        assertNotNull(activity.user);
        call("UserPermissions", "{\"permissions\":[\"M02SM01F01\",\"M02SM01F03\"]}");
        assertTrue(activity.isSJD && activity.isRadar);
        call("UserPermissions", "{\"permissions\":[\"M02SM01F03\"]}");
        assertFalse(activity.isSJD);
        assertTrue(activity.isRadar);
    }

    @Test
    public void playViewFollowsVideoSearchAndDrawer() {
        start();
        assertEquals(View.GONE, playView());
        call("PlayVideo", "{\"id\":7}");
        assertNotNull(activity.vehicle);
        assertEquals(View.VISIBLE, playView());
        call("SearchIsShow", "true");
        assertEquals(View.GONE, playView());
        call("SearchIsShow", "false");
        assertEquals(View.VISIBLE, playView());
        call("DrawIsShow", "true");
        assertEquals(View.GONE, playView());
        call("ExitAdasCalibration", "null");
        call("DrawIsShow", "false");
        assertEquals(View.GONE, playView());
        call("HeaderViewToPlayView", "\"head\"");
        assertEquals(View.VISIBLE, playView());
    }

    @Test
    public void fileSearchLoadsFilePageAndExitReloadsHome() {
        start();
        call("LoginUser", "{}");
        call("VideoFileSearch", "{\"day\":\"2021-10-15\"}");
        assertNotNull(activity.search);
        assertEquals(IContants.FILE_TIME, shadowOf(web).getLastLoadedUrl());
        call("ExitSystem", "null");
        assertNull(activity.user);
        assertEquals(IContants.HTML_PATH, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void agreementIntercomOrientationAndQuit() {
        start();
        call("Agreement", "null");
        assertTrue(activity.getSharedPreferences("app", 0).getBoolean("agreement", false));
        call("Intercom", "null");
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        call("HorizontalOff", "true");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        call("HorizontalOff", "false");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        call("QuitProgram", "null");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadImageSavesPng() throws Exception {
        start();
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        call("DownloadImage", "\"data:image/png;base64," + png + "\"");
        File[] files = new File(IContants.FILE_PATH).listFiles((dir, name) -> name.endsWith(".png"));
        assertArrayEquals(Base64.getDecoder().decode(png), Files.readAllBytes(files[0].toPath()));
        assertEquals("二维码已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationStartsRouteOnlyAfterFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        String target = "{\"coordinate\":{\"latitude\":30.5,\"longitude\":114.3}}";
        Intent route = null;
        for (int i = 0; i < 60 && route == null; i++) {
            if (i == 20) { // the location service has reported its failure to find a fix by now
                assertNull(shadowOf(app).getNextStartedActivity());
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(30.6);
                fix.setLongitude(114.2);
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
            call("Navigation", target);
            route = shadowOf(app).getNextStartedActivity();
        }
        Uri uri = route.getData();
        assertEquals(30.6, Double.parseDouble(uri.getQueryParameter("slat")), 0.01);
        assertEquals(114.2, Double.parseDouble(uri.getQueryParameter("slon")), 0.01);
        assertEquals("30.5", uri.getQueryParameter("dlat"));
        assertEquals("114.3", uri.getQueryParameter("dlon"));
    }
}
