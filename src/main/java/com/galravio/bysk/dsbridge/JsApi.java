/*
 * Exposes native methods to JavaScript in a WebView through the DSBridge library. Each annotated
 * method receives the page's argument as an Object, usually parses its text with Gson or org.json,
 * and forwards the result to the OnWebAndNativeListener given at construction. Only a few methods
 * answer through the CompletionHandler, so the page's callback for the rest gets no reply from
 * here. Location is tracked separately: startLocationService must run before Navigation, because
 * Navigation acts only once a successful fix has been stored.
 */
package com.galravio.bysk.dsbridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.LogUtils;
import com.galravio.bysk.BuildConfig;
import com.galravio.bysk.app.BoCloudVideoApp;
import com.galravio.bysk.bean.LocationInfo;
import com.galravio.bysk.bean.Permissions;
import com.galravio.bysk.bean.Search;
import com.galravio.bysk.bean.User;
import com.galravio.bysk.bean.Vehicle;
import com.galravio.bysk.interfas.OnWebAndNativeListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsApi {
    private static final String TAG = "JsApi";

    /**
     * This holds the last successful fix from the client started by startLocationService. It stays
     * null until one arrives, and Navigation does nothing while it is null.
     */
    private AMapLocation mAMapLocation;
    private OnWebAndNativeListener onWebAndNativeListener;

    public JsApi(OnWebAndNativeListener onWebAndNativeListener) {
        this.onWebAndNativeListener = onWebAndNativeListener;
    }

    @JavascriptInterface
    public String testSyn(Object msg) {
        return msg + "［syn call］";

    }

    /**
     * This answers with the same two-entry object, flag 0 plus a message, whatever msg holds;
     * JSONObject built from the map serialises both entries for the page.
     */
    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<Object> handler) {
        Map map = new HashMap();
        map.put("flag", 0);
        map.put("msg", "更新失败");
        JSONObject jsonObject = new JSONObject(map);
        handler.complete(jsonObject);
    }

    @JavascriptInterface
    public void testNoArgAsyn(Object msg, CompletionHandler<String> handler) {
        handler.complete("testNoArgAsyn" + " " + "  called [ asyn call]");
    }

    public String testNever(Object msg) throws JSONException {
        return ((JSONObject) msg).getString("msg") + "[ never call]";
    }

    /**
     * The page calls this once it has loaded. The listener is notified first, then the handler
     * replies with the customer code from the build config.
     */
    @JavascriptInterface
    public void LoadWebFinish(Object msg, CompletionHandler<String> handler) {
        LogUtils.d(TAG, "JsApi.WebViewFinishLoad:" + msg);
        onWebAndNativeListener.onWebFinishLoad();
        handler.complete(BuildConfig.CUSTOMER_CODE);
    }

    /**
     * The raw text of msg is passed on unparsed, and the handler is not completed.
     */
    @JavascriptInterface
    public void HeaderViewToPlayView(Object msg, CompletionHandler<String> handler) {
        LogUtils.d(TAG, "JsApi.HeaderViewToPlayView:" + msg);
        onWebAndNativeListener.onHeaderViewToPlayView(msg.toString());
    }

    @JavascriptInterface
    public void NoVeh(Object msg, CompletionHandler<String> handler) {
        LogUtils.d(TAG, "JsApi.NoVeh:" + msg);
    }

    @JavascriptInterface
    public void ExitAdasCalibration(Object msg, CompletionHandler<String> handler) {
        LogUtils.d(TAG, "JsApi.ExitAdasCalibration:" + msg);
        onWebAndNativeListener.onExitAdasCalibration();
    }

    @JavascriptInterface
    public void MapVeh(Object msg, CompletionHandler<Object> handler) {
        // Gson maps the JSON text onto Vehicle, and fields absent from the text keep their
        // defaults. Malformed text throws JsonSyntaxException out of the bridge call before
        // anything is logged.
        Vehicle vehicle = new Gson().fromJson(msg.toString(), Vehicle.class);
        LogUtils.d(TAG, "JsApi.MapVeh:" + msg);
        onWebAndNativeListener.onGetVehicleInfo(vehicle);
    }

    @JavascriptInterface
    public void LoginUser(Object msg, CompletionHandler<String> handler) {
        // The same Gson mapping is used as in MapVeh, here onto User, with the same failure on
        // malformed text.
        User user = new Gson().fromJson(msg.toString(), User.class);
        LogUtils.d(TAG, "JsApi.LoginUser:" + msg);
        onWebAndNativeListener.onGetUserInfo(user);

    }

    @JavascriptInterface
    public void PlayVideo(Object msg, CompletionHandler<String> handler) {
        Vehicle vehicle = new Gson().fromJson(msg.toString(), Vehicle.class);
        LogUtils.d(TAG, "JsApi.PlayVideo:" + msg);
        onWebAndNativeListener.onPlayVideo(vehicle);

    }

    @JavascriptInterface
    public void QuitProgram(Object msg, CompletionHandler<String> handler) {
        onWebAndNativeListener.onQuitProgram();
    }

    @JavascriptInterface
    public void Agreement(Object msg, CompletionHandler<String> handler) {
        onWebAndNativeListener.onAgreement();
    }

    @JavascriptInterface
    public void HeaderHeight(Object msg, CompletionHandler<String> handler) {
        LogUtils.d(TAG, "JsApi.HeaderHeight:" + msg);
    }

    @JavascriptInterface
    public void CustomCode(Object msg, CompletionHandler<String> handler) {
        handler.complete(BuildConfig.CUSTOMER_CODE);
    }

    @JavascriptInterface
    public void SearchIsShow(Object msg, CompletionHandler<String> handler) {
        LogUtils.d(TAG, "JsApi.SearchIsShow:" + msg);
        // Boolean.parseBoolean yields true only for the text true in any letter case, so any other
        // value, such as 1 or yes, passes false to the listener.
        onWebAndNativeListener.onSearchHight(Boolean.parseBoolean(msg.toString()));
    }

    @JavascriptInterface
    public void DrawIsShow(Object msg, CompletionHandler<String> handler) {
        LogUtils.d(TAG, "JsApi.DrawIsShow:" + msg);
        onWebAndNativeListener.onDrawIsShow(Boolean.parseBoolean(msg.toString()));
    }

    @JavascriptInterface
    public void ExitSystem(Object msg, CompletionHandler<String> handler) {
        LogUtils.d(TAG, "JsApi.ExitSystem:" + msg);
        onWebAndNativeListener.onExitSystem();
    }

    @JavascriptInterface
    public void VideoFileSearch(Object msg, CompletionHandler<String> handler) {
        LogUtils.d(TAG, "JsApi.VideoFileSearch:" + msg);
        Search search = new Gson().fromJson(msg.toString(), Search.class);
        onWebAndNativeListener.onVideoFileSearch(search);
    }

    @JavascriptInterface
    public void NavBgColor(Object msg, CompletionHandler<String> handler) {
        LogUtils.d(TAG, "JsApi.NavBgColor:" + msg);
    }

    /**
     * This scans the permission codes and reports two flags. Each flag becomes true if its exact
     * code appears anywhere in the list, so a list holding only the first code yields (true,
     * false).
     */
    @JavascriptInterface
    public void UserPermissions(Object msg, CompletionHandler<Object> handler) {
        Permissions permissions = new Gson().fromJson(msg.toString(), Permissions.class);
        // Empty text makes Gson return null, and this stops before the listener is called.
        if (permissions == null) return;
        LogUtils.d(TAG, "JsApi.UserPermissions:" + msg);
        boolean isSJD = false;
        boolean isRadar = false;
        for (int i = 0; i < permissions.getPermissions().size(); i++) {
            if ("M02SM01F01".equals(permissions.getPermissions().get(i))) isSJD = true;
            if ("M02SM01F03".equals(permissions.getPermissions().get(i))) isRadar = true;
        }
        onWebAndNativeListener.onGetPermissions(isSJD, isRadar);
    }

    /**
     * This starts high-accuracy positioning on the application context, asking for an update every
     * 3000 ms. The client lives only in a local variable, and each call creates and starts another
     * client.
     */
    public void startLocationService() {
        //声明mLocationOption对象
        AMapLocationClientOption mLocationOption = null;
        //声明AMapLocationClient类对象
        AMapLocationClient mLocationClient = null;
        mLocationClient = new AMapLocationClient(BoCloudVideoApp.instance);
        mLocationOption = new AMapLocationClientOption();
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Fixes with a nonzero error code are ignored, so the last good position is kept.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    mAMapLocation = aMapLocation;
                }
            }
        });
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(3000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * msg is expected as JSON whose coordinate field holds the destination, and the current
     * position comes from the stored fix. A missing coordinate field gives empty text, which Gson
     * turns into a null destination that is still passed on. Bad outer JSON is only printed.
     */
    @JavascriptInterface
    public void Navigation(Object msg, CompletionHandler<String> handler) {
        try {
            JSONObject jsonObject = new JSONObject(msg.toString());
            String coordinate = jsonObject.optString("coordinate");
            LocationInfo location = new Gson().fromJson(coordinate, LocationInfo.class);
            Log.i("Navigation", "Navigation: " + new Gson().toJson(location));
            // Without a stored fix, the request is dropped without telling the page.
            if (mAMapLocation != null) {
                LatLng myLocation = new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude());
                onWebAndNativeListener.onNavigation(location, myLocation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void Intercom(Object msg, CompletionHandler<String> handler) {
        LogUtils.d(TAG, "JsApi.Intercom:" + msg);
        onWebAndNativeListener.onIntercom();
    }

    @JavascriptInterface
    public void HorizontalOff(Object msg, CompletionHandler<String> handler) {
        // Gson reads the literal true or false. Assigning the result to a primitive boolean
        // unboxes it, so text that Gson maps to null, such as empty text, throws
        // NullPointerException.
        boolean isHorizontal = new Gson().fromJson(msg.toString(), Boolean.class);
        LogUtils.d(TAG, "JsApi.HorizontalOff:" + msg);
        onWebAndNativeListener.onHorizontalOff(isHorizontal);
    }

    @JavascriptInterface
    public void DownloadImage(Object msg, CompletionHandler<Object> handler) {
        Log.i("saveQrcode", "saveQrcode: " + msg.toString());
        // The listener gets the second comma-separated piece. For data:image/png;base64,AAAA the
        // listener gets AAAA, and text with no comma throws ArrayIndexOutOfBoundsException.
        onWebAndNativeListener.onSaveQrcode(msg.toString().split(",")[1]);
    }


    @JavascriptInterface
    public void testMsg(Object msg, CompletionHandler<String> handler) {

    }

    @JavascriptInterface
    public String testNoArgSyn(Object msg) throws JSONException {
        return "testNoArgSyn" + " " + "  called [ syn call]";
    }
}
