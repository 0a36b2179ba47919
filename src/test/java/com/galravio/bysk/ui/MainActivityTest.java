/*
 * Robolectric tests drive MainActivity through the bridge as the page would. start builds the
 * activity and takes the web view as first child of the layout root; call invokes a JsApi method
 * through the _dsbridge interface with a JSON body naming the method as its own callback;
 * evaluated runs posted work and returns the last JavaScript the view ran. Each test checks native
 * effects: views shown or hidden, fields kept, URLs loaded, permissions asked, files written and
 * intents started.
 */
package com.galravio.bysk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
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
        // The content view's only child is the FrameLayout from onCreate: index 0 web view, 1 play
        // image, 2 welcome image.
        root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        web = (WebView) root.getChildAt(0);
    }

    /** The method's name is also its callback's. */
    private String call(String method, String data) {
        // DWebView registers itself under _dsbridge, so the shadow hands back the view.
        DWebView bridge = (DWebView) shadowOf(web).getJavascriptInterface("_dsbridge");
        // Example: call("LoadWebFinish", "\"index\"") sends
        // {"data":"index","_dscbstub":"LoadWebFinish"}, so a completion handler answers by running
        // LoadWebFinish(...) in the page.
        return bridge.call(method, "{\"data\":" + data + ",\"_dscbstub\":\"" + method + "\"}");
    }

    private String evaluated() {
        // Completion results are posted to the view, so the looper must run before reading.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private boolean playing() {
        return root.getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pageLoadHidesWelcomeAndBridgeAnswersPage() {
        start();
        assertEquals(IContants.HTML_PATH, shadowOf(web).getLastLoadedUrl());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // code 0 alone answers an asynchronous method; its value arrives through the callback
        // checked next.
        assertEquals("{\"code\":0}", call("LoadWebFinish", "\"index\""));
        assertEquals(View.GONE, root.getChildAt(2).getVisibility());
        assertEquals("LoadWebFinish(\"CZ74\")", evaluated());
        call("CustomCode", "null");
        assertEquals("CustomCode(\"CZ74\")", evaluated());
        // A method taking only the data returns its value synchronously under data.
        assertEquals("{\"code\":0,\"data\":\"hi［syn call］\"}", call("testSyn", "\"hi\""));
        // Unknown method names end in code -1.
        assertEquals("{\"code\":-1}", call("noSuchMethod", "1"));
    }

    @Test
    public void keepsWhatThePageSendsAndForgetsUserOnExit() {
        start();
        call("MapVeh", "{}");
        call("LoginUser", "{}");
        assertNotNull(activity.vehicle);
        assertNotNull(activity.user);
        call("VideoFileSearch", "{}");
        assertNotNull(activity.search);
        assertEquals(IContants.FILE_TIME, shadowOf(web).getLastLoadedUrl());
        // ExitSystem is expected to clear the user and reload HTML_PATH.
        call("ExitSystem", "null");
        assertNull(activity.user);
        assertEquals(IContants.HTML_PATH, shadowOf(web).getLastLoadedUrl());
        // Both codes set both flags; the later list with only M02SM01F03 clears isSJD and keeps
        // isRadar.
        call("UserPermissions", "{\"permissions\":[\"M02SM01F01\",\"M02SM01F03\"]}");
        assertTrue(activity.isSJD && activity.isRadar);
        call("UserPermissions", "{\"permissions\":[\"M02SM01F03\"]}");
        assertFalse(activity.isSJD);
        assertTrue(activity.isRadar);
    }

    @Test
    public void playViewFollowsVideoSearchAndDrawer() {
        start();
        assertFalse(playing());
        call("PlayVideo", "{}");
        assertNotNull(activity.vehicle);
        assertTrue(playing());
        // true means the search panel is shown, which hides the play image; false restores it
        // during playback.
        call("SearchIsShow", "true");
        assertFalse(playing());
        call("SearchIsShow", "false");
        assertTrue(playing());
        call("DrawIsShow", "true");
        assertFalse(playing());
        // After ExitAdasCalibration stops playback, closing the drawer leaves the image hidden.
        call("ExitAdasCalibration", "null");
        call("DrawIsShow", "false");
        assertFalse(playing());
        // A header event starts playback again.
        call("HeaderViewToPlayView", "\"head\"");
        assertTrue(playing());
    }

    @Test
    public void agreementIntercomOrientationAndQuit() {
        start();
        call("Agreement", "null");
        // Mode 0 is MODE_PRIVATE, the mode onAgreement writes with.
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
        // The name is a timestamp, so the file is found by suffix; files[0] assumes this PNG is
        // the only one in FILE_PATH.
        File[] files = new File(IContants.FILE_PATH).listFiles((dir, name) -> name.endsWith(".png"));
        // Saved bytes must equal the decoded payload, so the data URL prefix has to be gone before
        // decoding.
        assertArrayEquals(Base64.getDecoder().decode(png), Files.readAllBytes(files[0].toPath()));
        assertEquals("二维码已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationStartsRouteOnlyAfterFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting fine location first makes onCreate start the location service instead of
        // prompting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        String target = "{\"coordinate\":{\"latitude\":30.5,\"longitude\":114.3}}";
        Intent route = null;
        // Up to 60 rounds: Navigation must start no route before a fix exists, and the loop stops
        // once a route intent appears.
        for (int i = 0; i < 60 && route == null; i++) {
            if (i == 20) { // by now the location service has failed to find a fix
                assertNull(shadowOf(app).getNextStartedActivity());
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(30.6);
                fix.setLongitude(114.2);
                // This simulated GPS fix becomes the route's start point.
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            }
            // Each round advances the main looper 500 ms and sleeps 100 ms of real time for work
            // the looper does not drive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
            call("Navigation", target);
            route = shadowOf(app).getNextStartedActivity();
        }
        // The start point is matched loosely, as 30.59 and 114.20 followed by more digits, while
        // the destination must appear exactly as sent; the URI is the failure message.
        assertTrue(route.getDataString(), route.getDataString().matches(
                "amapuri://route/plan/\\?slat=30\\.59\\d+&slon=114\\.20\\d+&dlat=30\\.5&dlon=114\\.3&dev=0&t=0"));
    }
}
