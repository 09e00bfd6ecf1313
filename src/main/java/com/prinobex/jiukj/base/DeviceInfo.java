package com.prinobex.jiukj.base;

/**
 * The device and user values AppBootstrap gathers at start; ApiParser sends them with every
 * request.
 */
public class DeviceInfo {
    /**
     * Static fields: filled once at start and read by every request afterwards, so any write
     * changes all later requests.
     */
    public static String userId;
    public static String uniqueId;
    public static String deviceModel;
    public static String osVersion;
    /** Screen width and height, as AppBootstrap.screenWidth and screenHeight. */
    public static int screenWidth;
    public static int screenHeight;
    public static String deviceId;
    public static String networkType;
    public static String channel;
}
