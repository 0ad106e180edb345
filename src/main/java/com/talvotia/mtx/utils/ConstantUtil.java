/*
 * Shared string constants: the log tag and messages for network results, SharedPreferences file
 * names and their keys, default coordinates, and a notification channel id and name.
 */
package com.talvotia.mtx.utils;

/**
 * 常量
 */
public class ConstantUtil {

    public static final String NET_NOT_CONNECTED = "网络未连接，请检查网络";
    /**
     * Log tag and messages the model classes pass to UIUtils.setLogInfo when a request fails or
     * returns a non-2xx status.
     */
    public static final String NET_RESPONSE_LOGTITLE = "mtx_net";
    public static final String NET_RESPONSE_FAILEMSG = "网络请求失败";
    public static final String NET_RESPONSE_ERRORMSG = "服务器响应错误";

    // 主配置文件及其键
    public static final String SPS_NAME = "mtx_info";
    /**
     * Keys stored in the SPS_NAME file.
     */
    public static final String SPS_TOKEN = "token";
    public static final String SPS_WIFIREMIND = "wifi_remind";
    public static final String SPS_ISWIFIUPDATE = "wifi_update";
    public static final String SPS_UERNAME = "user_name";
    public static final String SPS_UERID = "user_id";
    public static final String SPS_PHONE = "phone";
    public static final String SPS_HELPPAY_CURRID = "helppay_currid";
    public static final String SPS_BEFORE_NETVERSION = "before_netversion";
    public static final String SPS_HELPPAY_INFO = "helppay_info";
    public static final String SPS_PAYPHONE = "payphone";

    // 定位信息配置文件及其键
    public static final String SPS_LOCINFO = "loc_info";
    /**
     * Keys stored in the SPS_LOCINFO file.
     */
    public static final String SPS_LOC_LAT = "loc_lat";
    public static final String SPS_LOC_LON = "loc_lon";

    // 过期提醒配置文件，键为优惠券id
    public static final String SPS_REMIND = "coupon_remind";

    // 默认位置：上海人民广场
    public static final String DEFAULT_LAT = "31.232000";
    public static final String DEFAULT_LON = "121.475000";

    /**
     * Id and name for a notification channel.
     */
    public static final String NOTIFICATION_CHANNELID = "mtx_download";
    public static final String NOTIFICATION_CHANNELNAME = "下载";

    public static final String WX_PAY_ID = "wx0000000000000000";
    public static final String WX_PROGRAM_ID = "gh_000000000000";
}
