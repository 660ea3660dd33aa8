/*
 * Holds one fixed LatLng that other code shares as a reference point, latitude first.
 */
package cn.net.pridania.amap.util;

import com.amap.api.maps2d.model.LatLng;

public class Constants {
    public static final LatLng XIAN = new LatLng(34.341568, 108.940174);// 西安市经纬度
}
