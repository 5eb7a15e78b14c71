package com.android.topwise.mposusdk.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Reaches BluetoothDevice methods that the public API hides, by reflection.
 */
public class ClsUtils {

    private ClsUtils() {
    }

    /**
     * Removes the pairing with btDevice by calling its hidden removeBond(). Returns what that
     * call returns; any reflection failure is thrown to the caller.
     */
    public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue != null && returnValue;
    }
}
