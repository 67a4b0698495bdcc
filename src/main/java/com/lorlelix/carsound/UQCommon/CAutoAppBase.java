package com.lorlelix.carsound.UQCommon;

import java.security.MessageDigest;

public class CAutoAppBase {
    public static String AppName = "";
    public static String VersionName = "";
    public static String PhoneModel = "";
    public static String uid = "";
    public static long PhoneId = 0;
    /**
     * Null until assigned, so it must be set before anything digests with it.
     */
    public static MessageDigest md5 = null;
    public static boolean IsExtMic = false;
}
