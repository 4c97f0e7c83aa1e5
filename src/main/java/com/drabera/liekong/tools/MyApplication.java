/*
 * Keeps a static reference to the running Application and a synchronized list of open activities.
 * Screens register through addActivity, which also drops entries that are already finishing.
 * finishAllActivity ends every registered activity that is still running and then empties the
 * list, so a logout can close the whole back stack in one call.
 */
package com.drabera.liekong.tools;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 全局 Application：保存实例，并记录打开过的 Activity，便于登出时统一关闭
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private final List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs, which is why callers such as Utils check
        // it before use.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /** 记录一个 Activity；顺便清掉已经结束的，避免列表一直增长 */
    public synchronized void addActivity(Activity activity) {
        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /** 注册成功后调用。目前没有需要在注册时初始化的全局状态，故为空操作 */
    public void register() {
    }

    /** 关闭列表中所有未结束的 Activity，并清空列表 */
    public synchronized void finishAllActivity() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
