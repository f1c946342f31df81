/*
 * Keeps the app's login state and per-day usage counters in PreferencesManager, with one instance
 * built by init that holds the Application for every later preferences lookup. Login, logout and
 * updateUser write the User to preferences and to an in-memory cache that getUser loads lazily.
 * updateTestCount and updateReadCount each keep a count that starts over when the stored date
 * string differs from the current one. init must run before any other method, since each one reads
 * the shared instance.
 */
package com.zenbeza.colorimeter.Helper;

import android.app.Application;

import com.zenbeza.colorimeter.entity.ReadCount;
import com.zenbeza.colorimeter.entity.TestCount;
import com.zenbeza.colorimeter.utils.DateUtil;
import com.zenbeza.colorimeter.utils.PreferencesManager;

/**
 * 用户登录状态与本地计数管理
 */
public class UserHelper {

    private static final String TAG = "UserHelper";

    /**
     * Set by the first init call; every static method dereferences it without a null check.
     */
    private static UserHelper instances;
    private Application application;
    /**
     * In-memory copy of the stored User, null until loaded or after logout.
     */
    private User user;

    private UserHelper(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        if (instances == null) {
            instances = new UserHelper(application);
        } else {
            // Later init calls keep the first Application and only reload the cached user from
            // preferences.
            instances.user = PreferencesManager.getInstance(instances.application).get(User.class);
        }
    }

    /**
     * 是否已经登录
     */
    public static boolean isLogin() {
        return PreferencesManager.getInstance(instances.application).get("isLogin", false);
    }

    /**
     * 是否第一次登录
     */
    public static boolean isFirstLogin() {
        return PreferencesManager.getInstance(instances.application).get("isFirstLogin", true);
    }

    /**
     * 标记为非第一次登录
     */
    public static void setFirstLogin() {
        PreferencesManager.getInstance(instances.application).put("isFirstLogin", false);
    }

    /**
     * 获取 token
     */
    public static String getToken() {
        return getUser().getToken();
    }

    /**
     * 获取 user
     */
    public static synchronized User getUser() {
        // Loads from preferences only when nothing is cached, so a null result is retried on the
        // next call.
        if (instances.user == null) {
            instances.user = PreferencesManager.getInstance(instances.application).get(User.class);
        }
        return instances.user;
    }

    /**
     * 登录
     */
    public static void login(User user) {
        PreferencesManager.getInstance(instances.application).put("isLogin", true);
        PreferencesManager.getInstance(instances.application).put(user);
        instances.user = user;
    }

    /**
     * 退出登录
     */
    public static void logout() {
        instances.user = null;
        PreferencesManager.getInstance(instances.application).put("isLogin", false);
        // Removes the entry under the User class's simple name, in addition to clearing the
        // isLogin flag.
        PreferencesManager.getInstance(instances.application).remove(User.class.getSimpleName());
    }

    public static void updateUser(User user) {
        PreferencesManager.getInstance(instances.application).put(user);
        instances.user = user;
    }

    public static void updateTestCount() {
        TestCount testCount = PreferencesManager.getInstance(instances.application).get(TestCount.class);
        String time = DateUtil.INSTANCE.getDateToString(null);
        if (testCount == null) {
            testCount = new TestCount(time, 1);
        } else {
            // Same date string adds one, e.g. a stored count of 3 becomes 4; a different date
            // restarts the count at 1.
            if (time.equals(testCount.getTime())) {
                testCount.setCount(testCount.getCount() + 1);
            } else {
                testCount.setTime(time);
                testCount.setCount(1);
            }
        }
        PreferencesManager.getInstance(instances.application).put(testCount);
    }

    public static void updateReadCount() {
        ReadCount readCount = PreferencesManager.getInstance(instances.application).get(ReadCount.class);
        String time = DateUtil.INSTANCE.getDateToString(null);
        if (readCount == null) {
            readCount = new ReadCount(time, 1);
        } else {
            // Same daily rule as the test count: matching date increments, otherwise it resets to
            // 1 under the new date.
            if (time.equals(readCount.getTime())) {
                readCount.setCount(readCount.getCount() + 1);
            } else {
                readCount.setTime(time);
                readCount.setCount(1);
            }
        }
        PreferencesManager.getInstance(instances.application).put(readCount);
    }
}
