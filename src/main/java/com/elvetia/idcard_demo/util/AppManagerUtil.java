package com.elvetia.idcard_demo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the demo's open screens in the order they were created; BaseAct adds each screen in
 * onCreate and removes it in onDestroy.
 */
public class AppManagerUtil {
    private static AppManagerUtil instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManagerUtil() {
    }

    public static synchronized AppManagerUtil getInstance() {
        if (instance == null) {
            instance = new AppManagerUtil();
        }
        return instance;
    }

    public synchronized void addAct(Activity activity) {
        if (activity != null) {
            activityStack.add(activity);
        }
    }

    public synchronized void removeAct(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * The most recently added screen still registered, or null when none is.
     */
    public synchronized Activity currentAct() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Finishes and unregisters every registered screen whose class has this simple name, such as
     * "UserInfoAct".
     */
    public synchronized void finishAct(String simpleName) {
        List<Activity> matches = new ArrayList<Activity>();
        for (Activity activity : activityStack) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                matches.add(activity);
            }
        }
        for (Activity activity : matches) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
