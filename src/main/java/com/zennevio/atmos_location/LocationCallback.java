package com.zennevio.atmos_location;

/**
 * 定位结果回调接口
 *
 */
public interface LocationCallback {
  /**
   * 获取位置成功
   * @param location
   */
  void onGetLocation(LocationBean location);
  /**
   * 获取位置失败
   * @param msg
   */
  void onFailed(String msg);
}
