/*
 * Reads device identifiers through a Context that the constructor stores in a static field shared
 * by both static methods, so each new instance replaces it for all callers. Construct one before
 * calling either method, or context is null and the calls throw NullPointerException.
 */
package com.drabera.liekong.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设置的界面的工具类
 */
public class SystemUtils {

    private static Context context;

    public SystemUtils(Context context) {
        SystemUtils.context = context;
    }


    /**
     * 得到用户唯一标识
     *
     * @return
     */
    public static String getUniqueId() {
        String uniqueId = "";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back to the ANDROID_ID setting only when the device id is null; an empty device id
        // is returned unchanged.
        if (tm.getDeviceId() != null) {
            uniqueId = tm.getDeviceId();
        } else {
            // 如果获取不到则给相应的其它唯一值
            uniqueId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return uniqueId;
    }



    /**
     * 得到用户手机号
     *
     * @return
     */
    public static String getPhoneNumber() {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }


}
