/*
 * Starts navigation to a destination in one of three map apps. handler parses latitude, longitude
 * and an optional app id from JSON; ids "0", "1" and "2" go straight to the matching app through
 * navigateByType, and any other value shows a chooser listing the apps found installed. Every
 * launch result passes through handleNavResult, which sends success with code "0" or the failure
 * message for that app.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_location.LocationBase;
import com.zennevio.atmos_location.LocationBean;
import com.zennevio.atmos_util.AppUtils;
import com.zennevio.atmos_util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动地图导航功能插件
 */
public class MapNaviPlugin extends BasePlugin {

    public MapNaviPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);

        if (data == null) {
            callBackFailed("入参为空");
            return;
        }

        Gson gson = new Gson();
        Param param = gson.fromJson(data, Param.class);

        // Both coordinates arrive as strings, and blank ones fail here before parseDouble is
        // reached.
        if (StringUtils.isBlank(param.getLatitude())
                || StringUtils.isBlank(param.getLongitude())) {
            callBackFailed("目的地经纬度为空");
            return;
        }

        // LocationBean takes longitude first and latitude second, the reverse of the order in the
        // check above.
        LocationBean bean = new LocationBean(Double.parseDouble(param.getLongitude()),
                Double.parseDouble(param.getLatitude()));

        // A null or unrecognised app id returns false, so the user is asked to pick an app
        // instead.
        if (!navigateByType(param.getApp(), bean)) {
            showNaviChooser(bean);
        }
    }

    /**
     * errMsg is used only when result is false.
     */
    private void handleNavResult(boolean result, String errMsg) {
        if (result) {
            Gson gson = new Gson();
            callBackSuccess(gson.toJson(new BaseResult("0")));
        } else {
            callBackFailed(errMsg);
        }
    }

    private void showNaviChooser(final LocationBean bean) {
        final List<Map<String, String>> apps = new ArrayList<>();

        // Only installed apps are listed, and each entry's id is a type that navigateByType
        // understands.
        if (AppUtils.appInstalled(activity, "com.baidu.BaiduMap")) {
            Map<String, String> map = new HashMap<>();
            map.put("name", "百度地图");
            map.put("id", "0");
            apps.add(map);
        }
        if (AppUtils.appInstalled(activity, "com.autonavi.minimap")) {
            Map<String, String> map = new HashMap<>();
            map.put("name", "高德地图");
            map.put("id", "1");
            apps.add(map);
        }
        if (AppUtils.appInstalled(activity, "com.tencent.map")) {
            Map<String, String> map = new HashMap<>();
            map.put("name", "腾讯地图");
            map.put("id", "2");
            apps.add(map);
        }
        // With none of the apps installed, the request fails at once and no dialog appears.
        if (apps.size() == 0) {
            callBackFailed("未安装可用的地图APP");
            return;
        }
        String[] appsName = new String[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            appsName[i] = apps.get(i).get("name");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择导航方式");
        builder.setItems(appsName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the filtered list, so if the first app is missing, tapping the
                // second row gives index 1 but id "2".
                String appId = apps.get(which).get("id");
                // The return value is not needed here, because every id in the list is one of the
                // three known types.
                navigateByType(appId, bean);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 根据类型进行导航
     * 
     * @param type 地图类型
     * @param bean 位置信息
     * @return 是否为已知的地图类型
     */
    private boolean navigateByType(String type, LocationBean bean) {
        // For a known type this both launches the app and reports the result through
        // handleNavResult, and it returns true even when the launch fails.
        if ("0".equals(type)) {
            handleNavResult(LocationBase.gotoBaiduNavi(activity, bean), "未安装百度地图APP");
            return true;
        } else if ("1".equals(type)) {
            handleNavResult(LocationBase.gotoAmapNavi(activity, bean), "未安装高德地图APP");
            return true;
        } else if ("2".equals(type)) {
            handleNavResult(LocationBase.gotoTencentNavi(activity, bean), "未安装腾讯地图APP");
            return true;
        }

        return false;
    }

    @Override
    public String getPluginName() {
        return "mapNavi";
    }

    public static class Param {
        private String latitude;
        private String longitude;
        private String app;

        public String getApp() {
            return app;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }
}
