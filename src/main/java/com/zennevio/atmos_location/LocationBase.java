package com.zennevio.atmos_location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zennevio.atmos_util.AppUtils;
import com.zennevio.atmos_util.ToastUtils;

/**
 * 公共方法和不同地图切换方法
 * 这里提供互转方法：
 * GCJ02 中国的坐标系统，是在WGS-84基础上进行加偏处理后的坐标系统。
 * BD09ll 百度地图的坐标系统，是在GCJ-02基础上进行加偏处理后的坐标系统。
 */
public abstract class LocationBase {

  /**
   * 开启定位
   *
   * @param context
   * @param interval 定位间隔时间
   */
  public abstract void start(Context context, int interval);

  /**
   * 关闭定位
   */
  public abstract void stop();

  /**
   * 重新定位
   *
   * @param callback 位置信息回调监听
   */
  public abstract void locate(LocationCallback callback);

  /**
   * BD-09 to GCJ-02
   *
   * @param location 百度坐标系的位置
   * @return GCJ02坐标系 的位置
   */
  public static LocationBean convertBD09LLtoGCJ02(LocationBean location) {
    // Inverse of convertGCJ02toBD09LL: here the 0.0065/0.006 offsets are removed before the polar
    // correction, where that method adds them after it. Both methods must use the same constants.
    // Only longitude and latitude are carried into the result.
    double x_pi = 52.35987755982988;
    double x = location.getLongitude() - 0.0065;
    double y = location.getLatitude() - 0.006;
    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
    double gg_lng = z * Math.cos(theta);
    double gg_lat = z * Math.sin(theta);
    LocationBean bean = new LocationBean();
    bean.setLongitude(gg_lng);
    bean.setLatitude(gg_lat);
    return bean;
  }

  /**
   * GCJ-02 to BD-09
   *
   * @param location 高德坐标系的位置
   * @return 百度坐标系 的位置
   */
  public static LocationBean convertGCJ02toBD09LL(LocationBean location) {
    // Mirror of convertBD09LLtoGCJ02 with the sign of both corrections reversed. Address, type and
    // other fields of the input are not copied.
    double x_pi = 52.35987755982988;
    double x = location.getLongitude(), y = location.getLatitude();
    double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
    double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
    double bd_lng = z * Math.cos(theta) + 0.0065;
    double bd_lat = z * Math.sin(theta) + 0.006;
    LocationBean bean = new LocationBean();
    bean.setLongitude(bd_lng);
    bean.setLatitude(bd_lat);
    return bean;
  }

  /**
   * 跳转到高德导航
   *
   * @param context
   * @param location 百度坐标系的位置
   */
  public static boolean gotoAmapNavi(Context context, LocationBean location) {
    return gotoAmapNavi(context, location, "手机未安装高德地图APP");
  }

  /**
   * 跳转到百度导航
   *
   * @param context
   * @param location 百度坐标系的位置
   */
  public static boolean gotoBaiduNavi(Context context, LocationBean location) {
    return gotoBaiduNavi(context, location, "手机未安装百度地图APP");
  }

  /**
   * 跳转到腾讯导航
   *
   * @param context
   * @param location 百度坐标系的位置
   */
  public static boolean gotoTencentNavi(Context context, LocationBean location) {
    return gotoTencentNavi(context, location, "手机未安装腾讯地图APP");
  }

  /**
   * 跳转到高德导航
   *
   * @param context
   * @param location 百度坐标系的位置
   * @param errMsg   跳转失败提示信息
   * @return true 跳转成功，false 跳转失败
   */
  public static boolean gotoAmapNavi(Context context, LocationBean location, String errMsg) {
    try {
      // Amap takes GCJ-02, so the BD-09 input is converted first. Tencent below does the same.
      LocationBean curPoint = convertBD09LLtoGCJ02(location);
      Intent intent = new Intent();
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // With the package set, the intent can resolve only to Amap. If Amap is missing,
      // startActivity throws ActivityNotFoundException and the catch branch runs.
      intent.setPackage("com.autonavi.minimap");
      String uri = "androidamap://navi?sourceApplication=" + AppUtils.getAppName(context) + "&lat="
              + curPoint.getLatitude() + "&lon=" + curPoint.getLongitude() + "&dev=" + 0;
      intent.setData(Uri.parse(uri));
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      ToastUtils.toast(context, errMsg);
      return false;
    }
  }

  /**
   * 跳转到百度导航
   *
   * @param context
   * @param location 百度坐标系的位置
   * @param errMsg   跳转失败提示信息
   * @return true 跳转成功，false 跳转失败
   */
  public static boolean gotoBaiduNavi(Context context, LocationBean location, String errMsg) {
    try {
      Intent intent = new Intent();
      // Baidu takes BD-09 directly, so the input is passed unconverted, latitude before longitude.
      intent.setData(Uri.parse("baidumap://map/navi?location="
              + location.getLatitude() + ","
              + location.getLongitude()
              + "&src=" + AppUtils.getPackageName(context)));
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      ToastUtils.toast(context, errMsg);
      return false;
    }
  }

  /**
   * 跳转到腾讯导航
   *
   * @param context
   * @param location 百度坐标系的位置
   * @param errMsg   跳转失败提示信息
   * @return true 跳转成功，false 跳转失败
   */
  public static boolean gotoTencentNavi(Context context, LocationBean location, String errMsg) {
    try {
      LocationBean curPoint = convertBD09LLtoGCJ02(location);
      Intent intent = new Intent();
      // tocoord is also latitude first.
      intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation"
              + "&tocoord=" + curPoint.getLatitude()
              + "," + curPoint.getLongitude()
              + "&referer=YOUR_TENCENT_MAP_KEY"));
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      ToastUtils.toast(context, errMsg);
      return false;
    }
  }
}
