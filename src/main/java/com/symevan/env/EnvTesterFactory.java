/*
 * Chooses one shared EnvTester from the manufacturer and model reported by DeviceUtils. hasEnv and
 * getEnvTester test the same conditions, so hasEnv is true exactly when getEnvTester returns
 * something other than DEFAULT. Each tester is created once when the class loads, and the same
 * instance is returned on every call.
 */
package com.symevan.env;

import com.symevan.utils.DeviceUtils;

public final class EnvTesterFactory {
    private static EnvTester MOTOROLA = new EnvMotorolaTester();
    /**
     * EnvSamsungTester keeps no model of its own; it asks DeviceUtils on each call, so this one
     * instance serves any samsung model.
     */
    private static EnvTester SAMSUNG = new EnvSamsungTester();
    private static EnvTester HTC = new EnvHTCTester();
    private static EnvTester XIAOMI = new EnvXiaomiTester();
    private static EnvTester SONYERICSSON = new EnvSonyEricssonTester();
    private static EnvTester MEIZU = new EnvMeizuTester();
    private static EnvTester COOLPAD = new EnvCoolpadTester();
    private static EnvTester KTOUCH = new EnvKTouchTester();
    private static EnvTester LENOVO = new EnvLenovoTester();
    private static EnvTester PHILIPS = new EnvPhilipsTester();
    private static EnvTester HUAWEI = new EnvHuaweiTester();
    private static EnvTester HEDY = new EnvHedyTester();
    private static EnvTester LGE = new EnvLGETester();
    /**
     * Returned when the manufacturer is rk30sdk.
     */
    private static EnvTester SKYWORTH = new EnvSkyworthTester();
    private static EnvTester NUBIA = new EnvNubiaTester();
    private static EnvTester GIONEE = new EnvGiONEE();
    private static EnvTester ALPS = new EnvAlpsTester();
    /**
     * Returned when the manufacturer is BBK.
     */
    private static EnvTester VIVO = new EnvVivoTester();
    private static EnvTester DOOV = new EnvDoov();

    /**
     * Fallback when no condition in getEnvTester matches.
     */
    private static EnvTester DEFAULT = new EnvDefaultTester();

    /**
     * Any condition added or removed here must also change in getEnvTester, or hasEnv and the
     * chosen tester will disagree about whether the device is supported.
     */
    public static boolean hasEnv() {
        String manufacturer = DeviceUtils.getManufacturer();
        String model = DeviceUtils.getModel();
        // Manufacturer tests ignore case; coolpad, yulong, k-touch and hedy are also accepted as
        // substrings of the lowercased model, and the || chain stops at the first true test.
        return
                "motorola".equalsIgnoreCase(manufacturer)
                        || "samsung".equalsIgnoreCase(manufacturer)
                        || "htc".equalsIgnoreCase(manufacturer)
                        || "xiaomi".equalsIgnoreCase(manufacturer)
                        || "sony ericsson".equalsIgnoreCase(manufacturer)
                        || "meizu".equalsIgnoreCase(manufacturer)
                        || "coolpad".equalsIgnoreCase(manufacturer)
                        || "yulong".equalsIgnoreCase(manufacturer)
                        || model.toLowerCase().indexOf("coolpad") >= 0
                        || model.toLowerCase().indexOf("yulong") >= 0
                        || "k-touch".equalsIgnoreCase(manufacturer)
                        || model.toLowerCase().indexOf("k-touch") >= 0
                        || "lenovo".equalsIgnoreCase(manufacturer)
                        || "philips".equalsIgnoreCase(manufacturer)
                        || "huawei".equalsIgnoreCase(manufacturer)
                        || "hedy".equalsIgnoreCase(manufacturer)
                        || model.toLowerCase().indexOf("hedy") >= 0
                        || "lge".equalsIgnoreCase(manufacturer)
                        || "rk30sdk".equalsIgnoreCase(manufacturer)
                        || "nubia".equalsIgnoreCase(manufacturer)
                        || "GiONEE".equalsIgnoreCase(manufacturer)
                        || "alps".equalsIgnoreCase(manufacturer)
                        || "BBK".equalsIgnoreCase(manufacturer)
                        || "DOOV".equalsIgnoreCase(manufacturer)
                ;
    }

    /**
     * Returns one of the preallocated instances and never a new object, so repeated calls on the
     * same device yield the same tester.
     */
    public static EnvTester getEnvTester() {
        String manufacturer = DeviceUtils.getManufacturer();
        String model = DeviceUtils.getModel();
        // The chained ternaries are tested top to bottom and the first hit wins. Example:
        // manufacturer "lenovo" with model "Lenovo Coolpad X" reaches the coolpad test before the
        // lenovo one and gets COOLPAD, while "samsung" with a model containing "hedy" still gets
        // SAMSUNG.
        return "motorola".equalsIgnoreCase(manufacturer) ? MOTOROLA
                : "samsung".equalsIgnoreCase(manufacturer) ? SAMSUNG
                : "htc".equalsIgnoreCase(manufacturer) ? HTC
                : "xiaomi".equalsIgnoreCase(manufacturer) ? XIAOMI
                : "sony ericsson".equalsIgnoreCase(manufacturer) ? SONYERICSSON
                : "meizu".equalsIgnoreCase(manufacturer) ? MEIZU
                : "coolpad".equalsIgnoreCase(manufacturer)
                || "yulong".equalsIgnoreCase(manufacturer)
                || model.toLowerCase().indexOf("coolpad") >= 0
                || model.toLowerCase().indexOf("yulong") >= 0
                ? COOLPAD
                : "k-touch".equalsIgnoreCase(manufacturer)
                || model.toLowerCase().contains("k-touch")
                ? KTOUCH
                : "lenovo".equalsIgnoreCase(manufacturer) ? LENOVO
                : "philips".equalsIgnoreCase(manufacturer) ? PHILIPS
                : "huawei".equalsIgnoreCase(manufacturer) ? HUAWEI
                : "hedy".equalsIgnoreCase(manufacturer)
                || model.toLowerCase().indexOf("hedy") >= 0
                ? HEDY
                : "lge".equalsIgnoreCase(manufacturer) ? LGE
                : "rk30sdk".equalsIgnoreCase(manufacturer) ? SKYWORTH
                : "nubia".equalsIgnoreCase(manufacturer) ? NUBIA
                : "GiONEE".equalsIgnoreCase(manufacturer) ? GIONEE
                : "alps".equalsIgnoreCase(manufacturer) ? ALPS
                : "BBK".equalsIgnoreCase(manufacturer) ? VIVO
                : "DOOV".equalsIgnoreCase(manufacturer) ? DOOV
                : DEFAULT;
    }
}
