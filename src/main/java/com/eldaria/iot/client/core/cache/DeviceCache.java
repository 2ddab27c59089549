/*
 * Keeps the device number, an optional ICCID and a ready flag as static volatile state shared
 * across threads. The device number must not be blank, while a blank ICCID is stored as null, so
 * null alone means none. DevClient and NettyClient clear this cache and then set both values
 * before each connection.
 */
package com.eldaria.iot.client.core.cache;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 设备缓存
 * 
 */
public final class DeviceCache {

    /**
     * Public and written directly, with no accessor; starts false.
     */
    public static volatile boolean isReady = false; // 系统是否运行

    private static volatile String deviceNo; // 设备号
    private static volatile String iccid; // SIM卡的ICCID，不使用也不设置


    /**
     * setDeviceNo
     * 
     * @param deviceNo
     * @return void
     */
    public static void setDeviceNo(String deviceNo) {
        if (StringUtils.isBlank(deviceNo)) {
            throw new IllegalArgumentException("deviceNo mustn't be empty");
        }
        DeviceCache.deviceNo = deviceNo;
    }

    /**
     * getDeviceNo
     * 
     * @return String
     */
    public static String getDeviceNo() {
        return deviceNo;
    }

    /**
     * removeDeviceNo
     * 
     * @return void
     */
    public static void removeDeviceNo() {
        deviceNo = null;
    }

    /**
     * setICCID
     * 
     * @param iccid
     * @return void
     */
    public static void setICCID(String iccid) {
        // For example, "" or "  " become null, so getICCID() never returns a blank string.
        if (StringUtils.isBlank(iccid)) {
            DeviceCache.iccid = null;
        } else {
            DeviceCache.iccid = iccid;
        }
    }

    /**
     * getICCID
     * 
     * @return String
     */
    public static String getICCID() {
        return iccid;
    }

    /**
     * removeICCID
     * 
     * @return void
     */
    public static void removeICCID() {
        iccid = null;
    }

    /**
     * clear
     * 
     * @return void
     */
    public static void clear() {
        deviceNo = null;
        iccid = null;
    }
}
