/*
 * Holds mutable static network settings: a request timeout, a set of development and production
 * endpoint bases, and an on/off switch. getInstance lazily creates one object, but every setting
 * is static and is read through the class.
 */
package com.lorreno.user.paypoplibrary.network;

public class NetworkConfig {
    private static NetworkConfig instance;
    /**
     * 18000 ms, that is 18 seconds.
     */
    public static int timeoutMillis = 18000;
    public static String devUrl = "https://devoffpay.gateway.example";
    public static String prodUrl = "https://offpay.gateway.example";
    public static String prodUrl1 = "https://offpay1.gateway.example";
    public static String prodUrl2 = "https://offpay2.gateway.example";
    public static String devUrl1 = "https://droffpay1.gateway.example";
    public static String devUrl2 = "https://droffpay2.gateway.example";
    public static String ksUrl = "https://ksoffpay1.gateway.example";
    public static boolean enabled = true;

    public static NetworkConfig getInstance() {
        if (instance == null) {
            instance = new NetworkConfig();
        }
        return instance;
    }
}
