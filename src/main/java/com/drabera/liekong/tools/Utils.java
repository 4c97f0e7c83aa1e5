package com.drabera.liekong.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.drabera.liekong.LoginActivity;

import java.util.HashMap;

/**
 * 公用工具方法
 */
public class Utils {

    /** bi.password 的盐，见 CenterModyPsActivity */
    public static final String PASSWORD_SALT = "36488455";

    /** 每个请求都带的用户参数；每次返回新的 HashMap，调用方可以继续 put */
    public static HashMap<String, String> postCommentParams(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bi.mi", prefs.getString("user_id", ""));
        params.put("bi.loginName", prefs.getString("user_name", ""));
        params.put("bi.loginType", prefs.getString("loginType", ""));
        params.put("wide", prefs.getString("user_wide", ""));
        params.put("bi.password", MD5Util.md5Hex(prefs.getString("user_pw", "") + PASSWORD_SALT));
        return params;
    }

    /** 是否有可用网络 */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 非法用户（3436）或主动登出：清除登录信息，关闭所有页面，回到登录页 */
    public static void isCheckOut(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("user_id")
                .remove("user_name")
                .remove("user_pw")
                .remove("loginType")
                .remove("user_wide")
                .remove("recruitmentId")
                .commit();
        Intent it = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(it);
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            app.finishAllActivity();
        }
    }
}
