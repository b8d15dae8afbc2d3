/*
 * Wraps the Baidu location SDK behind LocationBase. start() records the interval and creates the
 * LocationClient if none exists yet; for intervals under 1000 ms it also registers a listener and
 * starts the client, so later locate() calls only ask for a fix. For intervals of 1000 ms or more
 * nothing runs until locate(), which re-registers the listener and restarts the client with that
 * scan span. Each fix becomes a LocationBean or a failure message, posted to the main thread for
 * the callback last given to locate(). stop() halts the client and detaches the listener.
 */
package com.zennevio.atmos_location_baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zennevio.atmos_location.LocationBase;
import com.zennevio.atmos_location.LocationBean;
import com.zennevio.atmos_location.LocationCallback;

public class LocationHelper extends LocationBase {

  private LocationCallback mLocationCallback;
  /**
   * Results are posted through this main-looper handler so callbacks run on the UI thread.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * 声明mLocationClient对象
   */
  private LocationClient mLocationClient = null;
  /**
   * 声明BDAbstractLocationListener对象
   */
  private BDAbstractLocationListener mBDAbstractLocationListener = null;
  // 默认为0，表示单次定位；定位间隔，单位为ms，小于1000ms时为单次定位
  private int interval = 0;

  /**
   * Parallel to LOCATION_MSG: the code at index i pairs with the message at index i, so both
   * arrays must keep the same order and length.
   */
  private final int[] LOCATION_TYPE = {61, 62, 63, 66, 67, 161, 162, 167, 505};
  private final String[] LOCATION_MSG = {
          "GPS定位结果，GPS定位成功",
          "无法获取有效定位依据，定位失败，请检查运营商网络或者WiFi网络是否正常开启，尝试重新请求定位",
          "网络异常，没有成功向服务器发起请求，请确认当前测试手机网络是否通畅，尝试重新请求定位",
          "离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果",
          "离线定位失败",
          "网络定位结果，网络定位成功",
          "请求串密文解析失败，一般是由于客户端SO文件加载失败造成，请严格参照开发指南或demo开发，放入对应SO文件",
          "服务端定位失败，请您检查是否禁用获取位置信息权限，尝试重新请求定位",
          "AK不存在或者非法，请按照说明文档重新申请AK"
  };

  /**
   * 配置定位SDK参数
   */
  private LocationClientOption createLocationClientOption(int scanSpan) {
    LocationClientOption option = new LocationClientOption();
    // 设置返回经纬度坐标类型，bd09ll：百度经纬度坐标
    option.setCoorType("bd09ll");
    // 设置发起定位请求的间隔，单位ms，小于1000ms时设为0，即单次定位
    if (scanSpan < 1000) {
      // For example, 500 becomes 0 (one fix per request), while 5000 passes through as a 5 s scan
      // span.
      option.setScanSpan(0);
    } else {
      option.setScanSpan(scanSpan);
    }

    // 设置使用gps
    option.setOpenGps(true);
    // stop时杀死定位SDK所在进程
    option.setIgnoreKillProcess(false);
    // 收集Crash信息
    option.SetIgnoreCacheException(false);

    // 设置定位模式为高精度
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

    // 需要返回地址信息
    option.setIsNeedAddress(true);

    // 需要返回地址描述
    option.setIsNeedLocationDescribe(true);

    // 需要返回周边poi信息
    option.setIsNeedLocationPoiList(true);

    // 不允许模拟GPS定位结果
    option.setEnableSimulateGps(false);

    return option;
  }

  /**
   * 获取错误信息
   *
   * @param locType
   * @return
   */
  private String getFailedMsg(int locType) {
    // Linear search of the code table: locType 62 gives "locType:62," followed by the second
    // message, while an unlisted code such as 999 gives just "locType:999".
    for (int i = 0; i < LOCATION_TYPE.length; i++) {
      if (locType == LOCATION_TYPE[i]) {
        return "locType:" + locType + "," + LOCATION_MSG[i];
      }
    }
    return "locType:" + locType;
  }

  /**
   * 注册定位监听，配置定位参数并启动定位
   */
  private void init(final int scanSpan) {
    // Each call replaces the listener, so a repeated locate() reports each fix once.
    if (mBDAbstractLocationListener != null) {
      mLocationClient.unRegisterLocationListener(mBDAbstractLocationListener);
    }

    /**
     * 定位结果监听
     */
    mBDAbstractLocationListener = new BDAbstractLocationListener() {

      @Override
      public void onReceiveLocation(final BDLocation bdLocation) {
        // Only GPS, network and offline results count as success; any other code, or a null
        // result, goes to onFailed.
        if (bdLocation != null && (BDLocation.TypeGpsLocation == bdLocation.getLocType()
                || BDLocation.TypeNetWorkLocation == bdLocation.getLocType()
                || BDLocation.TypeOffLineLocation == bdLocation.getLocType())) {
          //获取位置信息
          final LocationBean bean = new LocationBean();
          //省、直辖市
          bean.setProvince(bdLocation.getProvince());
          //城市
          bean.setCity(bdLocation.getCity());
          //【区/县】
          bean.setArea(bdLocation.getDistrict());
          //街道
          bean.setStreet(bdLocation.getAddrStr());
          //经度
          bean.setLongitude(bdLocation.getLongitude());
          //纬度
          bean.setLatitude(bdLocation.getLatitude());
          //详细地址
          bean.setAddress(bdLocation.getAddress().address);
          // 方向
          bean.setDirection(bdLocation.getDirection());
          // 精度
          bean.setAccuracy(bdLocation.getRadius());
          // 速度，单位：m/s
          bean.setSpeed(bdLocation.hasSpeed() ? bdLocation.getSpeed() : -1.00f);
          // 定位类型
          switch (bdLocation.getLocType()) {
            // GPS maps to type 0 and network to 1; offline results fall to the default and get -1.
            case BDLocation.TypeGpsLocation:
              bean.setType(0);
              break;
            case BDLocation.TypeNetWorkLocation:
              bean.setType(1);
              break;
            default:
              bean.setType(-1);
              break;
          }
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              // The field is read when the runnable runs, so a callback set by a later locate()
              // receives results that are still queued.
              if (mLocationCallback != null) {
                mLocationCallback.onGetLocation(bean);
              }
            }
          });
        } else {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              if (mLocationCallback != null) {
                mLocationCallback.onFailed(bdLocation != null
                        ? getFailedMsg(bdLocation.getLocType()) : "locType:unknown");
              }
            }
          });
        }
      }

      @Override
      public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
      }
    };
    mLocationClient.registerLocationListener(mBDAbstractLocationListener);
    // The listener and options are set before start() so the first fix is both heard and produced
    // with these settings.
    mLocationClient.setLocOption(createLocationClientOption(scanSpan));
    mLocationClient.start();
  }

  /**
   * 持续定位
   */
  private void persistentLocation(int scanSpan) {
    init(scanSpan);
  }

  /**
   * 单次定位
   */
  private void singleLocation() {
    // Does nothing until start() has created the client, and relies on start() having already
    // started it through init(0).
    if (mLocationClient != null) {
      mLocationClient.requestLocation();
    }
  }

  @Override
  public void locate(LocationCallback callback) {
    mLocationCallback = callback;
    // Same 1000 ms threshold as start(): below it the running client is asked for one fix,
    // otherwise the client is reconfigured and restarted with the interval as its scan span.
    if (interval < 1000) {
      singleLocation();
    } else {
      persistentLocation(interval);
    }
  }

  @Override
  public void start(Context context, int interval) {
    this.interval = interval;
    if (mLocationClient == null) {
      mLocationClient = new LocationClient(context);
    }
    // With an interval of 1000 ms or more the client is only created here; updates begin with the
    // first locate() call.
    if (interval < 1000) {
      init(0);
    }
  }

  @Override
  public void stop() {
    if (mLocationClient != null) {
      // The listener stays in its field after unregistering, so a later init() unregisters it
      // again before adding a new one.
      if (mLocationClient.isStarted()) {
        mLocationClient.stop();
      }
      if (mBDAbstractLocationListener != null) {
        mLocationClient.unRegisterLocationListener(mBDAbstractLocationListener);
      }
    }
  }
}
