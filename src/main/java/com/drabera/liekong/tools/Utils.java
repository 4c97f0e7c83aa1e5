/*
 * Shared helpers used across the app's screens. They build the salted user parameters from default
 * SharedPreferences, check connectivity, and log out by clearing those same preference keys and
 * closing every activity through MyApplication. They also manage the temp-image directory, read
 * the EXIF rotation and cache Serializable objects in private files. Image Uri resolution and
 * ID-card checks are passed on to UriUtils and IdcardUtils.
 */
package com.drabera.liekong.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.drabera.liekong.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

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
        // Missing preferences become "", so a signed-out user still gets every key, each with an
        // empty value.
        params.put("bi.mi", prefs.getString("user_id", ""));
        params.put("bi.loginName", prefs.getString("user_name", ""));
        params.put("bi.loginType", prefs.getString("loginType", ""));
        params.put("wide", prefs.getString("user_wide", ""));
        // The stored password is never sent as is: it is concatenated with PASSWORD_SALT and
        // hashed by MD5Util.md5Hex.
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
        // commit writes synchronously, so the keys are already removed when the login screen
        // starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("user_id")
                .remove("user_name")
                .remove("user_pw")
                .remove("loginType")
                .remove("user_wide")
                .remove("recruitmentId")
                .commit();
        Intent it = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(it);
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            // startActivity returns before the new screen is created. So, when this runs on the
            // main thread, the login screen is not yet registered and escapes this sweep.
            app.finishAllActivity();
        }
    }

    /** key 在 keys 中的位置，用作下拉框的选中项；找不到（或 key 为空）时为 0 */
    public static int key2value(String[] keys, String key) {
        // Uses keys[i].equals(key), so a null key matches nothing. For keys {"a","b"}, "b" gives 1
        // and "c" gives 0. Note that 0 is also the position of the first key.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                return i;
            }
        }
        return 0;
    }

    /** 身份证号是否合法，规则见 IdcardUtils.validateCard */
    public static boolean checkIDCard(String card) {
        return IdcardUtils.validateCard(card);
    }

    /** 临时图片目录（裁剪、压缩的输出），不存在时建立 */
    public static String getTempPath() {
        MyApplication app = MyApplication.getInstance();
        // Without an Application instance, falls back to the JVM temp directory.
        File base = app != null ? app.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "img_tmp");
        // The result is ignored: an existing directory is fine, and the path is returned either
        // way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** 删除这些临时图片；目录连同其中的文件一起删除 */
    public static void deleteImgTmp(List<String> paths) {
        for (String path : paths) {
            delete(new File(path));
        }
    }

    /**
     * Works depth first: children are removed before their directory, because a non-empty
     * directory cannot be deleted. For a plain file, listFiles returns null and only f.delete
     * runs.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }

    /** 图片 EXIF 里的旋转角度（0/90/180/270）；读不到时为 0 */
    public static int readPicDegree(String path) {
        try {
            // A missing tag defaults to ORIENTATION_NORMAL. That value, like the mirrored
            // orientations, falls to the default and gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** 缓存一个对象（调用方存的是接口返回的 JSON 字符串），存在应用私有文件 key 中 */
    public static void saveObject(Context context, Serializable obj, String key) {
        // MODE_PRIVATE replaces any earlier file with the same key. A write failure is only
        // logged, and the caller is not told.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
            out.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 读出 saveObject 缓存的对象；没有或读不出时为 null */
    public static Serializable readObject(Context context, String key) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(key))) {
            // A missing file (FileNotFoundException is an IOException) or an unknown class both
            // yield null.
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** 图片 Uri 对应的本地文件路径，见 UriUtils.getImageAbsolutePath */
    public static String uri2Path(Context context, Uri uri) {
        return UriUtils.getImageAbsolutePath(context, uri);
    }
}
