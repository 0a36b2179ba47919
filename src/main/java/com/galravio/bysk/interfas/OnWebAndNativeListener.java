/*
 * Native callbacks for events the web page raises: load finished, playback starting and stopping,
 * panels shown or hidden, user, vehicle and search data, two permission flags, navigation,
 * intercom, orientation, exit and a base64 QR code image. MainActivity implements every method,
 * and JsApi is built with it as the listener.
 */
package com.galravio.bysk.interfas;

import com.amap.api.maps.model.LatLng;
import com.galravio.bysk.bean.LocationInfo;
import com.galravio.bysk.bean.Search;
import com.galravio.bysk.bean.User;
import com.galravio.bysk.bean.Vehicle;

public interface OnWebAndNativeListener {

    void onWebFinishLoad();

    void onHeaderViewToPlayView(String msg);

    void onExitAdasCalibration();

    void onGetVehicleInfo(Vehicle vehicle);

    void onGetUserInfo(User user);

    void onPlayVideo(Vehicle vehicle);

    void onQuitProgram();

    void onAgreement();

    void onSearchHight(boolean isShow);

    void onDrawIsShow(boolean isShow);

    void onExitSystem();

    void onVideoFileSearch(Search search);

    void onGetPermissions(boolean isSJD, boolean isRadar);

    void onNavigation(LocationInfo location, LatLng myLocation);

    void onIntercom();

    void onHorizontalOff(boolean isHorizontal);

    void onSaveQrcode(String base64);
}
